// Stand-in for Minecraft's SmithingScreen (the game is not available here): the smithing table's
// screen, a type the mod tells screens apart by (nothing in the stand-in world opens one).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class SmithingScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public SmithingScreen(AbstractContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
