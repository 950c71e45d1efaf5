// Stand-in for Minecraft's CartographyTableMenu (the game is not available here): a map and paper
// (zoom out) or a blank map (copy) give the output map.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CartographyTableMenu extends AbstractContainerMenu {
    private final SimpleContainer container = new SimpleContainer(2);
    private final ResultContainer resultContainer = new ResultContainer();

    public CartographyTableMenu(int containerId, Inventory inventory) {
        super(containerId);
        addSlot(new Slot(container, 0, 15, 15));
        addSlot(new Slot(container, 1, 15, 52));
        addSlot(new ResultSlot(inventory.player, container, resultContainer, 0, 145, 39));
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container c) {
        ItemStack map = container.getItem(0), add = container.getItem(1), out = ItemStack.EMPTY;
        if (map.is(Items.FILLED_MAP) && add.is(Items.PAPER)) out = map.copyWithCount(1);
        else if (map.is(Items.FILLED_MAP) && add.is(Items.MAP)) out = map.copyWithCount(2);
        resultContainer.setItem(0, out);
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, container);
    }
}
