// Stand-in for Minecraft's InventoryScreen (the game is not available here): the player's own
// menu (2x2 crafting, armour, inventory, offhand) with its recipe book; only the "Crafting" title
// is drawn, above the grid. A player with infinite materials is sent to the creative inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractRecipeBookScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, new RecipeBookComponent<>(player.inventoryMenu, CraftingScreen.BOOK_TABS,
                CraftingScreen.BOOK_RECIPES), player.getInventory(), Component.translatable("container.crafting"));
        titleLabelX = 97;
        titleLabelY = 8;
    }

    @Override
    protected void init() {
        if (minecraft.player.hasInfiniteMaterials()) {
            minecraft.gui.setScreen(new CreativeModeInventoryScreen(minecraft.player, minecraft.player.connection.enabledFeatures(), false));
        } else {
            super.init();
        }
    }

    @Override
    protected int recipeButtonX() { return leftPos + 104; }

    @Override
    protected int recipeButtonY() { return height / 2 - 22; }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        blitImage(g, containerTexture("inventory"));
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title, titleLabelX, titleLabelY, LABEL_COLOR, false);
    }
}
