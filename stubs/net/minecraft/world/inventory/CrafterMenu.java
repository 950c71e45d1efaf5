// Stand-in for Minecraft's CrafterMenu (the game is not available here): a 3x3 grid and the output
// it would craft (shown, not taken).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CrafterMenu extends AbstractContainerMenu {
    private final Container container;
    private final ResultContainer resultContainer = new ResultContainer();

    public CrafterMenu(int containerId, Inventory inventory, Container container) {
        super(containerId);
        this.container = container;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) addSlot(new Slot(container, c + r * 3, 26 + c * 18, 17 + r * 18));
        addStandardInventorySlots(inventory, 8, 84);
        addSlot(new Slot(resultContainer, 0, 134, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }

            @Override
            public boolean mayPickup(Player player) { return false; }
        });
        slotsChanged(container);
    }

    @Override
    public void slotsChanged(Container c) {
        resultContainer.setItem(0, CraftingMenu.craft(container));
    }
}
