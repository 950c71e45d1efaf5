// Stand-in for Minecraft's CartographyTableScreen (the game is not available here): the table's
// texture and, when a map is in, its preview in the middle.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CartographyTableMenu;

public class CartographyTableScreen extends AbstractContainerScreen<CartographyTableMenu> {
    private static final Identifier MAP = Identifier.withDefaultNamespace("container/cartography_table/map");

    public CartographyTableScreen(CartographyTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        blitImage(g, containerTexture("cartography_table"));
        if (menu.getSlot(0).hasItem()) g.blitSprite(RenderPipelines.GUI_TEXTURED, MAP, leftPos + 67, topPos + 13, 66, 66);
    }
}
