/*
 * Checks that every translation key built by the mod's enums and key bindings resolves to text. It
 * checks directly through Component and also in a running game's settings screen.
 */
package dev.mivanor.floatingpanels;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LangTest {
    @Test
    void everyKeyTheEnumsBuildHasAnEntry() {
        List<String> keys = new ArrayList<>();
        for (FloatingPanels.Mode m : FloatingPanels.Mode.values()) keys.add(m.key());
        for (Theme t : Theme.selectable()) keys.add(t.key());
        for (ScreenRules.Kind k : ScreenRules.Kind.values()) keys.add(k.key());
        for (ScreenRules.Rule r : ScreenRules.Rule.values()) keys.add(r.key());
        // Each preset needs both a name key and a .desc key.
        for (Settings.Preset p : Settings.Preset.values()) keys.addAll(List.of(p.key(), p.key() + ".desc"));
        // Each of the four key bindings needs a name entry and a .desc entry.
        for (String k : List.of("toggle", "theme", "mode", "settings")) {
            keys.addAll(List.of("key.floatingpanels." + k, "key.floatingpanels." + k + ".desc"));
        }
        // A missing entry translates to its own key, so equality means the entry is absent. The
        // key is also the failure message.
        for (String key : keys) assertNotEquals(key, Component.translatable(key).getString(), key);
    }

    @Test
    void theSettingsScreenShowsNoKeys(@TempDir Path dir) {
        // Key 67 is the settings binding, as StartTest's log shows. Five ticks let the screen
        // build before the frame dump.
        String out = GameRun.run(dir, "key 67", "tick 5", "frame");
        assertTrue(out.contains("text \"Look\""), out);
        // Any drawn text that still begins with a raw key prefix would mean a lookup fell through.
        assertFalse(out.contains("text \"fp."), out);
        assertFalse(out.contains("text \"key.floatingpanels"), out);
    }
}
