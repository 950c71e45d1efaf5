// Stand-in for Minecraft's Abilities (the game is not available here): what the game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: infinite items, instant breaking. */
    public boolean instabuild;
}
