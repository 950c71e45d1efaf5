// Stand-in for Minecraft's Registries (the game is not available here): the registry keys the
// stand-in's holders are keyed under.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class Registries {
    public static final ResourceKey<Registry<MobEffect>> MOB_EFFECT =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("mob_effect"));
    public static final ResourceKey<Registry<WorldPreset>> WORLD_PRESET =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/world_preset"));

    private Registries() {
    }
}
