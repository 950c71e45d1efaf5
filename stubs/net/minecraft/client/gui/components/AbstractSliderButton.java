// Stand-in for Minecraft's AbstractSliderButton (the game is not available here): a slider whose
// value (0..1) follows the mouse on click and drag (and the arrow keys when focused); a change calls
// applyValue and then updateMessage.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Holds value clamped to 0..1 across the handle's width - 8 pixels of travel; for a 208-wide
 * slider at x 0, a click at 104 gives (104 - 4) / 200 = 0.5. applyValue runs only when the clamped
 * value changes, but updateMessage runs on every set.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    private static final Identifier SLIDER = Identifier.withDefaultNamespace("widget/slider");
    private static final Identifier SLIDER_HL = Identifier.withDefaultNamespace("widget/slider_highlighted");
    private static final Identifier HANDLE = Identifier.withDefaultNamespace("widget/slider_handle");
    private static final Identifier HANDLE_HL = Identifier.withDefaultNamespace("widget/slider_handle_highlighted");

    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, isFocused() ? SLIDER_HL : SLIDER, getX(), getY(), width, height);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, isHoveredOrFocused() ? HANDLE_HL : HANDLE,
                getX() + (int) (value * (width - 8)), getY(), 8, height);
        g.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE)
                .acceptCentered(getMessage(), getX() + 2, getY(), getX() + width - 2, getY() + height);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dx, double dy) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !active) return false;
        boolean left = event.key() == GLFW.GLFW_KEY_LEFT;
        if (!left && event.key() != GLFW.GLFW_KEY_RIGHT) return false;
        setValue(value + (left ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    private void setValue(double v) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, v));
        if (old != value) applyValue();
        updateMessage();
    }
}
