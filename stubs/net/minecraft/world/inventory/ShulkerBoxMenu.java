// Stand-in for Minecraft's ShulkerBoxMenu (the game is not available here): three rows of nine.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ShulkerBoxMenu extends AbstractContainerMenu {
    public ShulkerBoxMenu(int containerId, Inventory inventory, Container container) {
        super(containerId);
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        addStandardInventorySlots(inventory, 8, 84);
    }
}
