// Stand-in for Minecraft's BrewingStandScreen (the game is not available here): the brewing stand's
// screen, a type the mod tells screens apart by (nothing in the stand-in world opens one).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.BrewingStandMenu;

public abstract class BrewingStandScreen extends AbstractContainerScreen<BrewingStandMenu> {
    public BrewingStandScreen(BrewingStandMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
