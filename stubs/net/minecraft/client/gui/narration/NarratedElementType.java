// Stand-in for Minecraft's NarratedElementType (the game is not available here).
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    USAGE
}
