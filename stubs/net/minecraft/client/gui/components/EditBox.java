// Stand-in for Minecraft's EditBox (the game is not available here): a one-line text field with a
// cursor; when focused, Backspace/Delete/arrows/Home/End edit and move, Ctrl+A/C/X/V use the
// clipboard (pasting inserts at the cursor); a click focuses it. A responder hears every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Keeps value at most maxLength characters (32 unless set), with cursor an index from 0 to
 * value.length(); setValue and insertText cut the text, and each edit ends in changed, which
 * passes the new value to the responder if one is set. Keys act only while canEdit holds. Unlike
 * Minecraft's EditBox, which selects text, this box has no selection: Ctrl+A only moves the cursor
 * to the end, and Ctrl+C and Ctrl+X copy the whole text, with Ctrl+X then clearing it.
 */
public class EditBox extends AbstractWidget {
    private static final Identifier FIELD = Identifier.withDefaultNamespace("widget/text_field");
    private static final Identifier FIELD_HL = Identifier.withDefaultNamespace("widget/text_field_highlighted");

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Inserts text at the cursor (cut to the maximum length). */
    private void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127) clean.append(c);
        int room = maxLength - value.length();
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        changed();
    }

    /** Deletes n characters after the cursor (before it when n is negative). */
    private void deleteChars(int n) {
        int a = Math.max(0, Math.min(cursor, cursor + n)), b = Math.min(value.length(), Math.max(cursor, cursor + n));
        if (a == b) return;
        value = value.substring(0, a) + value.substring(b);
        cursor = a;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canEdit() {
        return isVisible() && isFocused() && editable;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canEdit()) return false;
        var kb = Minecraft.getInstance().keyboardHandler;
        if (event.hasControlDown()) {
            switch (event.key()) {
                case GLFW.GLFW_KEY_A -> cursor = value.length();
                case GLFW.GLFW_KEY_C -> kb.setClipboard(value);
                case GLFW.GLFW_KEY_X -> {
                    kb.setClipboard(value);
                    setValue("");
                }
                case GLFW.GLFW_KEY_V -> insertText(kb.getClipboard());
                default -> {
                    return false;
                }
            }
            return true;
        }
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the clicked character. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int rel = (int) event.x() - (getX() + (bordered ? 4 : 0));
        int i = 0;
        while (i < value.length() && font.width(value.substring(0, i + 1)) <= rel) i++;
        cursor = i;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, isFocused() ? FIELD_HL : FIELD, getX(), getY(), width, height);
        }
        int tx = getX() + (bordered ? 4 : 0), ty = getY() + (bordered ? (height - 8) / 2 : 0);
        g.text(font, value, tx, ty, editable ? textColor : 0xFF707070, true);
        if (isFocused()) { // the cursor shows steadily (no blinking: frames stay reproducible)
            int cx = tx + font.width(value.substring(0, cursor));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
