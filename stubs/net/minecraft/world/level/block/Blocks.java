// Stand-in for Minecraft's Blocks (the game is not available here): the blocks of the stand-in
// world, each with the menu it opens.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CrafterMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    private static final List<Block> ALL = new ArrayList<>();

    public static final Block AIR = add(new Block("air", MapColor.NONE, 0, false));
    public static final Block STONE = add(new Block("stone", MapColor.STONE));
    public static final Block DIRT = add(new Block("dirt", MapColor.DIRT));
    public static final Block GRASS_BLOCK = add(new Block("grass_block", MapColor.GRASS));
    public static final Block OAK_PLANKS = add(new Block("oak_planks", MapColor.WOOD));
    public static final Block TORCH = add(new Block("torch", MapColor.NONE, 14, false));
    public static final Block CHEST = add(new Block("chest", MapColor.WOOD).withBlockEntity((pos, state) ->
            new BaseContainerBlockEntity(pos, state, 27, "container.chest", ChestMenu::threeRows)));
    public static final Block COPPER_CHEST = add(new CopperChestBlock("copper_chest", WeatheringCopper.WeatherState.UNAFFECTED));
    public static final Block EXPOSED_COPPER_CHEST = add(new CopperChestBlock("exposed_copper_chest", WeatheringCopper.WeatherState.EXPOSED));
    public static final Block WEATHERED_COPPER_CHEST = add(new CopperChestBlock("weathered_copper_chest", WeatheringCopper.WeatherState.WEATHERED));
    public static final Block OXIDIZED_COPPER_CHEST = add(new CopperChestBlock("oxidized_copper_chest", WeatheringCopper.WeatherState.OXIDIZED));
    public static final Block ENDER_CHEST = add(new EnderChestBlock());
    public static final Block SHULKER_BOX = add(new ShulkerBoxBlock("shulker_box", null));
    public static final Block RED_SHULKER_BOX = add(new ShulkerBoxBlock("red_shulker_box", DyeColor.RED));
    public static final Block CRAFTING_TABLE = add(new Block("crafting_table", MapColor.WOOD)
            .withMenu("container.crafting", (id, inv, p) -> new CraftingMenu(id, inv)));
    public static final Block FURNACE = add(new Block("furnace", MapColor.STONE).withBlockEntity(FurnaceBlockEntity::new));
    public static final Block ANVIL = add(new Block("anvil", MapColor.METAL)
            .withMenu("container.repair", (id, inv, p) -> new AnvilMenu(id, inv)));
    public static final Block ENCHANTING_TABLE = add(new Block("enchanting_table", MapColor.COLOR_RED, 7, true)
            .withMenu("container.enchant", (id, inv, p) -> new EnchantmentMenu(id, inv)));
    public static final Block BREWING_STAND = add(new Block("brewing_stand", MapColor.METAL, 1, true)
            .withBlockEntity(BrewingStandBlockEntity::new));
    public static final Block HOPPER = add(new Block("hopper", MapColor.STONE).withBlockEntity((pos, state) ->
            new BaseContainerBlockEntity(pos, state, 5, "container.hopper", HopperMenu::new)));
    public static final Block DISPENSER = add(new Block("dispenser", MapColor.STONE).withBlockEntity((pos, state) ->
            new BaseContainerBlockEntity(pos, state, 9, "container.dispenser", DispenserMenu::new)));
    public static final Block CRAFTER = add(new Block("crafter", MapColor.STONE).withBlockEntity((pos, state) ->
            new BaseContainerBlockEntity(pos, state, 9, "container.crafter", CrafterMenu::new)));
    public static final Block SMITHING_TABLE = add(new Block("smithing_table", MapColor.WOOD)
            .withMenu("container.upgrade", (id, inv, p) -> new SmithingMenu(id, inv)));
    public static final Block CARTOGRAPHY_TABLE = add(new Block("cartography_table", MapColor.WOOD)
            .withMenu("container.cartography_table", (id, inv, p) -> new CartographyTableMenu(id, inv)));

    private Blocks() {
    }

    private static Block add(Block b) {
        ALL.add(b);
        return b;
    }

    public static List<Block> all() {
        return List.copyOf(ALL);
    }

    /** The block with this id ("chest" or "minecraft:chest"), or null. */
    public static Block byId(String id) {
        String path = id.startsWith("minecraft:") ? id.substring(10) : id;
        for (Block b : ALL) if (b.getId().equals(path)) return b;
        return null;
    }
}
