// Stand-in for Minecraft's Slot (the game is not available here): one stack of a container shown
// at x,y in a menu; index is its place in the menu, getContainerSlot() its place in the container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() { return slot; }
    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }

    public void set(ItemStack stack) {
        container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public ItemStack remove(int count) {
        return container.removeItem(slot, count);
    }

    public boolean mayPlace(ItemStack stack) { return true; }
    public boolean mayPickup(Player player) { return true; }
    public boolean isActive() { return true; }

    /** Whether a partial take is allowed; output slots give their whole stack or nothing. */
    protected boolean allowPartialTake() { return true; }

    public int getMaxStackSize() { return container.getMaxStackSize(); }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public void onTake(Player player, ItemStack taken) {
        setChanged();
    }

    /** Takes up to {@code count} items, no more than {@code room}; empty if this slot does not allow it. */
    public ItemStack safeTake(int count, int room, Player player) {
        ItemStack s = getItem();
        int n = Math.min(count, room);
        if (s.isEmpty() || n <= 0 || !mayPickup(player) || (!allowPartialTake() && n < s.getCount())) return ItemStack.EMPTY;
        ItemStack taken = remove(n);
        if (getItem().isEmpty()) set(ItemStack.EMPTY);
        onTake(player, taken);
        return taken;
    }

    /** Puts up to {@code count} of {@code stack} here; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack cur = getItem();
        if (!cur.isEmpty() && !ItemStack.isSameItemSameComponents(cur, stack)) return stack;
        int n = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - cur.getCount());
        if (n <= 0) return stack;
        if (cur.isEmpty()) set(stack.split(n));
        else {
            cur.grow(n);
            stack.shrink(n);
            setChanged();
        }
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    @Override
    public String toString() {
        return "Slot[" + index + " " + container.getClass().getSimpleName() + "#" + slot + " @" + x + "," + y + "]";
    }
}
