// Stand-in for Minecraft's Font (the game is not available here): measures text with a fixed
// advance of 6 px per character (7 when bold), the game's default-font width for most characters;
// lines are 9 px high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /** The advance of one character in `style`. */
    public int charWidth(int codePoint, Style style) {
        return style != null && style.isBold() ? 7 : 6;
    }

    public int width(String text) {
        return text == null ? 0 : width(FormattedCharSequence.forward(text, Style.EMPTY));
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getVisualOrderText());
    }

    public int width(FormattedCharSequence text) {
        int[] w = {0};
        text.accept((pos, style, cp) -> {
            w[0] += charWidth(cp, style);
            return true;
        });
        return w[0];
    }
}
