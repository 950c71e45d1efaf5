// Stand-in for Minecraft's ResultContainer (the game is not available here): the one-stack
// container a menu's output slot shows.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultContainer implements Container {
    private ItemStack item = ItemStack.EMPTY;

    @Override
    public int getContainerSize() { return 1; }

    @Override
    public ItemStack getItem(int slot) { return item; }

    @Override
    public void setItem(int slot, ItemStack stack) { item = stack; }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack out = item;
        item = ItemStack.EMPTY;
        return out;
    }
}
