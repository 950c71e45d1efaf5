// Stand-in for Minecraft's Block (the game is not available here): a block kind with a map colour
// and (for the stand-in world) the menu or block entity it comes with.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    private final String id;
    private final MapColor mapColor;
    private final BlockState defaultState;
    private Component menuTitle;
    private MenuConstructor menu;
    private Supplier<BlockEntity> blockEntity;

    public Block(String id, MapColor mapColor) {
        this.id = id;
        this.mapColor = mapColor;
        this.defaultState = new BlockState(this);
    }

    /** A block that opens a menu without keeping any items (crafting table, anvil...). */
    public Block withMenu(String titleKey, MenuConstructor menu) {
        this.menuTitle = Component.translatable(titleKey);
        this.menu = menu;
        return this;
    }

    /** A block whose block entity holds its items and opens its menu (chest, furnace...). */
    public Block withBlockEntity(Supplier<BlockEntity> factory) {
        this.blockEntity = factory;
        return this;
    }

    public String getId() { return id; }
    public MapColor defaultMapColor() { return mapColor; }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return menu == null ? null : new SimpleMenuProvider(menu, menuTitle);
    }

    public BlockEntity newBlockEntity() {
        return blockEntity == null ? null : blockEntity.get();
    }

    /** Right-click with an empty hand: opens the block's menu (on the server side). */
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        MenuProvider p = state.getMenuProvider(level, pos);
        if (p == null && level.getBlockEntity(pos) instanceof MenuProvider be) p = be;
        if (p == null) return InteractionResult.PASS;
        if (!level.isClientSide()) player.openMenu(p);
        return InteractionResult.SUCCESS;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
