// Stand-in for Fabric Loader's Version (the loader is not available here): a mod's version string.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
