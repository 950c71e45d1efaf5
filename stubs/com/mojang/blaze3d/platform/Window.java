// Stand-in for Minecraft's Window (the game is not available here): a window of fixed size with
// no real native window; keeps the frame buffer size and the GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle;
    private final int width;
    private final int height;
    private int guiScale = 1;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(long handle, int width, int height) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        setGuiScale(1);
    }

    /** The native handle (a token here: no native window exists). */
    public long handle() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The window's size on screen; equal to the frame buffer here (no high-DPI scaling). */
    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    /** The largest scale up to max (0 = no limit) that keeps the GUI at least 320x240. */
    public int calculateScale(int max) {
        int s = 1;
        while (s != max && s < width && s < height && width / (s + 1) >= 320 && height / (s + 1) >= 240) s++;
        return s;
    }

    public void setGuiScale(int scale) {
        guiScale = Math.max(1, scale);
        guiScaledWidth = (width + guiScale - 1) / guiScale;
        guiScaledHeight = (height + guiScale - 1) / guiScale;
    }
}
