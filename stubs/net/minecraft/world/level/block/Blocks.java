// Stand-in for Minecraft's Blocks (the game is not available here): the blocks of the stand-in
// world, each with the menu it opens.
package net.minecraft.world.level.block;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.material.MapColor;

/**
 * Holds only nine blocks, unlike Minecraft's Blocks, which has every block of the game; chest,
 * crafting table, furnace, anvil and enchanting table are plain Block objects with a menu or block
 * entity attached, not their own block classes.
 */
public final class Blocks {
    public static final Block AIR = new Block("air", MapColor.NONE);
    public static final Block GRASS_BLOCK = new Block("grass_block", MapColor.GRASS);
    public static final Block CHEST = new Block("chest", MapColor.WOOD).withBlockEntity(() ->
            new BaseContainerBlockEntity(27, "container.chest", ChestMenu::threeRows));
    public static final Block ENDER_CHEST = new EnderChestBlock();
    public static final Block SHULKER_BOX = new ShulkerBoxBlock("shulker_box", null);
    public static final Block CRAFTING_TABLE = new Block("crafting_table", MapColor.WOOD)
            .withMenu("container.crafting", (id, inv, p) -> new CraftingMenu(id, inv));
    public static final Block FURNACE = new Block("furnace", MapColor.STONE).withBlockEntity(FurnaceBlockEntity::new);
    public static final Block ANVIL = new Block("anvil", MapColor.METAL)
            .withMenu("container.repair", (id, inv, p) -> new AnvilMenu(id, inv));
    public static final Block ENCHANTING_TABLE = new Block("enchanting_table", MapColor.COLOR_RED)
            .withMenu("container.enchant", (id, inv, p) -> new EnchantmentMenu(id, inv));

    private Blocks() {
    }
}
