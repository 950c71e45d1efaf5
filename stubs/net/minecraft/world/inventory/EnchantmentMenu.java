// Stand-in for Minecraft's EnchantmentMenu (the game is not available here): the item and lapis
// slots and the experience level each of the three enchantment options asks for.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class EnchantmentMenu extends AbstractContainerMenu {
    private final SimpleContainer enchantSlots = new SimpleContainer(2);
    /** The experience level each option asks for; 0 where there is no option. */
    public final int[] costs = new int[3];

    public EnchantmentMenu(int containerId, Inventory inventory) {
        super(containerId);
        addSlot(new Slot(enchantSlots, 0, 15, 47) {
            @Override
            public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(enchantSlots, 1, 35, 47));
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        boolean ok = !enchantSlots.getItem(0).isEmpty();
        costs[0] = ok ? 1 : 0;
        costs[1] = ok ? 4 : 0;
        costs[2] = ok ? 8 : 0;
    }

    public int getGoldCount() {
        return enchantSlots.getItem(1).getCount();
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, enchantSlots);
    }
}
