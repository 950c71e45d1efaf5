// Stand-in for Minecraft's ItemStack (the game is not available here): an item, a count and an
// optional custom name.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/**
 * Holds an item, a count and a custom name. An empty stack reads as air with count 0, and copying
 * an empty stack gives EMPTY.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private String customName;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.customName = customName;
        return s;
    }

    public ItemStack copyWithCount(int n) {
        ItemStack s = copy();
        s.setCount(n);
        return s.isEmpty() ? EMPTY : s;
    }

    /** Takes up to n items off this stack into a new one. */
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack out = copyWithCount(k);
        shrink(k);
        return out;
    }

    public Component getHoverName() {
        return customName != null ? Component.literal(customName) : item.getName();
    }

    public void setCustomName(String name) {
        if (this != EMPTY) customName = name == null || name.isBlank() ? null : name;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Only the custom name is compared here, whereas the game compares all of a stack's data
        // components.
        return isSameItem(a, b) && java.util.Objects.equals(a.customName, b.customName);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (customName != null ? " \"" + customName + "\"" : "");
    }
}
