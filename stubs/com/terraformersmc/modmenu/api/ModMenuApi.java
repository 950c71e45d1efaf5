// Stand-in for ModMenu's ModMenuApi (ModMenu is not available here): the `modmenu` entrypoint type.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory of the mod's config screen; null when the mod has none. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return null;
    }
}
