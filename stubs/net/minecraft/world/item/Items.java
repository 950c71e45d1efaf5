// Stand-in for Minecraft's Items (the game is not available here): the items the stand-in world
// and its creative tabs use, in creative order.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each item is added to ALL in declaration order as its field is initialised; block and item
 * differ only in the description-id prefix, and all leaves out AIR, which comes first.
 */
public final class Items {
    /**
     * This has to stay above the item fields, because each of their initialisers adds to it.
     */
    private static final List<Item> ALL = new ArrayList<>();

    public static final Item AIR = block("air", 64);
    public static final Item GRASS_BLOCK = block("grass_block", 64);
    public static final Item OAK_PLANKS = block("oak_planks", 64);
    public static final Item BLUE_WOOL = block("blue_wool", 64);
    public static final Item CRAFTING_TABLE = block("crafting_table", 64);
    public static final Item FURNACE = block("furnace", 64);
    public static final Item CHEST = block("chest", 64);
    public static final Item ANVIL = block("anvil", 64);
    public static final Item ENCHANTING_TABLE = block("enchanting_table", 64);
    public static final Item TORCH = block("torch", 64);
    public static final Item REDSTONE = item("redstone", 64);
    public static final Item COAL = item("coal", 64);
    public static final Item RAW_IRON = item("raw_iron", 64);
    public static final Item IRON_INGOT = item("iron_ingot", 64);
    public static final Item EMERALD = item("emerald", 64);
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", 64);
    public static final Item PAPER = item("paper", 64);
    public static final Item BOOK = item("book", 64);
    public static final Item BREAD = item("bread", 64);
    public static final Item APPLE = item("apple", 64);
    public static final Item IRON_PICKAXE = item("iron_pickaxe", 1);
    public static final Item DIAMOND_SWORD = item("diamond_sword", 1);
    public static final Item VILLAGER_SPAWN_EGG = item("villager_spawn_egg", 64);

    private Items() {
    }

    private static Item block(String id, int max) {
        Item i = new Item(id, max, true);
        ALL.add(i);
        return i;
    }

    private static Item item(String id, int max) {
        Item i = new Item(id, max, false);
        ALL.add(i);
        return i;
    }

    /** Every item above except air, in declaration order. */
    public static List<Item> all() {
        return Collections.unmodifiableList(ALL.subList(1, ALL.size()));
    }
}
