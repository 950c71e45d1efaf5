// Stand-in for Minecraft's BaseContainerBlockEntity (the game is not available here): a block entity
// that holds items and opens a menu over them (chests, shulker boxes, the furnace).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    /** Builds the block's menu over its items. */
    public interface MenuFactory {
        AbstractContainerMenu create(int containerId, Inventory inventory, Container container);
    }

    private final NonNullList<ItemStack> items;
    private final Component name;
    private final MenuFactory menu;

    public BaseContainerBlockEntity(int size, String titleKey, MenuFactory menu) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
        this.name = Component.translatable(titleKey);
        this.menu = menu;
    }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public Component getDisplayName() { return name; }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return menu.create(containerId, inventory, this);
    }
}
