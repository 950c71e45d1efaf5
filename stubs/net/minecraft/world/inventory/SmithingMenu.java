// Stand-in for Minecraft's SmithingMenu (the game is not available here): template, base and
// addition make the upgraded item (the netherite upgrade).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SmithingMenu extends AbstractContainerMenu {
    private final SimpleContainer inputSlots = new SimpleContainer(3);
    private final ResultContainer resultSlots = new ResultContainer();

    public SmithingMenu(int containerId, Inventory inventory) {
        super(containerId);
        addSlot(new Slot(inputSlots, 0, 8, 48));
        addSlot(new Slot(inputSlots, 1, 26, 48));
        addSlot(new Slot(inputSlots, 2, 44, 48));
        addSlot(new ResultSlot(inventory.player, inputSlots, resultSlots, 0, 98, 48));
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        ItemStack out = ItemStack.EMPTY;
        if (inputSlots.getItem(0).is(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE) && inputSlots.getItem(1).is(Items.DIAMOND_SWORD)
                && inputSlots.getItem(2).is(Items.NETHERITE_INGOT)) {
            ItemStack base = inputSlots.getItem(1);
            out = new ItemStack(Items.NETHERITE_SWORD);
            out.setCustomName(base.getCustomName());
            out.setEnchantLevel(base.getEnchantLevel());
        }
        resultSlots.setItem(0, out);
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, inputSlots);
    }
}
