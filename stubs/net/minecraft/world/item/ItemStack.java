// Stand-in for Minecraft's ItemStack (the game is not available here): an item, a count, an
// optional custom name and an enchantment level.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private String customName;
    private int enchantLevel;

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

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.customName = customName;
        s.enchantLevel = enchantLevel;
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

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        if (this != EMPTY) customName = name == null || name.isBlank() ? null : name;
    }

    public int getEnchantLevel() {
        return enchantLevel;
    }

    public void setEnchantLevel(int level) {
        if (this != EMPTY) enchantLevel = level;
    }

    public boolean isEnchanted() {
        return enchantLevel > 0;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && a.enchantLevel == b.enchantLevel
                && java.util.Objects.equals(a.customName, b.customName);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (customName != null ? " \"" + customName + "\"" : "")
                + (enchantLevel > 0 ? " enchanted " + enchantLevel : "");
    }
}
