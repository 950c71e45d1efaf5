// Stand-in for Fabric Loader's ClientModInitializer (the loader is not available here):
// the `client` entrypoint type; the stand-in game calls onInitializeClient once at start.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
