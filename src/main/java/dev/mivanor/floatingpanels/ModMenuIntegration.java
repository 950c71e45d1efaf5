package dev.mivanor.floatingpanels;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * ModMenu hookup: opens the settings screen from the mod list.
 */
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // ModMenu passes the parent screen as the constructor's single argument.
        return SettingsScreen::new;
    }
}
