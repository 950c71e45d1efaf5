// Stand-in for Minecraft's EnchantmentMenu (the game is not available here): the item and lapis
// slots and three enchantment options (levels 1-3, costing that much lapis).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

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
        addSlot(new Slot(enchantSlots, 1, 35, 47) {
            @Override
            public boolean mayPlace(ItemStack s) { return s.is(Items.LAPIS_LAZULI); }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        ItemStack item = enchantSlots.getItem(0);
        boolean ok = !item.isEmpty() && item.getItem().isEnchantable() && !item.isEnchanted();
        costs[0] = ok ? 1 : 0;
        costs[1] = ok ? 4 : 0;
        costs[2] = ok ? 8 : 0;
    }

    public int getGoldCount() {
        ItemStack s = enchantSlots.getItem(1);
        return s.isEmpty() ? 0 : s.getCount();
    }

    /** Option {@code id} (0-2): enchants the item at level id+1 for id+1 lapis. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id > 2 || costs[id] <= 0) return false;
        ItemStack lapis = enchantSlots.getItem(1);
        boolean free = player.hasInfiniteMaterials();
        if (!free && lapis.getCount() < id + 1) return false;
        enchantSlots.getItem(0).setEnchantLevel(id + 1);
        if (!free) {
            lapis.shrink(id + 1);
            if (lapis.isEmpty()) enchantSlots.setItem(1, ItemStack.EMPTY);
        }
        slotsChanged(enchantSlots);
        return true;
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, enchantSlots);
    }
}
