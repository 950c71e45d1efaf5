// Stand-in for Minecraft's NarrationElementOutput (the game is not available here): where a widget
// puts the texts a screen reader would say.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component text);
}
