// Stand-in for Minecraft's MouseHandler (the game is not available here): keeps the cursor in window
// pixels and hands moves, button presses/releases, drags and scrolls to the open screen in GUI
// coordinates. Every raw position goes through toGui, the one place raw -> GUI is decided.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
    private static final long DOUBLE_CLICK_NANOS = 250_000_000L;

    private final Minecraft minecraft;
    private double xpos, ypos;
    private MouseButtonInfo held;       // the button held down, or null
    private double lastGuiX, lastGuiY;  // GUI position of the last event, for drag deltas
    private int lastClickButton = -1;
    private long lastClickNanos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Cursor x in window pixels. */
    public double xpos() {
        return xpos;
    }

    /** Cursor y in window pixels. */
    public double ypos() {
        return ypos;
    }

    /** Cursor position in GUI coordinates (for the open screen's extraction). */
    public double[] guiPos() {
        return toGui(xpos, ypos).clone();
    }

    /** Raw window pixels to GUI coordinates: divided by the window's GUI scale. */
    private double[] toGui(double rawX, double rawY) {
        double s = minecraft.getWindow().getGuiScale();
        return new double[] {rawX / s, rawY / s};
    }

    /**
     * The cursor moved to (x, y) in window pixels; deltaX/deltaY are raw motion for a grabbed cursor
     * (not used: the stand-in never grabs it). With a button held this drags on the open screen.
     */
    public void onMove(long window, double x, double y, double deltaX, double deltaY) {
        xpos = x;
        ypos = y;
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        double[] g = toGui(x, y);
        double gx = g[0], gy = g[1];
        screen.mouseMoved(gx, gy);
        if (held != null) screen.mouseDragged(new MouseButtonEvent(gx, gy, held), gx - lastGuiX, gy - lastGuiY);
        lastGuiX = gx;
        lastGuiY = gy;
    }

    /** A button went down (action 1) or up (action 0) at the cursor. */
    public void onButton(long window, MouseButtonInfo info, int action) {
        Screen screen = minecraft.gui.screen();
        double[] g = toGui(xpos, ypos);
        double gx = g[0], gy = g[1];
        lastGuiX = gx;
        lastGuiY = gy;
        MouseButtonEvent event = new MouseButtonEvent(gx, gy, info);
        if (action == 1) {
            long now = System.nanoTime();
            boolean dbl = info.button() == lastClickButton && now - lastClickNanos < DOUBLE_CLICK_NANOS;
            lastClickButton = info.button();
            lastClickNanos = now;
            held = info;
            if (screen != null) screen.mouseClicked(event, dbl);
        } else if (action == 0) {
            if (held != null && held.button() == info.button()) held = null;
            if (screen != null) screen.mouseReleased(event);
        }
    }

    /** The wheel turned (positive y = away from the user) at the cursor. */
    public void onScroll(long window, double scrollX, double scrollY) {
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        double[] g = toGui(xpos, ypos);
        screen.mouseScrolled(g[0], g[1], scrollX, scrollY);
    }
}
