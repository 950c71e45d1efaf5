// Stand-in for Minecraft's AbstractFurnaceScreen (the game is not available here): a furnace's
// texture with its flame (lit_progress) and arrow (burn_progress) sprites, and its recipe book.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.Items;

/**
 * Draws the furnace texture, a flame sized by lit progress while lit, and an arrow sized by burn
 * progress.
 */
public abstract class AbstractFurnaceScreen<T extends AbstractFurnaceMenu> extends AbstractRecipeBookScreen<T> {
    private final Identifier texture, litProgressSprite, burnProgressSprite;

    public AbstractFurnaceScreen(T menu, Inventory inventory, Component title, Identifier texture,
                                 Identifier litProgressSprite, Identifier burnProgressSprite) {
        super(menu, new RecipeBookComponent<>(menu, List.of(Items.PAPER, Items.IRON_INGOT),
                List.of(Items.IRON_INGOT)), inventory, title);
        this.texture = texture;
        this.litProgressSprite = litProgressSprite;
        this.burnProgressSprite = burnProgressSprite;
    }

    @Override
    protected int recipeButtonX() { return leftPos + 20; }

    @Override
    protected int recipeButtonY() { return height / 2 - 49; }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        blitImage(g, texture);
        if (menu.isLit()) {
            int h = (int) Math.ceil(menu.getLitProgress() * 13f) + 1;
            // Squeezes the whole sprite into height h; Minecraft crops it instead.
            g.blitSprite(RenderPipelines.GUI_TEXTURED, litProgressSprite, leftPos + 56, topPos + 36 + 14 - h, 14, h);
        }
        int w = (int) Math.ceil(menu.getBurnProgress() * 24f);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, burnProgressSprite, leftPos + 79, topPos + 34, w, 16);
    }
}
