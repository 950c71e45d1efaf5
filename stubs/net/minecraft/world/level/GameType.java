// Stand-in for Minecraft's GameType (the game is not available here): the game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }

    public static GameType byName(String name) {
        for (GameType t : values()) if (t.getName().equals(name)) return t;
        return null;
    }
}
