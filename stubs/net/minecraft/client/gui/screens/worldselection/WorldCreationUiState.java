// Stand-in for Minecraft's WorldCreationUiState (the game is not available here): the choices made
// on the world creation screen (name, game mode, commands, world type).
package net.minecraft.client.gui.screens.worldselection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

/**
 * Holds the world creation choices; unlike the game's class, it keeps no seed, difficulty or game
 * rules, and its game modes lack hardcore and debug.
 */
public class WorldCreationUiState {
    private String name = "New World";
    private SelectedGameMode gameMode = SelectedGameMode.SURVIVAL;
    private boolean allowCommands;
    private final List<WorldTypeEntry> normalPresets = new ArrayList<>();
    private WorldTypeEntry worldType;

    public WorldCreationUiState() {
        for (Holder<WorldPreset> h : WorldPresets.normalPresets()) normalPresets.add(new WorldTypeEntry(h));
        worldType = normalPresets.get(0);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SelectedGameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(SelectedGameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isAllowCommands() {
        return allowCommands;
    }

    public void setAllowCommands(boolean allowCommands) {
        this.allowCommands = allowCommands;
    }

    public List<WorldTypeEntry> getNormalPresetList() {
        return normalPresets;
    }

    public WorldTypeEntry getWorldType() {
        return worldType;
    }

    public void setWorldType(WorldTypeEntry worldType) {
        this.worldType = worldType;
    }

    public enum SelectedGameMode {
        SURVIVAL,
        CREATIVE
    }

    public record WorldTypeEntry(Holder<WorldPreset> preset) {
    }
}
