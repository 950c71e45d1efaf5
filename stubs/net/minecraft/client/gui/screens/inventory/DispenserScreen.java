// Stand-in for Minecraft's DispenserScreen (the game is not available here): the dispenser's (and
// dropper's) screen, a type the mod tells screens apart by (nothing in the stand-in world opens
// one).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class DispenserScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public DispenserScreen(AbstractContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
