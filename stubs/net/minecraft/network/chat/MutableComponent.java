// Stand-in for Minecraft's MutableComponent (the game is not available here): a component whose
// style and siblings can be changed in place.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;     // literal text, or null for a translated part
    private final String key;      // translation key, or null for a literal part
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literalOf(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, new Object[0]);
    }

    static MutableComponent translatableOf(String key, Object[] args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args.clone());
    }

    @Override
    public String contentsText() {
        return key == null ? text : Language.format(key, args);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    public MutableComponent setStyle(Style s) {
        style = s;
        return this;
    }

    /**
     * Only BOLD changes the style in this stub, because its Style keeps no colours; in the game,
     * colour formats take effect too.
     */
    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(text, m.text) && Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text, unlike the game's MutableComponent, whose toString describes the
        // contents, style and siblings.
        return getString();
    }
}
