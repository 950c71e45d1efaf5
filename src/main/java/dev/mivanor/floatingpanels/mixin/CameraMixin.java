package dev.mivanor.floatingpanels.mixin;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow private boolean detached;
    @Shadow private Entity entity;
    @Shadow private Level level;

    @Shadow public abstract Vec3 position();
    @Shadow public abstract float xRot();
    @Shadow public abstract float yRot();
    @Shadow protected abstract void setPosition(Vec3 pos);
    @Shadow protected abstract void setRotation(float yRot, float xRot);

    // True only when this mixin detached the camera in the current frame.
    private boolean fp$ours;

    /**
     * While the panel camera animation runs, moves the camera along the path
     * computed by the mod's camera and eases the rotation toward the target
     * pose; detaches the camera once it is clear of the head.
     */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void fp$spatialCamera(float partialTick, CallbackInfo ci) {
        // Reset every frame, so extractRenderState never acts on a detach from an earlier frame.
        fp$ours = false;
        FloatingPanels fp = FloatingPanels.INSTANCE;
        var entity = this.entity;
        var level = this.level;
        if (entity == null || level == null) return;
        var eye = entity.getEyePosition(partialTick);
        if (entity == Minecraft.getInstance().player) {
            // The eye is recorded only for the local player, and before the mix check, so it stays
            // current even when no animation runs.
            fp.noteCameraEye(eye);
        }
        float k = fp.cameraMix();
        // A near-zero mix leaves the vanilla camera untouched.
        if (k <= 0.001f) return;
        var target = fp.camera().cameraGoal(eye);
        if (!fp.cameraThird()) return;
        // Position uses raw k and rotation uses the eased e. k = 0.5 gives e = 0.5, and k = 0.25
        // gives e = 0.15625.
        float e = k * k * (3f - 2f * k); // smoothstep
        var from = this.position();
        var pos = fp.camera().cameraPath(from, target, k, level, entity);
        this.setPosition(pos);
        // Shortest-path yaw and linear pitch, eased toward the target pose.
        float fromYaw = this.yRot(), fromPitch = this.xRot();
        float toYaw = fp.cameraYaw(), toPitch = fp.cameraPitch();
        // Wraps the difference into [-180, 180), so the camera turns the short way. From 350 to
        // 10: -340 % 360 = -340, +540 = 200, % 360 = 200, -180 = 20. Adding 540 first keeps Java's
        // sign-preserving % from going negative.
        float dy = ((toYaw - fromYaw) % 360f + 540f) % 360f - 180f;
        this.setRotation(fromYaw + dy * e, fromPitch + (toPitch - fromPitch) * e);
        if (fp.camera().cameraClearOfHead(pos, eye, target)) {
            // The camera stays attached until the path is clear of the head. fp$ours lets the
            // render-state hook report third person for this frame only.
            this.detached = true;
            fp$ours = true;
        }
    }

    /** Marks the render state as third-person whenever this mixin detached the camera. */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void fp$thirdPersonState(CameraRenderState state,
                                     DeltaTracker dt, CallbackInfo ci) {
        // Acts only on frames this mixin detached; vanilla third-person frames are left as they
        // are.
        if (fp$ours) state.isFirstPerson = false;
    }
}
