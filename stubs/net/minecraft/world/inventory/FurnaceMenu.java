// Stand-in for Minecraft's FurnaceMenu (the game is not available here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class FurnaceMenu extends AbstractFurnaceMenu {
    public FurnaceMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(containerId, inventory, container, data);
    }
}
