// Stand-in for Minecraft's WorldPresets (the game is not available here): the world type keys and
// their holders (for the world creation screen's list).
package net.minecraft.world.level.levelgen.presets;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldPresets {
    public static final ResourceKey<WorldPreset> NORMAL = key("normal");
    public static final ResourceKey<WorldPreset> FLAT = key("flat");

    private static final List<Holder<WorldPreset>> NORMAL_LIST = List.of(holder(NORMAL), holder(FLAT));

    private WorldPresets() {
    }

    private static ResourceKey<WorldPreset> key(String name) {
        return ResourceKey.create(Registries.WORLD_PRESET, Identifier.withDefaultNamespace(name));
    }

    private static Holder<WorldPreset> holder(ResourceKey<WorldPreset> key) {
        return Holder.reference(key, new WorldPreset(key.identifier().getPath()));
    }

    /** The presets the world creation screen offers, in order. */
    public static List<Holder<WorldPreset>> normalPresets() {
        return NORMAL_LIST;
    }
}
