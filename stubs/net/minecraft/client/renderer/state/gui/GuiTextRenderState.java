// Stand-in for Minecraft's GuiTextRenderState (the game is not available here): one extracted line
// of text, kept with its string.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;

public final class GuiTextRenderState {
    public final Font font;
    public final FormattedCharSequence text;
    public final Matrix3x2f pose;
    public final int x, y;
    public final int color;
    public final boolean dropShadow;
    public final ScreenRectangle scissor;
    private final String string;
    private final ScreenRectangle bounds;

    public GuiTextRenderState(Font font, FormattedCharSequence text, Matrix3x2f pose, int x, int y, int color,
                              boolean dropShadow, ScreenRectangle scissor) {
        this.font = font;
        this.text = text;
        this.pose = pose;
        this.x = x;
        this.y = y;
        this.color = color;
        this.dropShadow = dropShadow;
        this.scissor = scissor;
        this.string = FormattedCharSequence.plainText(text);
        this.bounds = GuiRenderState.clip(
                new ScreenRectangle(x, y, font.width(text), font.lineHeight).transformMaxBounds(pose), scissor);
    }

    public ScreenRectangle bounds() {
        return bounds;
    }

    /** One glyph quad per visible character, and one more each for the shadow. */
    public void buildVertices(VertexConsumer vc) {
        float[] cx = {x};
        text.accept((pos, style, cp) -> {
            float w = font.charWidth(cp, style);
            if (!Character.isWhitespace(cp)) {
                if (dropShadow) glyph(vc, cx[0] + 1, y + 1, w, shadowColor());
                glyph(vc, cx[0], y, w, color);
            }
            cx[0] += w;
            return true;
        });
    }

    private void glyph(VertexConsumer vc, float gx, float gy, float w, int c) {
        vc.addVertexWith2DPose(pose, gx, gy).setUv(0f, 0f).setColor(c);
        vc.addVertexWith2DPose(pose, gx, gy + font.lineHeight - 1).setUv(0f, 1f).setColor(c);
        vc.addVertexWith2DPose(pose, gx + w - 1, gy + font.lineHeight - 1).setUv(1f, 1f).setColor(c);
        vc.addVertexWith2DPose(pose, gx + w - 1, gy).setUv(1f, 0f).setColor(c);
    }

    /** The shadow is the colour at a quarter of its brightness, same alpha. */
    private int shadowColor() {
        return color & 0xFF000000 | (color & 0xFCFCFC) >> 2;
    }

    public String describe() {
        return "text \"" + string + "\" " + GuiRenderState.rect(bounds) + " " + GuiRenderState.argb(color)
                + (dropShadow ? " shadow" : "");
    }
}
