/*
 * Mixin accessor that exposes the game renderer's GUI renderer instance for reading.
 */
package dev.mivanor.floatingpanels.mixin;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
    @Accessor("guiRenderer")
    GuiRenderer fp$guiRenderer();
}
