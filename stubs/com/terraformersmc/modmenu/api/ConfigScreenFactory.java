// Stand-in for ModMenu's ConfigScreenFactory (ModMenu is not available here): makes a mod's config
// screen with the mod list as its parent.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
