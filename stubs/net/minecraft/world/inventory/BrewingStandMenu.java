// Stand-in for Minecraft's BrewingStandMenu (the game is not available here): the brewing time left
// (nothing in the stand-in world opens one).
package net.minecraft.world.inventory;

public abstract class BrewingStandMenu extends AbstractContainerMenu {
    public BrewingStandMenu(int containerId) {
        super(containerId);
    }

    public abstract int getBrewingTicks();
}
