// Stand-in for Minecraft's coloured-rectangle GUI element (the game is not available here): a fill
// or a vertical gradient.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.joml.Matrix3x2f;

public record ColoredRectangleRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2f pose,
                                          int x0, int y0, int x1, int y1, int colorTop, int colorBottom,
                                          ScreenRectangle scissorArea, ScreenRectangle bounds)
        implements GuiElementRenderState {

    public ColoredRectangleRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2f pose,
                                       int x0, int y0, int x1, int y1, int colorTop, int colorBottom,
                                       ScreenRectangle scissorArea) {
        this(pipeline, textureSetup, pose, x0, y0, x1, y1, colorTop, colorBottom, scissorArea,
                GuiRenderState.clip(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose), scissorArea));
    }

    @Override
    public void buildVertices(VertexConsumer vc) {
        vc.addVertexWith2DPose(pose, x0, y0).setColor(colorTop);
        vc.addVertexWith2DPose(pose, x0, y1).setColor(colorBottom);
        vc.addVertexWith2DPose(pose, x1, y1).setColor(colorBottom);
        vc.addVertexWith2DPose(pose, x1, y0).setColor(colorTop);
    }

    @Override
    public String describe() {
        String col = colorTop == colorBottom ? GuiRenderState.argb(colorTop)
                : GuiRenderState.argb(colorTop) + ".." + GuiRenderState.argb(colorBottom);
        return (colorTop == colorBottom ? "fill " : "gradient ") + GuiRenderState.rect(bounds) + " " + col;
    }
}
