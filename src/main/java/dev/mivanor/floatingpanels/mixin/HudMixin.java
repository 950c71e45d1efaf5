package dev.mivanor.floatingpanels.mixin;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public class HudMixin {

    @Unique private boolean fp$slid;
    @Unique private boolean fp$clip;

    @Inject(method = "extractItemHotbar", at = @At("HEAD"), cancellable = true)
    private void fp$hideHotbar(CallbackInfo ci) {
        // While the mod hides the vanilla hotbar, its draw is skipped completely rather than slid.
        if (FloatingPanels.INSTANCE.hidesVanillaHotbar()) ci.cancel();
    }

    /**
     * Slide the hotbar and its decorations down as {@link FloatingPanels#hudAway()}
     * eases toward one; skip them entirely once fully away.
     */
    @Inject(method = "extractHotbarAndDecorations", at = @At("HEAD"), cancellable = true)
    private void fp$hideDecorations(GuiGraphicsExtractor g,
                                    DeltaTracker dt, CallbackInfo ci) {
        // Reset on every call, so the RETURN hook undoes only what this call set up.
        fp$slid = false;
        fp$clip = false;
        var fp = FloatingPanels.INSTANCE;
        if (!fp.hideHudBars || !fp.enabled) return;
        float a = fp.hudAway();
        if (a >= 0.999f) {
            // Fully away, so skip the whole draw.
            ci.cancel();
        } else if (a > 0.001f) {
            // Mid-animation: translate downward, clipping the bottom strip when
            // the vanilla hotbar is hidden.
            fp$clip = fp.hidesVanillaHotbar();
            // While sliding with the vanilla hotbar hidden, drawing is clipped to exclude the
            // bottom 22 GUI pixels.
            if (fp$clip) g.enableScissor(0, 0, g.guiWidth(), g.guiHeight() - 22);
            g.pose().pushMatrix();
            // Travel is 48 px when clipped and 72 otherwise. For example, a = 0.5 moves 24 or 36.
            g.pose().translate(0f, a * (fp$clip ? 48f : 72f));
            fp$slid = true;
        }
    }

    @Inject(method = "extractHotbarAndDecorations", at = @At("RETURN"))
    private void fp$hideDecorationsEnd(GuiGraphicsExtractor g,
                                       DeltaTracker dt, CallbackInfo ci) {
        if (fp$slid) {
            g.pose().popMatrix();
            // Teardown runs in reverse order of setup: matrix first, then scissor.
            if (fp$clip) g.disableScissor();
            fp$slid = false;
            fp$clip = false;
        }
    }

    /** Hide the crosshair while active or while the HUD is mostly away. */
    @Inject(method = "extractCrosshair", at = @At("HEAD"), cancellable = true)
    private void fp$hideCrosshair(CallbackInfo ci) {
        // The crosshair goes once hudAway passes 0.3, well before the bars finish sliding at
        // 0.999.
        if (FloatingPanels.INSTANCE.isActive() || FloatingPanels.INSTANCE.hudAway() > 0.3f) ci.cancel();
    }
}
