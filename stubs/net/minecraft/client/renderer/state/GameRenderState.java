// Stand-in for Minecraft's GameRenderState (the game is not available here): what one frame
// extracts before drawing (here: the level's state).
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public final LevelRenderState levelRenderState = new LevelRenderState();
}
