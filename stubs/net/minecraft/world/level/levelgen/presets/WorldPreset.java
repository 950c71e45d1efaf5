// Stand-in for Minecraft's WorldPreset (the game is not available here): a world type by name.
package net.minecraft.world.level.levelgen.presets;

public class WorldPreset {
    private final String name;

    public WorldPreset(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
