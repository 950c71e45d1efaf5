// Stand-in for Minecraft's CreativeModeTabs (the game is not available here): the creative tabs in
// their display order.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab.Row;
import net.minecraft.world.item.CreativeModeTab.Type;

/**
 * Builds thirteen fixed tabs: seven in the top row and six in the bottom row, where the inventory
 * tab sits at column 6 and leaves column 5 empty. allTabs gives them in declaration order, and
 * getDefaultTab gives the building-blocks tab.
 */
public final class CreativeModeTabs {
    public static final CreativeModeTab BUILDING_BLOCKS = tab(Row.TOP, 0, Type.CATEGORY, "buildingBlocks", Items.OAK_PLANKS,
            Items.OAK_PLANKS);
    public static final CreativeModeTab COLORED_BLOCKS = tab(Row.TOP, 1, Type.CATEGORY, "coloredBlocks", Items.BLUE_WOOL,
            Items.BLUE_WOOL);
    public static final CreativeModeTab NATURAL_BLOCKS = tab(Row.TOP, 2, Type.CATEGORY, "natural", Items.GRASS_BLOCK,
            Items.GRASS_BLOCK);
    public static final CreativeModeTab FUNCTIONAL_BLOCKS = tab(Row.TOP, 3, Type.CATEGORY, "functional", Items.CRAFTING_TABLE,
            Items.CRAFTING_TABLE, Items.FURNACE, Items.CHEST, Items.ANVIL, Items.ENCHANTING_TABLE, Items.TORCH);
    public static final CreativeModeTab REDSTONE_BLOCKS = tab(Row.TOP, 4, Type.CATEGORY, "redstone", Items.REDSTONE,
            Items.REDSTONE);
    public static final CreativeModeTab HOTBAR = tab(Row.TOP, 5, Type.HOTBAR, "hotbar", Items.BOOK);
    /**
     * Search reads Items.all on every getDisplayItems call, while every other tab keeps the fixed
     * list it was given through tab.
     */
    public static final CreativeModeTab SEARCH = new CreativeModeTab(Row.TOP, 6, Type.SEARCH,
            Component.translatable("itemGroup.search"), Items.PAPER, Items::all);
    public static final CreativeModeTab TOOLS_AND_UTILITIES = tab(Row.BOTTOM, 0, Type.CATEGORY, "tools", Items.IRON_PICKAXE,
            Items.IRON_PICKAXE);
    public static final CreativeModeTab COMBAT = tab(Row.BOTTOM, 1, Type.CATEGORY, "combat", Items.DIAMOND_SWORD,
            Items.DIAMOND_SWORD);
    public static final CreativeModeTab FOOD_AND_DRINKS = tab(Row.BOTTOM, 2, Type.CATEGORY, "foodAndDrink", Items.APPLE,
            Items.APPLE, Items.BREAD);
    public static final CreativeModeTab INGREDIENTS = tab(Row.BOTTOM, 3, Type.CATEGORY, "ingredients", Items.IRON_INGOT,
            Items.COAL, Items.RAW_IRON, Items.IRON_INGOT, Items.EMERALD, Items.LAPIS_LAZULI, Items.PAPER, Items.BOOK);
    public static final CreativeModeTab SPAWN_EGGS = tab(Row.BOTTOM, 4, Type.CATEGORY, "spawnEggs", Items.VILLAGER_SPAWN_EGG,
            Items.VILLAGER_SPAWN_EGG);
    public static final CreativeModeTab INVENTORY = tab(Row.BOTTOM, 6, Type.INVENTORY, "inventory", Items.CHEST);

    private static final List<CreativeModeTab> ALL = List.of(BUILDING_BLOCKS, COLORED_BLOCKS, NATURAL_BLOCKS,
            FUNCTIONAL_BLOCKS, REDSTONE_BLOCKS, HOTBAR, SEARCH, TOOLS_AND_UTILITIES, COMBAT, FOOD_AND_DRINKS,
            INGREDIENTS, SPAWN_EGGS, INVENTORY);

    private CreativeModeTabs() {
    }

    private static CreativeModeTab tab(Row row, int column, Type type, String name, Item icon, Item... items) {
        List<Item> list = List.of(items);
        return new CreativeModeTab(row, column, type, Component.translatable("itemGroup." + name), icon, () -> list);
    }

    public static List<CreativeModeTab> allTabs() {
        return ALL;
    }

    public static CreativeModeTab getDefaultTab() {
        return BUILDING_BLOCKS;
    }
}
