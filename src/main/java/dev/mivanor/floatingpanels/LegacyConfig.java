package dev.mivanor.floatingpanels;

import java.util.Properties;

/**
 * Legacy-config migration, isolated from the menus. Each upgrade nudges a
 * setting a player may have left at its previous default to the new default.
 * Gated by the saved config version so edits made after an upgrade survive; a
 * value only counts as an old default when near() matches it.
 * Split across two passes: {@link #beforeRead} rewrites the raw properties,
 * {@link #afterRead} adjusts the already-read values.
 */
final class LegacyConfig {
    private LegacyConfig() {}

    /** Raw-property pass, run before the properties are interpreted. Settings whose meaning changed drop their saved line so they revert to their default; scale and anchorWidth from before version 6 are scaled up by 1.25. */
    static void beforeRead(Properties p, int version) {
        // Only saved styles that round to 2 or more are dropped; lower values are kept.
        if (version < 15 && Math.round(Settings.parseFloat(p.getProperty("spStyle"), 0f)) >= 2) p.remove("spStyle");
        if (version < 8) p.remove("spatialTurn");
        // Example: a saved scale of 0.8 becomes 1.0. This runs only for saves older than version
        // 6, so a value is never grown twice.
        if (version < 6) { grow(p, "scale"); grow(p, "anchorWidth"); }
        if (version < 5) p.remove("theme");
        // Saves from version 3 onward stop here. Older saves always lose tiltAmount, and saves
        // below version 2 also lose tilt and parallax.
        if (version >= 3) return;
        if (version < 2) { p.remove("tilt"); p.remove("parallax"); }
        p.remove("tiltAmount");
    }

    /** Post-read pass: moves settings still at an older default to the next default, one version step after another, so a save from any older version walks the whole chain up to the current defaults. */
    static void afterRead(FloatingPanels fp, int version) {
        // Every block below tests the saved version, not the current value, so each block that
        // applies runs in turn.
        if (version < 7 && near(fp.baseTilt, -2.5f)) fp.baseTilt = -1.0f;
        if (version < 9) {
            if (near(fp.spYawTilt, 12f)) fp.spYawTilt = 5f;
            if (near(fp.spPitchTilt, 3f)) fp.spPitchTilt = 1f;
            if (near(fp.spMenuX, 0.1f)) fp.spMenuX = 0.2f;
            if (near(fp.spatialTurn, 0.5f)) fp.spatialTurn = 0.25f;
        }
        if (version < 10) {
            if (near(fp.spYawTilt, 5f)) fp.spYawTilt = 2f;
            if (near(fp.spPitchTilt, 1f)) fp.spPitchTilt = 0f;
            if (near(fp.spMenuX, 0.2f)) fp.spMenuX = 0.3f;
            if (near(fp.spatialTurn, 0.25f)) fp.spatialTurn = 0.12f;
        }
        if (version < 11) {
            if (near(fp.spYawTilt, 2f)) fp.spYawTilt = 8f;
            if (near(fp.spPitchTilt, 0f)) fp.spPitchTilt = 4f;
        }
        // Order matters because spYawTilt hops between blocks. Example: a version 8 save at 12
        // goes to 5, 2, 8, 16, 14 and ends at 16.
        if (version < 12 && near(fp.spYawTilt, 8f)) fp.spYawTilt = 16f;
        if (version < 13 && near(fp.spYawTilt, 16f)) fp.spYawTilt = 14f;
        if (version < 15) {
            if (near(fp.spYawTilt, 14f) || near(fp.spYawTilt, 7f)) fp.spYawTilt = 16f;
            if (near(fp.spPitchTilt, 4f)) fp.spPitchTilt = -2f;
            if (near(fp.spMenuX, 0.30f)) fp.spMenuX = 0.22f;
            if (near(fp.spParallax, 0.80f)) fp.spParallax = 0.9f;
            if (near(fp.spPlayerX, -0.55f)) fp.spPlayerX = -0.4f;
            if (near(fp.spCamDist, 2.2f)) fp.spCamDist = 2.0f;
            if (near(fp.spCamPitch, 8f)) fp.spCamPitch = 7f;
        }
    }

    private static void grow(Properties p, String key) {
        String s = p.getProperty(key);
        if (s == null) return;
        float v = Settings.parseFloat(s, Float.NaN);
        // A value that doesn't parse to a finite number is left as saved.
        if (Float.isFinite(v)) p.setProperty(key, String.valueOf(v * 1.25f));
    }

    /**
     * Absolute tolerance, so a float saved as 0.295 still counts as 0.30.
     */
    private static boolean near(float a, float b) { return Math.abs(a - b) < 0.01f; }
}
