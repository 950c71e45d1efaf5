// Stand-in for Minecraft's WorldOpenFlows (the game is not available here): opening a saved world
// by its folder name; the stand-in game has one world, so this prints the request and closes the
// open screen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;

import standin.Console;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void openWorld(String levelId, Runnable onCancel) {
        Console.print("world: open \"" + levelId + "\"");
        minecraft.gui.setScreen(null);
    }
}
