// Stand-in for Minecraft's Style (the game is not available here): an immutable text style; the
// stand-in keeps the bold flag (it widens the text), not colours.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(false);
    private static final Style BOLD = new Style(true);

    private final boolean bold;

    private Style(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    /** Applies one format: BOLD sets the flag; colours are not kept. */
    public Style applyFormat(ChatFormatting f) {
        return f == ChatFormatting.BOLD ? BOLD : this;
    }

    /** This style with the parent's flags added. */
    public Style applyTo(Style parent) {
        return bold || parent.bold ? BOLD : EMPTY;
    }
}
