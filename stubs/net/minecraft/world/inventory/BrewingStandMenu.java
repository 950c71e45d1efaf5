// Stand-in for Minecraft's BrewingStandMenu (the game is not available here): three bottles, the
// ingredient, the fuel, and the brewing time left.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final ContainerData data;

    public BrewingStandMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(containerId);
        this.data = data;
        int[][] bottles = {{56, 51}, {79, 58}, {102, 51}};
        for (int i = 0; i < 3; i++) {
            addSlot(new Slot(container, i, bottles[i][0], bottles[i][1]) {
                @Override
                public boolean mayPlace(ItemStack s) { return s.is(Items.POTION) || s.is(Items.GLASS_BOTTLE); }

                @Override
                public int getMaxStackSize() { return 1; }
            });
        }
        addSlot(new Slot(container, 3, 79, 17));
        addSlot(new Slot(container, 4, 17, 17) {
            @Override
            public boolean mayPlace(ItemStack s) { return s.is(Items.BLAZE_POWDER); }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    public int getBrewingTicks() {
        return data.get(0);
    }

    public int getFuel() {
        return data.get(1);
    }
}
