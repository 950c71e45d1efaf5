// Stand-in for Minecraft's BrewingStandScreen (the game is not available here): the stand's
// texture with the fuel bar, brewing arrow and bubbles sprites.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.BrewingStandMenu;

public class BrewingStandScreen extends AbstractContainerScreen<BrewingStandMenu> {
    private static final Identifier FUEL = Identifier.withDefaultNamespace("container/brewing_stand/fuel_length");
    private static final Identifier BREW = Identifier.withDefaultNamespace("container/brewing_stand/brew_progress");
    private static final Identifier BUBBLES = Identifier.withDefaultNamespace("container/brewing_stand/bubbles");

    public BrewingStandScreen(BrewingStandMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        blitImage(g, containerTexture("brewing_stand"));
        int fuel = Math.max(0, Math.min(18, (18 * menu.getFuel() + 19) / 20));
        g.blitSprite(RenderPipelines.GUI_TEXTURED, FUEL, leftPos + 60, topPos + 44, fuel, 4);
        int ticks = menu.getBrewingTicks();
        if (ticks > 0) {
            int h = (int) (28f * (1f - ticks / 400f));
            g.blitSprite(RenderPipelines.GUI_TEXTURED, BREW, leftPos + 97, topPos + 16, 9, h);
            int b = (ticks / 2) % 29;
            g.blitSprite(RenderPipelines.GUI_TEXTURED, BUBBLES, leftPos + 63, topPos + 14 + 29 - b, 12, b);
        }
    }
}
