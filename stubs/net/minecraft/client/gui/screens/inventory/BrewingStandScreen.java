// Stand-in for Minecraft's BrewingStandScreen (the game is not available here): the brewing stand's
// screen, a type the mod tells screens apart by (nothing in the stand-in world opens one).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.BrewingStandMenu;

public class BrewingStandScreen extends AbstractContainerScreen<BrewingStandMenu> {
    public BrewingStandScreen(BrewingStandMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        blitImage(g, containerTexture("brewing_stand"));
    }
}
