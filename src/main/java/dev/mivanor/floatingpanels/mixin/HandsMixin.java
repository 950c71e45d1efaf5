/*
 * Mixin on the first-person hands renderer that offsets the hands and held item by the mod's
 * hudAway amount. The head hook pushes a pose and applies the offset, and the return hook pops it.
 * fp$lowered tells the return hook whether a push happened, which keeps the pose stack balanced.
 */
package dev.mivanor.floatingpanels.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public class HandsMixin {
    @Unique private boolean fp$lowered;

    /**
     * The hands and the held item slide down and tilt away, driven by the same
     * eased amount as the HUD hide; at zero the vanilla pose is untouched.
     */
    @Inject(method = "submitHandsWithItems", at = @At("HEAD"))
    private void fp$lower(float partialTick, PoseStack pose, SubmitNodeCollector out,
                          PlayerRenderState player, FirstPersonHandsAndItemsRenderState state,
                          CallbackInfo ci) {
        float a = FloatingPanels.INSTANCE.hudAway();
        fp$lowered = a > 0.001f;
        if (!fp$lowered) return;
        pose.pushPose();
        // Offsets scale linearly with a: at a = 1 the pose moves 0.08 right, 0.75 down and 0.05
        // along Z, then tilts -18 degrees about X. At a = 0.5 each of these values halves.
        pose.translate(0.08f * a, -0.75f * a, 0.05f * a);
        pose.mulPose(new Matrix4f().rotationX((float) Math.toRadians(-18f * a)));
    }

    @Inject(method = "submitHandsWithItems", at = @At("RETURN"))
    private void fp$lowerEnd(float partialTick, PoseStack pose, SubmitNodeCollector out,
                             PlayerRenderState player, FirstPersonHandsAndItemsRenderState state,
                             CallbackInfo ci) {
        if (fp$lowered) {
            pose.popPose();
            fp$lowered = false;
        }
    }
}
