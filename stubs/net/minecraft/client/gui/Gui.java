// Stand-in for the game's GUI holder reached as Minecraft.gui (the game is not available here):
// keeps the open screen and the HUD; opening and closing a screen is printed.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import standin.Console;

public class Gui {
    private final Minecraft minecraft;
    public final Hud hud;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    /** The open screen, or null in the world. */
    public Screen screen() {
        return screen;
    }

    /** Opens a screen (null closes): the old one is removed, the new one laid out for the GUI size. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) {
            var w = minecraft.getWindow();
            Console.print("screen: opened " + next.getClass().getSimpleName());
            next.init(w.getGuiScaledWidth(), w.getGuiScaledHeight());
        } else if (old != null) {
            Console.print("screen: closed");
        }
    }
}
