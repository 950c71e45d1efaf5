// Stand-in for Minecraft's InteractionResult (the game is not available here): the outcome of using
// a block, item or entity.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new Success();
    InteractionResult CONSUME = new Success();
    InteractionResult FAIL = new Fail();
    InteractionResult PASS = new Pass();

    default boolean consumesAction() {
        return this instanceof Success;
    }

    final class Success implements InteractionResult {
        @Override
        public String toString() { return this == CONSUME ? "CONSUME" : "SUCCESS"; }
    }

    final class Fail implements InteractionResult {
        @Override
        public String toString() { return "FAIL"; }
    }

    final class Pass implements InteractionResult {
        @Override
        public String toString() { return "PASS"; }
    }
}
