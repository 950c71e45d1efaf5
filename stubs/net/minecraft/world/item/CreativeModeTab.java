// Stand-in for Minecraft's CreativeModeTab (the game is not available here): one tab of the
// creative inventory, its place in the tab rows and its items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Row row;
    private final int column;
    private final Type type;
    private final Component displayName;
    private final Item icon;
    private final Supplier<List<Item>> items;

    public CreativeModeTab(Row row, int column, Type type, Component displayName, Item icon,
                           Supplier<List<Item>> items) {
        this.row = row;
        this.column = column;
        this.type = type;
        this.displayName = displayName;
        this.icon = icon;
        this.items = items;
    }

    public Row row() { return row; }
    public int column() { return column; }
    public Type getType() { return type; }
    public Component getDisplayName() { return displayName; }
    public ItemStack getIconItem() { return new ItemStack(icon); }

    /** The survival-inventory tab draws its own slots where a title would go. */
    public boolean showTitle() {
        return type != Type.INVENTORY;
    }

    public boolean canScroll() {
        return type == Type.CATEGORY || type == Type.SEARCH;
    }

    /** The two tabs at the right end of each row. */
    public boolean isAlignedRight() {
        return type != Type.CATEGORY;
    }

    public Collection<ItemStack> getDisplayItems() {
        List<ItemStack> out = new ArrayList<>();
        for (Item i : items.get()) out.add(new ItemStack(i));
        return out;
    }

    public enum Row { TOP, BOTTOM }

    public enum Type { CATEGORY, INVENTORY, HOTBAR, SEARCH }
}
