package dev.mivanor.floatingpanels.mixin;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    /**
     * Every mouse input (move, click, drag, release, scroll) on a captured screen lands in panel
     * space: the cursor is hit-tested against the floating panels.
     */
    @Inject(method = "toGui", at = @At("HEAD"), cancellable = true)
    private void fp$toPanels(double rawX, double rawY, CallbackInfoReturnable<double[]> cir) {
        double[] m = FloatingPanels.INSTANCE.mapMouse(rawX, rawY);
        // mapMouse hands out one shared array, so the caller gets its own copy.
        if (m != null) cir.setReturnValue(new double[] {m[0], m[1]});
    }
}
