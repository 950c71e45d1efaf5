// Stand-in for Fabric API's KeyMappingHelper (Fabric API is not available here): adds a mod's key
// mapping to the game's list of key mappings.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (REGISTERED.contains(mapping)) throw new IllegalArgumentException("already registered: " + mapping.getName());
        REGISTERED.add(mapping);
        return mapping;
    }

    /** The mappings registered so far, in order (read by the stand-in game). */
    public static List<KeyMapping> registered() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
