// Stand-in for Minecraft's BlockEntity (the game is not available here): the extra state a block
// keeps at its position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockPos worldPosition;
    private final BlockState blockState;
    protected Level level;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public Level getLevel() { return level; }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** One world tick; block entities that work (furnaces, brewing stands) override it. */
    public void tick() {
    }
}
