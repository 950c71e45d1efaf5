// Stand-in host (not part of the game): which screen the client shows for a menu the server opened
// (the game keeps such a table by menu type); every screen gets the menu, the player's inventory
// and the title.
package standin.game;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CrafterScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.DispenserScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CrafterMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.SmithingMenu;

final class MenuScreens {
    private MenuScreens() {
    }

    /** The screen for `menu`, or null when the client has none for it. */
    static Screen create(Minecraft mc, AbstractContainerMenu menu, Component title) {
        Inventory inv = mc.player.getInventory();
        if (menu instanceof ChestMenu m) return new ContainerScreen(m, inv, title);
        if (menu instanceof ShulkerBoxMenu m) return new ShulkerBoxScreen(m, inv, title);
        if (menu instanceof CraftingMenu m) return new CraftingScreen(m, inv, title);
        if (menu instanceof FurnaceMenu m) return new FurnaceScreen(m, inv, title);
        if (menu instanceof AnvilMenu m) return new AnvilScreen(m, inv, title);
        if (menu instanceof EnchantmentMenu m) return new EnchantmentScreen(m, inv, title);
        if (menu instanceof MerchantMenu m) return new MerchantScreen(m, inv, title);
        if (menu instanceof BrewingStandMenu m) return new BrewingStandScreen(m, inv, title);
        if (menu instanceof HopperMenu m) return new HopperScreen(m, inv, title);
        if (menu instanceof DispenserMenu m) return new DispenserScreen(m, inv, title);
        if (menu instanceof CrafterMenu m) return new CrafterScreen(m, inv, title);
        if (menu instanceof SmithingMenu m) return new SmithingScreen(m, inv, title);
        if (menu instanceof CartographyTableMenu m) return new CartographyTableScreen(m, inv, title);
        return null;
    }
}
