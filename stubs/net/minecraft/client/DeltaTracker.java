// Stand-in for Minecraft's DeltaTracker (the game is not available here): the fraction of a tick
// passed at the frame being drawn. The stand-in game draws one frame at the end of each tick.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick = 1f;

    /** The partial tick of the frame; runsNormally false means "as if the game were paused". */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }

    /** Set by the stand-in game before each frame. */
    public void advance(float partialTick) {
        this.partialTick = partialTick;
    }
}
