// Stand-in for Minecraft's GuiGraphicsExtractor (the game is not available here): records every GUI
// draw (fills, gradients, texture blits, atlas sprites, text, items) as elements of its
// GuiRenderState, with the pose and scissor in force; the GuiRenderer draws them later.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    /** The atlas the GUI sprites live in. */
    private static final Identifier GUI_ATLAS = Identifier.withDefaultNamespace("textures/atlas/gui.png");

    private final Minecraft minecraft;
    public final GuiRenderState guiRenderState;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final ScissorStack scissorStack = new ScissorStack();
    public final int mouseX, mouseY;

    /** How a widget's label reacts to the mouse. */
    public enum HoveredTextEffects {
        NONE
    }

    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState, int mouseX, int mouseY) {
        this.minecraft = minecraft;
        this.guiRenderState = guiRenderState;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    // ---- scissor ----------------------------------------------------------------------------

    /** Clips later draws to the rectangle (under the current pose, within the current scissor). */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissorStack.push(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose));
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    /** The nested scissor rectangles; each pushed one is cut to the one below. */
    public static final class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public ScreenRectangle push(ScreenRectangle r) {
            ScreenRectangle top = stack.peek();
            if (top != null) r = GuiRenderState.clip(r, top);
            stack.push(r);
            return r;
        }

        public ScreenRectangle pop() {
            if (stack.isEmpty()) throw new IllegalStateException("scissor stack underflow");
            stack.pop();
            return stack.peek();
        }

        /** The scissor in force, or null when none. */
        public ScreenRectangle peek() {
            return stack.peek();
        }
    }

    // ---- fills ------------------------------------------------------------------------------

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fill(RenderPipelines.GUI, x0, y0, x1, y1, color);
    }

    public void fill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int color) {
        submitRect(pipeline, x0, y0, x1, y1, color, color);
    }

    /** A vertical gradient from `top` to `bottom` colour. */
    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        submitRect(RenderPipelines.GUI, x0, y0, x1, y1, top, bottom);
    }

    private void submitRect(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int top, int bottom) {
        if (x0 > x1) { int t = x0; x0 = x1; x1 = t; }
        if (y0 > y1) { int t = y0; y0 = y1; y1 = t; }
        guiRenderState.addGuiElement(new ColoredRectangleRenderState(pipeline, TextureSetup.noTexture(),
                new Matrix3x2f(pose), x0, y0, x1, y1, top, bottom, scissorStack.peek()));
    }

    // ---- textures and sprites ---------------------------------------------------------------

    /** A GUI atlas sprite stretched over x, y, w, h. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        guiRenderState.addGuiElement(new BlitRenderState(pipeline, TextureSetup.texture(GUI_ATLAS), sprite,
                new Matrix3x2f(pose), x, y, x + w, y + h, 0f, 1f, 0f, 1f, -1, scissorStack.peek()));
    }

    /** The region (u, v, w, h) of a texW x texH texture, drawn at x, y in its own size. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int texW, int texH) {
        blit(pipeline, texture, x, y, u, v, w, h, w, h, texW, texH);
    }

    /** The region (u, v, regionW, regionH) of a texW x texH texture, stretched over x, y, w, h. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int regionW, int regionH, int texW, int texH) {
        submitBlit(pipeline, texture, x, y, x + w, y + h,
                u / texW, (u + regionW) / texW, v / texH, (v + regionH) / texH, -1);
    }

    /** Every texture blit ends here (x0, y0 to x1, y1 on screen; u, v as fractions). */
    private void submitBlit(RenderPipeline pipeline, Identifier texture, int x0, int y0, int x1, int y1,
                            float u0, float u1, float v0, float v1, int color) {
        if (x1 <= x0 || y1 <= y0) return;
        guiRenderState.addGuiElement(new BlitRenderState(pipeline, TextureSetup.texture(texture), null,
                new Matrix3x2f(pose), x0, y0, x1, y1, u0, u1, v0, v1, color, scissorStack.peek()));
    }

    // ---- text -------------------------------------------------------------------------------

    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text != null) submitText(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, dropShadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        if (text != null) submitText(font, text.getVisualOrderText(), x, y, color, dropShadow);
    }

    /** Centred on centerX, with shadow. */
    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        if (text != null) submitText(font, text.getVisualOrderText(), centerX - font.width(text) / 2, y, color, true);
    }

    /** Every text draw ends here. */
    private void submitText(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        guiRenderState.addText(new GuiTextRenderState(font, text, new Matrix3x2f(pose), x, y, color, dropShadow,
                scissorStack.peek()));
    }

    /** Draws a widget's label in the widget's text colour. */
    public WidgetTextRenderer textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
        int alpha = Math.round(Math.max(0f, Math.min(1f, widget.getAlpha())) * 255f) << 24;
        return new WidgetTextRenderer(alpha | (widget.isActive() ? 0xFFFFFF : 0xA0A0A0));
    }

    /** Draws labels for one widget in its colour. */
    public final class WidgetTextRenderer {
        private final int color;

        WidgetTextRenderer(int color) {
            this.color = color;
        }

        public void accept(Component text, int x, int y) {
            GuiGraphicsExtractor.this.text(minecraft.font, text, x, y, color, true);
        }

        /** Centred in the box; text wider than the box starts at its left edge and is clipped to it. */
        public void acceptCentered(Component text, int left, int top, int right, int bottom) {
            Font font = minecraft.font;
            int w = font.width(text);
            int y = (top + bottom - font.lineHeight) / 2 + 1;
            if (w <= right - left) {
                accept(text, (left + right - w) / 2, y);
                return;
            }
            enableScissor(left, top, right, bottom);
            try {
                accept(text, left, y);
            } finally {
                disableScissor();
            }
        }
    }

    // ---- items ------------------------------------------------------------------------------

    /** The item's icon at x, y (16x16); `entity` holds it, `seed` varies its look. */
    public void item(Entity entity, ItemStack stack, int x, int y, int seed) {
        item(stack, x, y);
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        guiRenderState.addItem(new GuiItemRenderState(stack, new Matrix3x2f(pose), x, y, scissorStack.peek()));
    }

    /** The stack size in the slot's lower right corner, when it is not 1. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty() || stack.getCount() == 1) return;
        String s = String.valueOf(stack.getCount());
        text(font, s, x + 17 - font.width(s), y + 9, 0xFFFFFFFF, true);
    }
}
