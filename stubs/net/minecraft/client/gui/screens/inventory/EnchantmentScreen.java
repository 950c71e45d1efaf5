// Stand-in for Minecraft's EnchantmentScreen (the game is not available here): the item and lapis
// slots and three enchantment options (slot sprites, level icons, text in the two label colours).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;

public class EnchantmentScreen extends AbstractContainerScreen<EnchantmentMenu> {
    private static final Identifier SLOT = sprite("enchantment_slot");
    private static final Identifier SLOT_DISABLED = sprite("enchantment_slot_disabled");
    private static final Identifier SLOT_HIGHLIGHTED = sprite("enchantment_slot_highlighted");
    /**
     * These fixed phrases are the options' text in this stub; the game draws random words in the
     * enchanting-table alphabet, seeded by the menu.
     */
    private static final String[] WORDS = {"klaatu berata", "nikto fhtagn", "vendi vici"};
    private static final int TEXT = 0xFF685E4A, TEXT_DISABLED = 0xFF342F25;

    public EnchantmentScreen(EnchantmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    private static Identifier sprite(String name) {
        return Identifier.withDefaultNamespace("container/enchanting_table/" + name);
    }

    /**
     * Unlike the game, this check ignores the player's level and creative mode.
     */
    private boolean available(int i) {
        return menu.costs[i] > 0 && menu.getGoldCount() >= i + 1;
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        blitImage(g, containerTexture("enchanting_table"));
        for (int i = 0; i < 3; i++) {
            int x = leftPos + 60, y = topPos + 14 + 19 * i;
            if (menu.costs[i] == 0) {
                g.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_DISABLED, x, y, 108, 19);
                continue;
            }
            boolean ok = available(i);
            boolean hover = mouseX >= x && mouseX < x + 108 && mouseY >= y && mouseY < y + 19;
            g.blitSprite(RenderPipelines.GUI_TEXTURED, !ok ? SLOT_DISABLED : hover ? SLOT_HIGHLIGHTED : SLOT, x, y, 108, 19);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("level_" + (i + 1) + (ok ? "" : "_disabled")), x + 1, y + 1, 16, 16);
            g.text(font, WORDS[i], x + 20, y + 2, ok ? TEXT : TEXT_DISABLED, false);
            String cost = String.valueOf(menu.costs[i]);
            g.text(font, cost, x + 106 - font.width(cost), y + 9, ok ? 0xFF80FF20 : 0xFF407F10, true);
        }
    }
}
