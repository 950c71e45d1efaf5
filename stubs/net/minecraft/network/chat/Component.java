// Stand-in for Minecraft's Component (the game is not available here): a text of literal and
// translated parts with styles; translated parts resolve through the en_us.json language files
// found on the class path (see Language).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent empty() {
        return MutableComponent.literalOf("");
    }

    static MutableComponent literal(String text) {
        return MutableComponent.literalOf(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatableOf(key, args);
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The text of this part alone (literal, or the resolved translation), without siblings. */
    String contentsText();

    /** A copy with the same contents, style and copies of the siblings. */
    MutableComponent copy();

    /** The whole text, this part then its siblings, without styles. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visitParts(Style.EMPTY, (s, t) -> sb.append(t));
        return sb.toString();
    }

    /** Every piece of text in order with its effective style (this part, then the siblings). */
    default void visitParts(Style parent, BiConsumer<Style, String> out) {
        Style s = getStyle().applyTo(parent);
        String t = contentsText();
        if (!t.isEmpty()) out.accept(s, t);
        for (Component c : getSiblings()) c.visitParts(s, out);
    }

    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visitParts(Style.EMPTY, (s, t) -> parts.add(FormattedCharSequence.forward(t, s)));
        return FormattedCharSequence.composite(parts);
    }
}
