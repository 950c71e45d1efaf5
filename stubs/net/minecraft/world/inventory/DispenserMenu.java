// Stand-in for Minecraft's DispenserMenu (the game is not available here): a 3x3 grid in the middle.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class DispenserMenu extends AbstractContainerMenu {
    public DispenserMenu(int containerId, Inventory inventory, Container container) {
        super(containerId);
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) addSlot(new Slot(container, c + r * 3, 62 + c * 18, 17 + r * 18));
        addStandardInventorySlots(inventory, 8, 84);
    }
}
