/*
 * Runs the game in a child process and checks its printed log. The tests cover four things: the
 * key bindings register and act, the settings key opens a single screen, the mod's keys still work
 * over an open chest screen, and the mod list opens settings as their parent.
 */
package dev.mivanor.floatingpanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void theModLoadsAndItsKeysWork() throws Exception {
        // Key 65 is the toggle and turns the mod off. The saved theme and mode are checked after
        // keys 66 and 77 are pressed, with a tick after each key.
        String out = GameRun.run(dir, "key 65", "tick 1", "key 66", "tick 1", "key 77", "tick 1");
        assertTrue(out.contains("keymapping: key.floatingpanels.toggle = A (65)"), out);
        assertTrue(out.contains("keymapping: key.floatingpanels.settings = C (67)"), out);
        assertTrue(out.contains("overlay: Floating Panels: off"), out);
        String saved = Files.readString(dir.resolve("floatingpanels.properties"));
        assertTrue(saved.contains("enabled=false"), saved);
        assertTrue(saved.contains("theme=CLASSIC_DARK"), saved);
        assertTrue(saved.contains("mode=SPATIAL"), saved);
    }

    @Test
    void theSettingsKeyOpensOneSettingsScreen() {
        String out = GameRun.run(dir, "key 67", "tick 1", "key 67", "tick 1");
        // With split(..., -1), n occurrences give n + 1 parts. A count of 1 means the second press
        // did not open a second screen.
        assertEquals(1, out.split("screen: opened SettingsScreen", -1).length - 1, out);
    }

    @Test
    void usingTheChestOpensItsScreenWhereTheModsKeysStillWork() {
        // Using the chest at -3 64 2 opens a ContainerScreen. The toggle's overlay and the
        // settings screen must follow in exactly that order while the chest is open.
        String out = GameRun.run(dir, "use -3 64 2", "tick 1", "key 65", "key 67", "tick 1");
        assertTrue(out.matches("(?s).*screen: opened ContainerScreen\\noverlay: Floating Panels: off\\n"
                + "screen: opened SettingsScreen.*"), out);
    }

    @Test
    void theModListOpensTheSettingsWithItAsParent() {
        // Key 256 (Escape) closes the settings and returns to the mod list, which shows the mod
        // list was passed as the parent.
        String out = GameRun.run(dir, "modmenu", "tick 1", "key 256", "tick 1");
        assertTrue(out.matches("(?s).*screen: opened ModListScreen.*screen: opened SettingsScreen.*screen: opened ModListScreen.*"), out);
    }
}
