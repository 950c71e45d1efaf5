// Stand-in for Minecraft's PlayerRenderState (the game is not available here): what the renderer
// needs of the player for one frame.
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {
    public boolean isInvisible;
    public boolean rightHanded = true;
}
