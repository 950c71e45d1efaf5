// Stand-in for Minecraft's KeyMapping (the game is not available here): a named action bound to a
// GLFW key, with its down state and the clicks not yet consumed. Every mapping made is kept in one
// list; the stand-in game delivers key presses to them through click/set (KeyboardHandler does).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int defaultKey;
    private final Category category;
    private int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.defaultKey = key;
        this.key = key;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** Every mapping made, in order of creation. */
    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableList(new ArrayList<>(ALL));
        }
    }

    /** A press of a key: each mapping bound to it counts one click. */
    public static void click(int key) {
        for (KeyMapping m : all()) if (m.key == key && key != GLFW.GLFW_KEY_UNKNOWN) m.clickCount++;
    }

    /** A key went down or up: the mappings bound to it follow. */
    public static void set(int key, boolean down) {
        for (KeyMapping m : all()) if (m.key == key && key != GLFW.GLFW_KEY_UNKNOWN) m.down = down;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public int getDefaultKey() {
        return defaultKey;
    }

    public boolean isDefault() {
        return key == defaultKey;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean isDown() {
        return down;
    }

    /** True once per click not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Whether the key event is this mapping's key. */
    public boolean matches(KeyEvent event) {
        return key != GLFW.GLFW_KEY_UNKNOWN && event.key() == key;
    }

    /** The bound key's name as shown in the controls screen. */
    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName(key));
    }

    /** A readable name for a GLFW key code. */
    public static String keyName(int key) {
        if (key == GLFW.GLFW_KEY_UNKNOWN) return "Not bound";
        if (key == GLFW.GLFW_KEY_SPACE) return "Space";
        if (key > 32 && key < 127) return String.valueOf((char) key);
        if (key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F25) return "F" + (key - GLFW.GLFW_KEY_F1 + 1);
        if (key >= GLFW.GLFW_KEY_KP_0 && key <= GLFW.GLFW_KEY_KP_9) return "Keypad " + (key - GLFW.GLFW_KEY_KP_0);
        return switch (key) {
            case GLFW.GLFW_KEY_ESCAPE -> "Escape";
            case GLFW.GLFW_KEY_ENTER -> "Enter";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "Backspace";
            case GLFW.GLFW_KEY_INSERT -> "Insert";
            case GLFW.GLFW_KEY_DELETE -> "Delete";
            case GLFW.GLFW_KEY_RIGHT -> "Right Arrow";
            case GLFW.GLFW_KEY_LEFT -> "Left Arrow";
            case GLFW.GLFW_KEY_DOWN -> "Down Arrow";
            case GLFW.GLFW_KEY_UP -> "Up Arrow";
            case GLFW.GLFW_KEY_PAGE_UP -> "Page Up";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "Page Down";
            case GLFW.GLFW_KEY_HOME -> "Home";
            case GLFW.GLFW_KEY_END -> "End";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "Left Control";
            case GLFW.GLFW_KEY_LEFT_ALT -> "Left Alt";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "Right Shift";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "Right Control";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "Right Alt";
            default -> "Key " + key;
        };
    }

    /** The group a mapping is listed under in the controls screen. */
    public record Category(Identifier id) {
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
    }
}
