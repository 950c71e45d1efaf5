// Stand-in for Minecraft's BlockEntity (the game is not available here): the extra state a block
// keeps at its position.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
    /** One world tick; block entities that work (the furnace) override it. */
    public void tick() {
    }
}
