// Stand-in for Minecraft's blit GUI element (the game is not available here): a textured quad, from
// a texture or from a GUI atlas sprite.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

/** `sprite` is the atlas sprite drawn, or null for a plain texture blit. */
public record BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Identifier sprite, Matrix3x2f pose,
                              int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1, int color,
                              ScreenRectangle scissorArea, ScreenRectangle bounds)
        implements GuiElementRenderState {

    public BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Identifier sprite, Matrix3x2f pose,
                           int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1, int color,
                           ScreenRectangle scissorArea) {
        this(pipeline, textureSetup, sprite, pose, x0, y0, x1, y1, u0, u1, v0, v1, color, scissorArea,
                GuiRenderState.clip(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose), scissorArea));
    }

    @Override
    public void buildVertices(VertexConsumer vc) {
        vc.addVertexWith2DPose(pose, x0, y0).setUv(u0, v0).setColor(color);
        vc.addVertexWith2DPose(pose, x0, y1).setUv(u0, v1).setColor(color);
        vc.addVertexWith2DPose(pose, x1, y1).setUv(u1, v1).setColor(color);
        vc.addVertexWith2DPose(pose, x1, y0).setUv(u1, v0).setColor(color);
    }

    @Override
    public String describe() {
        String what = sprite != null ? "sprite " + sprite : "blit " + textureSetup.describe();
        return what + " " + GuiRenderState.rect(bounds) + (color == -1 ? "" : " " + GuiRenderState.argb(color));
    }
}
