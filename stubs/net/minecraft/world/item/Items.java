// Stand-in for Minecraft's Items (the game is not available here): the items the stand-in world
// uses, in creative order.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Items {
    private static final List<Item> ALL = new ArrayList<>();

    public static final Item AIR = block("air", 64);
    public static final Item STONE = block("stone", 64);
    public static final Item COBBLESTONE = block("cobblestone", 64);
    public static final Item DIRT = block("dirt", 64);
    public static final Item GRASS_BLOCK = block("grass_block", 64);
    public static final Item SAND = block("sand", 64);
    public static final Item OAK_LOG = block("oak_log", 64);
    public static final Item OAK_PLANKS = block("oak_planks", 64);
    public static final Item GLASS = block("glass", 64);
    public static final Item WHITE_WOOL = block("white_wool", 64);
    public static final Item RED_WOOL = block("red_wool", 64);
    public static final Item BLUE_WOOL = block("blue_wool", 64);
    public static final Item CRAFTING_TABLE = block("crafting_table", 64);
    public static final Item FURNACE = block("furnace", 64);
    public static final Item CHEST = block("chest", 64);
    public static final Item ANVIL = block("anvil", 64);
    public static final Item ENCHANTING_TABLE = block("enchanting_table", 64);
    public static final Item TORCH = block("torch", 64);
    public static final Item HOPPER = block("hopper", 64);
    public static final Item DISPENSER = block("dispenser", 64);
    public static final Item REDSTONE = item("redstone", 64);
    public static final Item STICK = item("stick", 64);
    public static final Item COAL = item("coal", 64);
    public static final Item RAW_IRON = item("raw_iron", 64);
    public static final Item IRON_INGOT = item("iron_ingot", 64);
    public static final Item GOLD_INGOT = item("gold_ingot", 64);
    public static final Item DIAMOND = item("diamond", 64);
    public static final Item EMERALD = item("emerald", 64);
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", 64);
    public static final Item NETHERITE_INGOT = item("netherite_ingot", 64);
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = item("netherite_upgrade_smithing_template", 64);
    public static final Item PAPER = item("paper", 64);
    public static final Item BOOK = item("book", 64);
    public static final Item MAP = item("map", 64);
    public static final Item FILLED_MAP = item("filled_map", 64);
    public static final Item WHEAT = item("wheat", 64);
    public static final Item BREAD = item("bread", 64);
    public static final Item APPLE = item("apple", 64);
    public static final Item GLASS_BOTTLE = item("glass_bottle", 64);
    public static final Item POTION = item("potion", 1);
    public static final Item NETHER_WART = item("nether_wart", 64);
    public static final Item BLAZE_POWDER = item("blaze_powder", 64);
    public static final Item IRON_PICKAXE = item("iron_pickaxe", 1);
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", 1);
    public static final Item DIAMOND_SWORD = item("diamond_sword", 1);
    public static final Item NETHERITE_SWORD = item("netherite_sword", 1);
    public static final Item IRON_HELMET = item("iron_helmet", 1);
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate", 1);
    public static final Item SHIELD = item("shield", 1);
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
