// Stand-in for Minecraft's CraftingScreen (the game is not available here): the crafting table's 3x3
// grid with its recipe book.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class CraftingScreen extends AbstractRecipeBookScreen<CraftingMenu> {
    /** The crafting recipe book's tab icons and the outputs it lists (the inventory's book too). */
    static final List<Item> BOOK_TABS = List.of(Items.PAPER, Items.OAK_PLANKS, Items.IRON_PICKAXE, Items.BREAD);
    static final List<Item> BOOK_RECIPES = List.of(Items.TORCH, Items.DIAMOND_SWORD, Items.IRON_PICKAXE, Items.BREAD);

    public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) {
        super(menu, new RecipeBookComponent<>(menu, BOOK_TABS, BOOK_RECIPES), inventory, title);
        titleLabelX = 29;
    }

    @Override
    protected int recipeButtonX() { return leftPos + 5; }

    @Override
    protected int recipeButtonY() { return height / 2 - 49; }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        blitImage(g, containerTexture("crafting_table"));
    }
}
