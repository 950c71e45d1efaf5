// Stand-in for Minecraft's Hud (the game is not available here): extracts the in-game HUD (hotbar
// with items, the bars above it, the crosshair) into a GuiGraphicsExtractor. The mod's HudMixin
// hooks extractHotbarAndDecorations, extractItemHotbar and extractCrosshair.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class Hud {
    private static final Identifier HOTBAR = Identifier.withDefaultNamespace("hud/hotbar");
    private static final Identifier HOTBAR_SELECTION = Identifier.withDefaultNamespace("hud/hotbar_selection");
    private static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("hud/crosshair");
    private static final Identifier HEART_FULL = Identifier.withDefaultNamespace("hud/heart/full");
    private static final Identifier FOOD_FULL = Identifier.withDefaultNamespace("hud/food_full");
    private static final Identifier XP_BACKGROUND = Identifier.withDefaultNamespace("hud/experience_bar_background");

    private final Minecraft minecraft;
    private boolean hidden;

    /** What the last extraction drew (read by the stand-in game's frame summary). */
    public boolean drewHotbar;
    public boolean drewDecorations;
    public boolean drewCrosshair;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** True while the HUD is switched off (F1 in the game). */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Forgets what the last extraction drew (a frame without the HUD). */
    public void clearDrawn() {
        drewHotbar = false;
        drewDecorations = false;
        drewCrosshair = false;
    }

    public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        clearDrawn();
        if (hidden || minecraft.player == null) return;
        extractCrosshair(g, deltaTracker);
        extractHotbarAndDecorations(g, deltaTracker);
    }

    private void extractHotbarAndDecorations(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        extractItemHotbar(g, deltaTracker);
        // The bars above the hotbar: experience, hearts and food.
        int cx = g.guiWidth() / 2;
        int bottom = g.guiHeight();
        g.blitSprite(RenderPipelines.GUI_TEXTURED, XP_BACKGROUND, cx - 91, bottom - 29, 182, 5);
        for (int i = 0; i < 10; i++) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, HEART_FULL, cx - 91 + i * 8, bottom - 39, 9, 9);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, FOOD_FULL, cx + 82 - i * 8, bottom - 39, 9, 9);
        }
        drewDecorations = true;
    }

    private void extractItemHotbar(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        LocalPlayer player = minecraft.player;
        Inventory inv = player.getInventory();
        int cx = g.guiWidth() / 2;
        int y = g.guiHeight() - 22;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR, cx - 91, y, 182, 22);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION, cx - 92 + inv.getSelectedSlot() * 20, y - 1, 24, 23);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            int x = cx - 88 + i * 20;
            g.item(player, stack, x, y + 3, i + 1);
            g.itemDecorations(minecraft.font, stack, x, y + 3);
        }
        drewHotbar = true;
    }

    private void extractCrosshair(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, CROSSHAIR, (g.guiWidth() - 15) / 2, (g.guiHeight() - 15) / 2, 15, 15);
        drewCrosshair = true;
    }
}
