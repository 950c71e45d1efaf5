// Stand-in for Minecraft's RecipeBookComponent (the game is not available here): the recipe book
// beside a crafting or furnace screen: visible or not, its origin (getXOrigin/getYOrigin), the
// screen position it pushes the container to, and a plain drawing of the book (background, search
// field, tabs, the recipe outputs of the menu's kind).
package net.minecraft.client.gui.screens.recipebook;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RecipeBookComponent<T extends AbstractContainerMenu> {
    public static final int IMAGE_WIDTH = 147;
    public static final int IMAGE_HEIGHT = 166;
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/gui/recipe_book.png");
    private static final Identifier SEARCH = Identifier.withDefaultNamespace("widget/text_field");
    private static final Identifier TAB = Identifier.withDefaultNamespace("recipe_book/tab");
    private static final Identifier TAB_SELECTED = Identifier.withDefaultNamespace("recipe_book/tab_selected");
    private static final Identifier FILTER = Identifier.withDefaultNamespace("recipe_book/filter_disabled");
    private static final Identifier SLOT = Identifier.withDefaultNamespace("recipe_book/slot_craftable");

    private final List<Item> tabs;
    private final List<Item> recipes;
    private int width, height, xOffset;
    private boolean widthTooNarrow;
    private boolean visible;
    private int selectedTab;

    /** {@code tabs}: the tab icons; {@code recipes}: the outputs the book lists. */
    public RecipeBookComponent(T menu, List<Item> tabs, List<Item> recipes) {
        this.tabs = tabs;
        this.recipes = recipes;
    }

    public void init(int width, int height, Minecraft minecraft, boolean widthTooNarrow) {
        this.width = width;
        this.height = height;
        this.widthTooNarrow = widthTooNarrow;
        this.xOffset = widthTooNarrow ? 0 : 86;
    }

    public boolean isVisible() {
        return visible;
    }

    public void toggleVisibility() {
        visible = !visible;
    }

    /** The container's leftPos: pushed right of the book when it shows and there is room. */
    public int updateScreenPosition(int width, int imageWidth) {
        return visible && !widthTooNarrow ? 177 + (width - imageWidth - 200) / 2 : (width - imageWidth) / 2;
    }

    protected int getXOrigin() {
        return (width - IMAGE_WIDTH) / 2 - xOffset;
    }

    protected int getYOrigin() {
        return (height - IMAGE_HEIGHT) / 2;
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        int x = getXOrigin(), y = getYOrigin();
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, 1f, 1f, IMAGE_WIDTH, IMAGE_HEIGHT, 256, 256);
        for (int i = 0; i < tabs.size(); i++) {
            int ty = y + 3 + i * 27;
            g.blitSprite(RenderPipelines.GUI_TEXTURED, i == selectedTab ? TAB_SELECTED : TAB, x - 30, ty, 35, 27);
            g.item(new ItemStack(tabs.get(i)), x - 30 + 9, ty + 5);
        }
        g.blitSprite(RenderPipelines.GUI_TEXTURED, SEARCH, x + 25, y + 13, 81, 14);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, FILTER, x + 110, y + 12, 26, 16);
        for (int i = 0; i < recipes.size() && i < 20; i++) {
            int sx = x + 11 + 25 * (i % 5), sy = y + 31 + 25 * (i / 5);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, sx, sy, 25, 25);
            g.item(new ItemStack(recipes.get(i)), sx + 4, sy + 4);
        }
    }

    /** A click inside the open book is the book's (a tab click selects that tab). */
    public boolean mouseClicked(double mouseX, double mouseY) {
        if (!visible) return false;
        int x = getXOrigin(), y = getYOrigin();
        for (int i = 0; i < tabs.size(); i++) {
            int ty = y + 3 + i * 27;
            if (mouseX >= x - 30 && mouseX < x + 5 && mouseY >= ty && mouseY < ty + 27) {
                selectedTab = i;
                return true;
            }
        }
        return mouseX >= x && mouseX < x + IMAGE_WIDTH && mouseY >= y && mouseY < y + IMAGE_HEIGHT;
    }
}
