// Stand-in for Minecraft's AbstractButton (the game is not available here): a widget pressed by a
// left click, or Enter/Space while focused, which calls onPress; drawn as the vanilla button sprite
// with its message centred.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public abstract class AbstractButton extends AbstractWidget {
    protected static final WidgetSprites SPRITES = new WidgetSprites(
            Identifier.withDefaultNamespace("widget/button"),
            Identifier.withDefaultNamespace("widget/button_disabled"),
            Identifier.withDefaultNamespace("widget/button_highlighted"),
            Identifier.withDefaultNamespace("widget/button_disabled"));

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress(InputWithModifiers input);

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible || !isFocused()) return false;
        int k = event.key();
        if (k != GLFW.GLFW_KEY_ENTER && k != GLFW.GLFW_KEY_SPACE && k != GLFW.GLFW_KEY_KP_ENTER) return false;
        onPress(event);
        return true;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractDefaultSprite(g);
        extractDefaultLabel(g.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
    }

    /** The vanilla button sprite for the current state over the whole widget. */
    protected void extractDefaultSprite(GuiGraphicsExtractor g) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITES.get(active, isHoveredOrFocused()), getX(), getY(),
                width, height);
    }

    /** The message centred in the widget, 2 px in from the sides. */
    protected void extractDefaultLabel(GuiGraphicsExtractor.WidgetTextRenderer text) {
        text.acceptCentered(getMessage(), getX() + 2, getY(), getX() + width - 2, getY() + height);
    }
}
