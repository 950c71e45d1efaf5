// Stand-in for Minecraft's BrewingStandMenu (the game is not available here): the brewing time left,
// as the stand reports it through its data (nothing in the stand-in world opens one).
package net.minecraft.world.inventory;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final ContainerData data;

    public BrewingStandMenu(int containerId, ContainerData data) {
        super(containerId);
        this.data = data;
    }

    public int getBrewingTicks() {
        return data.get(0);
    }
}
