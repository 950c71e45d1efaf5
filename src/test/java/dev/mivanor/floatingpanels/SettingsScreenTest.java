package dev.mivanor.floatingpanels;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings screen in the stand-in game (GUI 427x240). Positions are those the frame summary
 * shows once the list has faded in (`tick 6 50`: 0.3 s of real time): tabs Floating (300,35),
 * Behavior (300,50), Profiles (280,67); Done (360,220); the first list row at y 86 (99 under a
 * section header). Scrolled to its end, the Profiles list shows Minimal (y 97), Max (115), Export
 * (168) and Import (186).
 */
class SettingsScreenTest {
    @TempDir
    Path dir;

    private String saved() throws Exception {
        return Files.readString(dir.resolve("floatingpanels.properties"));
    }

    @Test
    void aSliderAndAToggleChangedInTheScreenAreSavedByDone() throws Exception {
        GameRun.run(dir, "key 67", "tick 1", "click 300 35", "tick 6 50",
                "press 230 107", "mouse 300 107", "release 300 107", // drag Face camera to 50%
                "click 300 50", "tick 6 50", "click 300 94", // Behavior: Floating panels off
                "click 360 220", "tick 1");
        String saved = saved();
        assertTrue(saved.contains("curve=0.5"), saved);
        assertTrue(saved.contains("enabled=false"), saved);
    }

    @Test
    void ctrlTabCyclesTheTabsForwardAndCtrlShiftTabBack() throws Exception {
        String[] f = GameRun.frames(dir, "", List.of(), "key 67", "tick 1", "key 258 2", "tick 6 50", "frame",
                "key 258 3", "key 258 3", "tick 6 50", "frame");
        assertTrue(f[1].matches("(?s).*text \"Floating\" \\S+ 48x9 #ffffffff.*"), f[1]); // Look -> Floating
        assertTrue(f[2].matches("(?s).*text \"Keys\" \\S+ 24x9 #ffffffff.*"), f[2]); // back past Look to Keys
    }

    @Test
    void importingTheExportedCodeRestoresAChangedSetting() throws Exception {
        String out = GameRun.run(dir, "key 67", "tick 1", "click 280 67", "tick 6 50",
                "click 300 125", "scroll 300 150 -5", "tick 10 50", // Minimal: glow 0.2
                "click 300 176", "click 300 123", "click 300 194", // export, Max (glow 1.2), import
                "click 360 220", "tick 1");
        assertTrue(out.contains("clipboard: FP1:"), out);
        String saved = saved();
        assertTrue(saved.contains("glow=0.2"), saved);
        assertFalse(saved.contains("hoverLift=10"), saved);
    }

    @Test
    void importingTextThatIsNoShareCodeFailsAndChangesNothing() throws Exception {
        String out = GameRun.run(dir, "key 67", "tick 1", "click 280 67", "tick 6 50",
                "click 300 125", "scroll 300 150 -5", "tick 10 50", "clipboard FP1:%%%",
                "click 300 194", "tick 1", "frame", "click 360 220", "tick 1");
        assertTrue(out.contains("Import from Clipboard — invalid code"), out);
        assertTrue(saved().contains("glow=0.2"), saved());
    }

    @Test
    void inACreativeWorldTheSettingsStayOpenWithTheInventoryPreview() throws Exception {
        Path bridge = Files.createDirectory(dir.resolve("bridge"));
        Files.writeString(bridge.resolve("cmd.txt"), "newworld\ncreatenow\n");
        String out = GameRun.run(dir, List.of("-Dfloatingpanels.devbridge=" + bridge),
                "tick 1", "key 69", "key 256", "key 67", "tick 6 50", "frame", "click 360 220", "tick 1");
        // E sends a creative player on to the creative inventory; the settings' preview stays.
        assertTrue(out.contains("screen: opened InventoryScreen\nscreen: opened CreativeModeInventoryScreen\n"), out);
        String settings = out.substring(out.indexOf("screen: opened SettingsScreen"));
        assertFalse(settings.contains("CreativeModeInventoryScreen"), settings);
        assertTrue(settings.contains(": screen SettingsScreen, window"), settings);
        assertTrue(settings.contains("text \"container.crafting\""), settings);
        assertTrue(settings.contains("\nscreen: closed\ngame: stopped"), settings);
    }
}
