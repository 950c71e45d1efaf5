// Stand-in for Minecraft's CameraRenderState (the game is not available here): the camera pose
// extracted for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class CameraRenderState {
    public boolean initialized;
    public Vec3 pos;
    public boolean isFirstPerson = true;
    /** World-to-view rotation (no translation). */
    public Matrix4f viewRotationMatrix = new Matrix4f();
    public Matrix4f projectionMatrix = new Matrix4f();
}
