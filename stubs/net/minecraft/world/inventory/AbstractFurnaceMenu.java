// Stand-in for Minecraft's AbstractFurnaceMenu (the game is not available here): input, fuel and
// output slots, and the burn/cook progress the furnace reports.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    private final ContainerData data;

    protected AbstractFurnaceMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(containerId);
        this.data = data;
        addSlot(new Slot(container, 0, 56, 17));
        addSlot(new Slot(container, 1, 56, 53));
        addSlot(new FurnaceResultSlot(inventory.player, container, 2, 116, 35));
        addStandardInventorySlots(inventory, 8, 84);
    }

    public boolean isLit() {
        return data.get(0) > 0;
    }

    /** Fuel left of the current item, 0..1. */
    public float getLitProgress() {
        int total = data.get(1) == 0 ? 200 : data.get(1);
        return Math.max(0f, Math.min(1f, data.get(0) / (float) total));
    }

    /** Cooking progress of the current item, 0..1. */
    public float getBurnProgress() {
        int p = data.get(2), total = data.get(3);
        return total != 0 && p != 0 ? Math.max(0f, Math.min(1f, p / (float) total)) : 0f;
    }
}
