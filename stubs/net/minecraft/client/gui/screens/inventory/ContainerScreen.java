// Stand-in for Minecraft's ContainerScreen (the game is not available here): chests and other
// rows-of-nine containers; the image is 114 + rows * 18 high.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    private static final Identifier TEXTURE = containerTexture("generic_54");
    private final int containerRows;

    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        containerRows = menu.getRowCount();
        imageHeight = 114 + containerRows * 18;
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        // the rows, then the inventory part of the texture below them
        int top = containerRows * 18 + 17;
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0f, 0f, imageWidth, top, 256, 256);
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos + top, 0f, 126f, imageWidth, 96, 256, 256);
    }
}
