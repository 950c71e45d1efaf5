// Stand-in for Minecraft's MobEffects (the game is not available here): the status effects the
// stand-in knows.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MobEffects {
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision");

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String id) {
        return Holder.reference(ResourceKey.create(Registries.MOB_EFFECT, Identifier.withDefaultNamespace(id)),
                new MobEffect(id));
    }
}
