// Stand-in for Minecraft's HopperMenu (the game is not available here): one row of five; the image
// is 133 high.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class HopperMenu extends AbstractContainerMenu {
    public HopperMenu(int containerId, Inventory inventory, Container container) {
        super(containerId);
        for (int i = 0; i < 5; i++) addSlot(new Slot(container, i, 44 + i * 18, 20));
        addStandardInventorySlots(inventory, 8, 51);
    }
}
