/*
 * Unit tests that drive Config save and load against a temporary properties file. They check that
 * only changed values are written, that an older version is migrated, and that an unparseable file
 * is set aside.
 */
package dev.mivanor.floatingpanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.io.Reader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path dir;
    private final FloatingPanels fp = FloatingPanels.INSTANCE;

    @BeforeEach
    void freshSettings() {
        // Points the config directory at this test's temporary directory. Settings.resetAll then
        // returns the shared singleton to defaults, so no test sees another test's changes.
        System.setProperty("standin.configDir", dir.toString());
        Settings.resetAll(fp);
    }

    private Properties saved() throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve("floatingpanels.properties"))) {
            p.load(r);
        }
        return p;
    }

    @Test
    void savesOnlyChangedValuesAndReadsThemBack() throws Exception {
        fp.enabled = false;
        Config.save();
        Properties p = saved();
        // Two entries are written: the version stamp and the one changed value. Values left at
        // their defaults are not saved.
        assertEquals(2, p.size());
        assertEquals("15", p.getProperty("configVersion"));
        assertEquals("false", p.getProperty("enabled"));
        fp.enabled = true;
        // Setting enabled back to true first proves that load reads false from disk rather than
        // leaving the field as it was.
        Config.load();
        assertFalse(fp.enabled);
    }

    @Test
    void migratesAnOlderFile() throws Exception {
        Files.writeString(dir.resolve("floatingpanels.properties"),
                "configVersion=5\nscale=0.8\nspYawTilt=12\nspatialTurn=0.9\n");
        Config.load();
        // Before version 6 scale grew by 1.25; before 8 spatialTurn was dropped; spYawTilt walks
        // 12 -> 5 -> 2 -> 8 -> 16 -> 14 -> 16.
        assertEquals(1.0f, fp.baseScale, 1e-4f);
        assertEquals(0.12f, fp.spatialTurn, 1e-4f);
        assertEquals(16f, fp.spYawTilt, 1e-4f);
        // Loading a migrated file writes it back at the current version.
        assertEquals("15", saved().getProperty("configVersion"));
    }

    @Test
    void keepsAnUnreadableFileAsBroken() throws Exception {
        Files.writeString(dir.resolve("floatingpanels.properties"), "enabled=false\nbad=\\u12\n");
        Config.load();
        // Nothing from the bad file is applied, not even its valid enabled=false line. The file is
        // kept byte for byte under a .broken suffix.
        assertTrue(fp.enabled);
        assertEquals("enabled=false\nbad=\\u12\n", Files.readString(dir.resolve("floatingpanels.properties.broken")));
        // A fresh file is written in its place, holding only one entry.
        assertEquals(1, saved().size());
    }
}
