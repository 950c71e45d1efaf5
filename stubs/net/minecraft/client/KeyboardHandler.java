// Stand-in for Minecraft's KeyboardHandler (the game is not available here): hands key presses to
// the open screen, or with no screen open to the key mappings; keeps the clipboard (setting it is
// printed as `clipboard: <text>`).
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

import standin.Console;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
        Console.print("clipboard: " + clipboard);
    }

    /** Sets the clipboard as another program would (nothing printed). */
    public void setClipboardFromOutside(String text) {
        clipboard = text == null ? "" : text;
    }

    /**
     * A key went down (action 1), repeated (2) or up (0). With a screen open it goes to the screen;
     * otherwise a press clicks the key mappings bound to it.
     */
    public void keyPress(long window, int action, KeyEvent event) {
        Screen screen = minecraft.gui.screen();
        if (action == 0) {
            if (screen != null) screen.keyReleased(event);
            return;
        }
        if (screen != null) {
            screen.keyPressed(event);
            return;
        }
        if (action == 1) KeyMapping.click(event.key());
    }
}
