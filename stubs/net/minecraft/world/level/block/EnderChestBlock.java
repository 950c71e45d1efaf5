// Stand-in for Minecraft's EnderChestBlock (the game is not available here): opens the player's own
// ender chest items; its block entity holds none.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * On the server side, opens a three-row chest menu over the player's own ender chest items; it
 * reports success on both sides.
 */
public class EnderChestBlock extends Block {
    public EnderChestBlock() {
        super("ender_chest", MapColor.STONE);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> ChestMenu.threeRows(id, inv, p.getEnderChestInventory()),
                    Component.translatable("container.enderchest")));
        }
        return InteractionResult.SUCCESS;
    }
}
