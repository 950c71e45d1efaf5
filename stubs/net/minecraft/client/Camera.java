// Stand-in for Minecraft's Camera (the game is not available here): follows the entity's eye each
// frame and fills the camera render state; the mod's CameraMixin hooks alignWithEntity and
// extractRenderState and uses the fields and methods below.
package net.minecraft.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class Camera {
    private boolean initialized;
    private boolean detached;
    private Entity entity;
    private Level level;
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private float fov = 70f;

    /** Binds the camera to an entity in a level (the stand-in game does this once). */
    public void setup(Level level, Entity entity) {
        this.level = level;
        this.entity = entity;
        this.initialized = true;
    }

    /** First-person pose: at the entity's eye, looking where it looks. */
    public void alignWithEntity(float partialTick) {
        if (entity == null) return;
        detached = false;
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getEyePosition(partialTick));
    }

    public void extractRenderState(CameraRenderState state, DeltaTracker deltaTracker) {
        state.initialized = initialized;
        state.pos = position;
        state.isFirstPerson = !detached;
        state.viewRotationMatrix = new Matrix4f().rotation(new Quaternionf(rotation).conjugate());
        state.projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(fov),
                (float) windowAspect(), 0.05f, 256f);
    }

    private static double windowAspect() {
        var w = Minecraft.getInstance().getWindow();
        return w.getWidth() / (double) Math.max(1, w.getHeight());
    }

    public Vec3 position() {
        return position;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    public Entity entity() {
        return entity;
    }

    protected void setPosition(Vec3 pos) {
        this.position = pos;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(180f - yRot), (float) Math.toRadians(-xRot), 0f);
    }
}
