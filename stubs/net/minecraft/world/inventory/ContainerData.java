// Stand-in for Minecraft's ContainerData (the game is not available here): a few ints a menu shows
// (furnace burn time, brewing time...).
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);
}
