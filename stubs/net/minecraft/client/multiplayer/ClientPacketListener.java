// Stand-in for Minecraft's ClientPacketListener (the game is not available here): the client's
// connection; there is no network here, it only answers what the connection knows.
package net.minecraft.client.multiplayer;

import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    private final FeatureFlagSet enabledFeatures;

    public ClientPacketListener(FeatureFlagSet enabledFeatures) {
        this.enabledFeatures = enabledFeatures;
    }

    /** The feature flags the server enabled (decides which creative items show). */
    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }
}
