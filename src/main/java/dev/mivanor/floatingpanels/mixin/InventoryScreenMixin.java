/*
 * Changes the survival inventory's infinite-materials check during init so that the screen shown
 * as a preview in the mod's settings keeps its survival layout.
 */
package dev.mivanor.floatingpanels.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.mivanor.floatingpanels.SettingsScreen;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(InventoryScreen.class)
public class InventoryScreenMixin {
    /** The settings preview lays itself out as in survival instead of sending a creative player on. */
    @WrapOperation(method = "init",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;hasInfiniteMaterials()Z"))
    private boolean fp$previewStays(LocalPlayer player, Operation<Boolean> original) {
        // The order of the && matters. For the preview, the vanilla check is never called and the
        // result is false; any other inventory gets vanilla's answer. Passing this works because
        // at runtime the mixin is the screen.
        return !SettingsScreen.isPreviewScreen(this) && original.call(player);
    }
}
