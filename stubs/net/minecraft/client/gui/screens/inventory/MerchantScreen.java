// Stand-in for Minecraft's MerchantScreen (the game is not available here): a 276-wide image with
// the trade list on the left (one button per offer, up to seven), the payment and output slots, the
// experience bar and the inventory on the right.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final Identifier TEXTURE = containerTexture("villager");
    private static final Identifier XP_BACKGROUND = sprite("experience_bar_background");
    private static final Identifier SCROLLER = sprite("scroller");
    private static final Identifier TRADE_ARROW = sprite("trade_arrow");
    private static final int SHOWN = 7;

    public MerchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 276;
        inventoryLabelX = 107;
    }

    private static Identifier sprite(String name) {
        return Identifier.withDefaultNamespace("container/villager/" + name);
    }

    @Override
    protected void init() {
        super.init();
        // There are seven buttons at most and no scrolling, whereas the game scrolls longer lists.
        for (int i = 0; i < SHOWN && i < menu.getOffers().size(); i++)
            addRenderableWidget(new TradeOfferButton(leftPos + 5, topPos + 18 + 20 * i, i));
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0f, 0f, imageWidth, imageHeight, 512, 256);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER, leftPos + 94, topPos + 18, 6, 27);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, XP_BACKGROUND, leftPos + 136, topPos + 16, 102, 5);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // The level is always appended here; the game adds it only for levels 1 to 5 when the
        // trader shows a progress bar.
        Component t = title.copy().append(" - ").append(Component.translatable("merchant.level." + menu.getTraderLevel()));
        g.text(font, t, 49 + imageWidth / 2 - font.width(t) / 2, 6, LABEL_COLOR, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL_COLOR, false);
        g.text(font, Component.translatable("merchant.trades"), 5 + (88 - font.width(Component.translatable("merchant.trades"))) / 2,
                6, LABEL_COLOR, false);
    }

    /** One offer: its costs, an arrow, its result. */
    class TradeOfferButton extends Button {
        final int index;

        TradeOfferButton(int x, int y, int index) {
            // Pressing does nothing here; in the game it selects that trade and tells the server.
            super(x, y, 88, 20, Component.empty(), b -> {
            });
            this.index = index;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            extractDefaultSprite(g);
            MerchantOffer o = menu.getOffers().get(index);
            item(g, o.getCostA(), getX() + 5);
            item(g, o.getCostB(), getX() + 35);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, TRADE_ARROW, getX() + 55, getY() + 5, 10, 9);
            item(g, o.getResult(), getX() + 68);
        }

        private void item(GuiGraphicsExtractor g, ItemStack s, int x) {
            g.item(s, x, getY() + 2);
            g.itemDecorations(font, s, x, getY() + 2);
        }
    }
}
