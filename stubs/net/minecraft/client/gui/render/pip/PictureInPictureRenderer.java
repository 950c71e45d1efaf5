// Stand-in for Minecraft's PictureInPictureRenderer (the game is not available here): the renderer of
// one kind of picture-in-picture state (e.g. an entity model); the stand-in screens extract no such
// states, so none is drawn.
package net.minecraft.client.gui.render.pip;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    public abstract Class<T> getRenderStateClass();
}
