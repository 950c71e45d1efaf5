// Stand-in for Minecraft's InventoryMenu (the game is not available here): the player's own menu:
// 2x2 crafting and its output (empty: the stand-in knows no recipes), armour, main inventory, hotbar
// and offhand.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(4);
    private final ResultContainer resultSlots = new ResultContainer();

    public InventoryMenu(Inventory inventory, Player owner) {
        super(0);
        addSlot(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 2; c++) addSlot(new Slot(craftSlots, c + r * 2, 98 + c * 18, 18 + r * 18));
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public int getMaxStackSize() { return 1; }
            });
        }
        addStandardInventorySlots(inventory, 8, 84);
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, craftSlots);
    }
}
