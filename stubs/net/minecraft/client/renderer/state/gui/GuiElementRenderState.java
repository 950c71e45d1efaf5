// Stand-in for Minecraft's GuiElementRenderState (the game is not available here): one extracted
// GUI draw that builds its own vertices.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

public interface GuiElementRenderState {
    void buildVertices(VertexConsumer vc);

    RenderPipeline pipeline();

    TextureSetup textureSetup();

    /** The scissor in force when it was extracted, or null. */
    ScreenRectangle scissorArea();

    /** Where it lands on the screen (after pose and scissor), or null when unknown. */
    ScreenRectangle bounds();

    /** One line for the frame summary. */
    default String describe() {
        return getClass().getSimpleName() + " " + GuiRenderState.rect(bounds());
    }
}
