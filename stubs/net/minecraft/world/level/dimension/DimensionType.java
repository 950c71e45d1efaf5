// Stand-in for Minecraft's DimensionType (the game is not available here).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
    public static final DimensionType OVERWORLD = new DimensionType(true);
}
