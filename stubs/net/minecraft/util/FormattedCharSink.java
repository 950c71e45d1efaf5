// Stand-in for Minecraft's FormattedCharSink (the game is not available here): takes the
// characters of a FormattedCharSequence one code point at a time; returns false to stop.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
