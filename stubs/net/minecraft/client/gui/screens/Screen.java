// Stand-in for Minecraft's Screen (the game is not available here): a GUI screen with its size,
// title, widgets (children take input, renderables are drawn), focus and dragging, mouse and key
// dispatch to the children, Escape closing, and the frame's extraction: background, contents, then
// the tooltip of the hovered widget.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public abstract class Screen implements GuiEventListener, Renderable {
    public static final Identifier MENU_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/menu_background.png");
    public static final Identifier HEADER_SEPARATOR = Identifier.withDefaultNamespace("textures/gui/header_separator.png");
    public static final Identifier FOOTER_SEPARATOR = Identifier.withDefaultNamespace("textures/gui/footer_separator.png");
    public static final Identifier INWORLD_HEADER_SEPARATOR = Identifier.withDefaultNamespace("textures/gui/inworld_header_separator.png");
    public static final Identifier INWORLD_FOOTER_SEPARATOR = Identifier.withDefaultNamespace("textures/gui/inworld_footer_separator.png");

    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        if (minecraft != null) this.font = minecraft.font;
    }

    public Component getTitle() {
        return title;
    }

    /** Lays the screen out for a GUI of the given size (its widgets are made anew). */
    public void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        init();
    }

    /** Makes the widgets; called by init(int, int) and rebuildWidgets(). */
    protected void init() {
    }

    /** The GUI size changed. */
    public void resize(int width, int height) {
        init(width, height);
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    /** Once per client tick while open. */
    public void tick() {
    }

    /** The screen is being replaced or closed. */
    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    // --- widgets -------------------------------------------------------------

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** Moves the focus to the listener (null: nothing focused). */
    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    @Override
    public void setFocused(boolean f) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    // --- input ----------------------------------------------------------------

    @Override
    public void mouseMoved(double x, double y) {
        for (GuiEventListener c : List.copyOf(children)) c.mouseMoved(x, y);
    }

    /** The first child that takes the click gets the focus; a left click starts a drag. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener c : List.copyOf(children)) {
            if (c.mouseClicked(event, doubleClick)) {
                if (children.contains(c)) setFocused(c);
                if (event.button() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (GuiEventListener c : List.copyOf(children)) {
            if (c.isMouseOver(x, y) && c.mouseScrolled(x, y, scrollX, scrollY)) return true;
        }
        return false;
    }

    /** Escape closes the screen; other keys go to the focused child. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        return focused != null && focused.keyReleased(event);
    }

    // --- extraction ---------------------------------------------------------

    /** The whole frame of the screen: background, contents, then the hovered widget's tooltip. */
    public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractBackground(g, mouseX, mouseY, partialTick);
        extractRenderState(g, mouseX, mouseY, partialTick);
        for (GuiEventListener c : children) {
            if (c instanceof AbstractWidget w && w.visible && w.isHovered() && w.getTooltip() != null) {
                w.getTooltip().extract(g, font, mouseX, mouseY, width, height);
                break;
            }
        }
    }

    /** Draws the renderables in the order they were added. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** In a world a dark translucent gradient over it; otherwise the menu background texture. */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level != null) {
            g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
        } else {
            extractMenuBackgroundTexture(g, MENU_BACKGROUND, 0, 0, 0f, 0f, width, height);
        }
    }

    /** Tiles a 32x32 background texture over the area. */
    public static void extractMenuBackgroundTexture(GuiGraphicsExtractor g, Identifier texture, int x, int y,
                                                    float u, float v, int w, int h) {
        g.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, w, h, 32, 32);
    }
}
