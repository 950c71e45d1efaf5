// Stand-in for Minecraft's NarrationElementOutput (the game is not available here): where a widget
// puts the texts a screen reader would say; the stand-in has no narrator, so it takes none.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
