/*
 * Mixin on the anvil screen that moves the repair-cost display sideways by anvilCostShift while
 * the screen is captured. One hook pushes a translated pose just before the cost background fill.
 * The other pops it when label drawing returns, and fp$moved links the two.
 */
package dev.mivanor.floatingpanels.mixin;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilScreen.class)
public class AnvilScreenMixin {
    @Unique
    private boolean fp$moved;

    // Shift the anvil cost display horizontally while the screen is captured.
    @Inject(method = "extractLabels", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"))
    private void fp$moveCost(GuiGraphicsExtractor g, int mx, int my, CallbackInfo ci) {
        FloatingPanels fp = FloatingPanels.INSTANCE;
        float d = fp.anvilCostShift;
        // The fp$moved check stops a second fill call in the same label pass from pushing another
        // matrix, which the single pop at return would leave on the stack.
        if (d == 0f || !fp.isCapturing((AnvilScreen) (Object) this) || fp$moved) return;
        g.pose().pushMatrix();
        g.pose().translate(d, 0f);
        fp$moved = true;
    }

    @Inject(method = "extractLabels", at = @At("RETURN"))
    private void fp$moveCostEnd(GuiGraphicsExtractor g, int mx, int my, CallbackInfo ci) {
        if (fp$moved) {
            g.pose().popMatrix();
            fp$moved = false;
        }
    }
}
