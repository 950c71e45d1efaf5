// Stand-in for the game's menu-to-screen registry (the game is not available here; the game keeps
// it in gui.screens.MenuScreens, keyed by menu type): the screen the client shows for a menu the
// stand-in world opens.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;

public final class MenuScreens {
    private MenuScreens() {
    }

    /** The screen for an opened menu (the player's inventory and title as the server sent them). */
    public static Screen create(AbstractContainerMenu menu, Inventory inventory, Component title) {
        if (menu instanceof ChestMenu m) return new ContainerScreen(m, inventory, title);
        if (menu instanceof ShulkerBoxMenu m) return new ShulkerBoxScreen(m, inventory, title);
        if (menu instanceof CraftingMenu m) return new CraftingScreen(m, inventory, title);
        if (menu instanceof FurnaceMenu m) return new FurnaceScreen(m, inventory, title);
        if (menu instanceof EnchantmentMenu m) return new EnchantmentScreen(m, inventory, title);
        if (menu instanceof AnvilMenu m) return new AnvilScreen(m, inventory, title);
        if (menu instanceof MerchantMenu m) return new MerchantScreen(m, inventory, title);
        throw new IllegalArgumentException("no screen for " + menu.getClass().getSimpleName());
    }
}
