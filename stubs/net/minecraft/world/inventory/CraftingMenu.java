// Stand-in for Minecraft's CraftingMenu (the game is not available here): a 3x3 grid and its output
// slot (the stand-in knows no recipes, so the output stays empty).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class CraftingMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(9);
    private final ResultContainer resultSlots = new ResultContainer();

    public CraftingMenu(int containerId, Inventory inventory) {
        super(containerId);
        addSlot(new ResultSlot(inventory.player, craftSlots, resultSlots, 0, 124, 35));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) addSlot(new Slot(craftSlots, c + r * 3, 30 + c * 18, 17 + r * 18));
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, craftSlots);
    }
}
