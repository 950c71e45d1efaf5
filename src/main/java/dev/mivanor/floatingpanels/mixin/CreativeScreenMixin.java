/*
 * Hooks the creative inventory's background pass so the mod can paint a styled box under the
 * search field. The hook sits just before the field's own render call, so the box lands beneath
 * the field's text.
 */
package dev.mivanor.floatingpanels.mixin;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.class)
public class CreativeScreenMixin {
    // The themed box goes under the search field, just before it draws.
    @Inject(method = "extractBg", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/components/EditBox;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void fp$searchBox(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        CreativeModeInventoryScreen self = (CreativeModeInventoryScreen) (Object) this;
        // The accessor cast exposes the screen's search EditBox. Casting through Object is needed
        // because the compiler does not know the mixin is merged into CreativeModeInventoryScreen.
        FloatingPanels.INSTANCE.styleCreativeSearch(self, g, ((CreativeScreenAccessor) self).fp$searchBox());
    }
}
