// Stand-in for Minecraft's CrafterScreen (the game is not available here): the crafter's 3x3 grid and the output it would craft.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CrafterMenu;

public class CrafterScreen extends AbstractContainerScreen<CrafterMenu> {
    public CrafterScreen(CrafterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        blitImage(g, containerTexture("crafter"));
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("container/crafter/unpowered_redstone"),
                leftPos + 97, topPos + 35, 16, 16);
    }
}
