// Stand-in for Minecraft's LevelRenderState (the game is not available here): the extracted state
// of the level for one frame.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
