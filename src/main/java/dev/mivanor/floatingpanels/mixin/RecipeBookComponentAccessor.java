/*
 * Mixin invoker that calls the recipe book component's own getXOrigin and getYOrigin, so outside
 * code can read the origin values the component computes.
 */
package dev.mivanor.floatingpanels.mixin;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invokes the recipe book component's origin getters. */
@Mixin(RecipeBookComponent.class)
public interface RecipeBookComponentAccessor {
    @Invoker("getXOrigin")
    int fp$xOrigin();

    @Invoker("getYOrigin")
    int fp$yOrigin();
}
