/*
 * Mixin on container screens that wraps three steps. The carried-item draw runs through the mod's
 * overlay, label drawing runs with the labels temporarily moved, and key presses reach the mod's
 * screen handler first. The label wrap sets the shared inLabels flag on the mod instance only for
 * the wrapped call and clears it in finally, so code reading that flag sees it true only while
 * labels are being drawn.
 */
package dev.mivanor.floatingpanels.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.mivanor.floatingpanels.FloatingPanels;
import dev.mivanor.floatingpanels.FloatingPanelsClient;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public class AbstractContainerScreenMixin {

    /** A held stack renders in the overlay. */
    @WrapOperation(method = "extractRenderState",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;"
                            + "extractCarriedItem(Lnet/minecraft/client/gui/GuiGraphicsExtractor;II)V"))
    private void fp$carriedToOverlay(AbstractContainerScreen<?> self, GuiGraphicsExtractor graphics, int x, int y,
                                     Operation<Void> original) {
        // The vanilla carried-item draw is handed to withOverlay as a callback rather than called
        // directly here.
        FloatingPanels.INSTANCE.withOverlay(self, graphics, () -> original.call(self, graphics, x, y));
    }

    // While the screen is captured, hide the inventory label and hide or shift
    // the title; the original positions are restored afterwards.
    @WrapOperation(method = "extractContents",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;"
                            + "extractLabels(Lnet/minecraft/client/gui/GuiGraphicsExtractor;II)V"))
    private void fp$labels(AbstractContainerScreen<?> self, GuiGraphicsExtractor graphics, int x, int y,
                           Operation<Void> original) {
        FloatingPanels fp = FloatingPanels.INSTANCE;
        fp.inLabels = fp.isCapturing(self) && !fp.vanillaUi();
        AbstractContainerScreenAccessor acc = (AbstractContainerScreenAccessor) self;
        int labelY = acc.fp$inventoryLabelY();
        int titleY = acc.fp$titleLabelY();
        boolean hide = fp.inLabels && fp.hideInventoryLabel;
        boolean hideTitle = fp.inLabels && fp.hideTitle;
        // Hiding the title moves it to absolute Y -10000 by shifting it by -10000 minus its
        // current Y; for example, titleY 6 gives a shift of -10006, so 6 + shift = -10000.
        // Otherwise the configured titleShiftY applies, and a shift of zero skips the write.
        int shift = !fp.inLabels ? 0
                : hideTitle ? (-10_000 - titleY) : fp.titleShiftY;
        if (hide) acc.fp$setInventoryLabelY(-10_000);
        if (shift != 0) acc.fp$setTitleLabelY(titleY + shift);

        int titleX = acc.fp$titleLabelX();
        // No horizontal shift is applied to a hidden title, since it is already moved off screen
        // vertically.
        int shiftX = (fp.inLabels && !hideTitle) ? fp.titleShiftX : 0;
        if (shiftX != 0) acc.fp$setTitleLabelX(titleX + shiftX);
        try {
            original.call(self, graphics, x, y);
        } finally {
            fp.inLabels = false;
            if (hide) acc.fp$setInventoryLabelY(labelY);
            if (shift != 0) acc.fp$setTitleLabelY(titleY);
            if (shiftX != 0) acc.fp$setTitleLabelX(titleX);
        }
    }

    /** Keys handled by the mod consume the press before the screen sees it. */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void fp$keys(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (FloatingPanelsClient.handleScreenKey(event)) cir.setReturnValue(true);
    }
}
