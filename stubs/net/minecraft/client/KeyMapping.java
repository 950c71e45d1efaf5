// Stand-in for Minecraft's KeyMapping (the game is not available here): a named action bound to a
// GLFW key, with the clicks not yet consumed. Every mapping made is kept in one list; the stand-in
// game delivers key presses to them through click (KeyboardHandler does).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int defaultKey;
    private int key;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.defaultKey = key;
        this.key = key;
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

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public int getDefaultKey() {
        return defaultKey;
    }

    public void setKey(int key) {
        this.key = key;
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

    /** A readable name for a GLFW key code: its character when it has one. */
    public static String keyName(int key) {
        if (key == GLFW.GLFW_KEY_UNKNOWN) return "Not bound";
        return key > 32 && key < 127 ? String.valueOf((char) key) : "Key " + key;
    }

    /** The group a mapping is listed under in the controls screen. */
    public record Category() {
        public static final Category MISC = new Category();
    }
}
