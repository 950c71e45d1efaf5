// Stand-in for Minecraft's GuiRenderState (the game is not available here): everything a GUI
// extraction recorded for one frame (elements, items, texts, picture-in-picture areas), in order.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderState {
    /** Which part of the state a traversal visits. */
    public enum TraverseRange {
        ALL
    }

    private final List<Object> entries = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState element) {
        entries.add(Objects.requireNonNull(element));
    }

    public void addItem(GuiItemRenderState item) {
        entries.add(Objects.requireNonNull(item));
    }

    public void addText(GuiTextRenderState text) {
        entries.add(Objects.requireNonNull(text));
    }

    public void forEachElement(Consumer<GuiElementRenderState> action, TraverseRange range) {
        forEach(GuiElementRenderState.class, action);
    }

    public void forEachItem(Consumer<GuiItemRenderState> action) {
        forEach(GuiItemRenderState.class, action);
    }

    public void forEachText(Consumer<GuiTextRenderState> action) {
        forEach(GuiTextRenderState.class, action);
    }

    public void forEachPictureInPicture(Consumer<PictureInPictureRenderState> action) {
        forEach(PictureInPictureRenderState.class, action);
    }

    private <T> void forEach(Class<T> type, Consumer<T> action) {
        for (int i = 0; i < entries.size(); i++) {
            Object o = entries.get(i);
            if (type.isInstance(o)) action.accept(type.cast(o));
        }
    }

    /** Everything recorded, in extraction order. */
    public List<Object> entries() {
        return Collections.unmodifiableList(entries);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void reset() {
        entries.clear();
    }

    /** One line per entry, in extraction order (for the frame summary). */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Object o : entries) {
            if (o instanceof GuiElementRenderState e) out.add(e.describe());
            else if (o instanceof GuiTextRenderState t) out.add(t.describe());
            else if (o instanceof GuiItemRenderState it) out.add(it.describe());
        }
        return out;
    }

    /** `r` cut to the scissor; an empty rectangle when nothing of it is inside. */
    public static ScreenRectangle clip(ScreenRectangle r, ScreenRectangle scissor) {
        if (scissor == null || r == null) return r;
        ScreenRectangle in = r.intersection(scissor);
        return in != null ? in : new ScreenRectangle(r.left(), r.top(), 0, 0);
    }

    public static String rect(ScreenRectangle r) {
        return r == null ? "(no bounds)" : r.left() + "," + r.top() + " " + r.width() + "x" + r.height();
    }

    public static String argb(int c) {
        return String.format("#%08x", c);
    }
}
