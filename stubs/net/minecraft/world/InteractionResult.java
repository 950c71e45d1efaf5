// Stand-in for Minecraft's InteractionResult (the game is not available here): the outcome of using
// a block, item or entity.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new InteractionResult() {
    };
    InteractionResult PASS = new InteractionResult() {
    };
}
