// Stand-in for Minecraft's AnvilMenu (the game is not available here): renames the item in the first
// slot; the cost is the experience levels the result asks for (one for a new name).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Renames only the item in the first slot and ignores the second, unlike Minecraft, where the
 * second slot repairs or combines. Taking the result neither checks nor spends the player's
 * experience levels, which Minecraft's anvil does.
 */
public class AnvilMenu extends AbstractContainerMenu {
    private final SimpleContainer inputSlots = new SimpleContainer(2);
    private final ResultContainer resultSlots = new ResultContainer();
    private String itemName;
    private int cost;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(containerId);
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack s) { return false; }

            @Override
            protected boolean allowPartialTake() { return false; }

            @Override
            public boolean mayPickup(Player p) { return cost > 0; }

            @Override
            public void onTake(Player p, ItemStack taken) {
                inputSlots.setItem(0, ItemStack.EMPTY);
                cost = 0;
                super.onTake(p, taken);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        ItemStack left = inputSlots.getItem(0);
        cost = !left.isEmpty() && itemName != null && !itemName.equals(left.getHoverName().getString()) ? 1 : 0;
        ItemStack out = left.copy();
        out.setCustomName(itemName);
        resultSlots.setItem(0, cost > 0 ? out : ItemStack.EMPTY);
    }

    /** The name typed into the anvil's text field. */
    public boolean setItemName(String name) {
        itemName = name;
        slotsChanged(inputSlots);
        return true;
    }

    public int getCost() {
        return cost;
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, inputSlots);
    }
}
