// Stand-in for Minecraft's PictureInPictureRenderState (the game is not available here): a GUI
// area drawn by a picture-in-picture renderer into its own texture first (e.g. an entity model).
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface PictureInPictureRenderState {
    /** The area on the screen, or null when unknown. */
    ScreenRectangle bounds();
}
