// Stand-in for Minecraft's AnvilMenu (the game is not available here): renames an item and joins
// two of the same item; the cost is the experience levels the result asks for.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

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
            public boolean mayPickup(Player p) { return cost > 0 && (p.hasInfiniteMaterials() || cost < 40); }

            @Override
            public void onTake(Player p, ItemStack taken) {
                boolean joined = !inputSlots.getItem(1).isEmpty();
                inputSlots.setItem(0, ItemStack.EMPTY);
                if (joined) inputSlots.removeItem(1, 1);
                cost = 0;
                super.onTake(p, taken);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        ItemStack left = inputSlots.getItem(0), right = inputSlots.getItem(1);
        cost = 0;
        if (left.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack out = left.copy();
        if (!right.isEmpty()) {
            if (!ItemStack.isSameItem(left, right) || left.getMaxStackSize() != 1) {
                resultSlots.setItem(0, ItemStack.EMPTY);
                return;
            }
            int a = left.getEnchantLevel(), b = right.getEnchantLevel();
            out.setEnchantLevel(a == b && a > 0 ? a + 1 : Math.max(a, b));
            cost += 2 + a + b;
        }
        if (itemName != null && !itemName.equals(left.getCustomName() == null ? "" : left.getCustomName())) {
            out.setCustomName(itemName);
            cost += 1;
        }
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
