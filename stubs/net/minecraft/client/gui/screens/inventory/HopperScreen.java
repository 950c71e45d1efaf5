// Stand-in for Minecraft's HopperScreen (the game is not available here): the hopper's five slots;
// the image is 133 high.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.HopperMenu;

public class HopperScreen extends AbstractContainerScreen<HopperMenu> {
    public HopperScreen(HopperMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageHeight = 133;
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        blitImage(g, containerTexture("hopper"));
    }
}
