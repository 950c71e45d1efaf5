// Stand-in for Fabric Loader's ModMetadata (the loader is not available here): a mod's version.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}
