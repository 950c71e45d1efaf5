package dev.mivanor.floatingpanels;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persists settings to {@code config/floatingpanels.properties}.
 *
 * Versioning: an extra {@code configVersion} key records which settings schema the file
 * was written with, so older files can be converted on load. A non-empty file without it
 * is treated as version 1.
 *
 * Resilience: if the file is unreadable we keep a copy as {@code .broken} and continue
 * from an empty property set, which is then saved again.
 */
public final class Config {

    /** Settings schema version this build writes. Older files are converted by {@link LegacyConfig}. */
    static final int VERSION = 15;

    private Config() {
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("floatingpanels.properties");
    }

    public static void load() {
        Path file = file();
        Properties p = new Properties();
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                p.load(r);
            } catch (Exception e) {
                // The copy sits beside the live file, e.g. floatingpanels.properties.broken.
                Path bak = file.resolveSibling(file.getFileName() + ".broken");
                FloatingPanelsClient.LOG.warn("Floatory: could not read {}, using defaults (copy kept as {})", file,
                        bak.getFileName(), e);
                try {
                    // REPLACE_EXISTING means only the most recent unreadable file is kept.
                    Files.copy(file, bak, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                    // The copy is best effort; loading goes on either way.
                }
                // Drops whatever was read before the failure, so no half-loaded values are
                // applied.
                p = new Properties();
            }
        }
        apply(FloatingPanels.INSTANCE, p);
        // Saving right after loading creates a missing file and rewrites a converted older file at
        // VERSION, so conversion runs once.
        save();
    }

    /**
     * Resolves the schema version to convert older files, then reads every setting by
     * name via the {@link Settings} registry.
     */
    static void apply(FloatingPanels fp, Properties p) {
        // An empty set counts as the current version; otherwise a missing key means version 1.
        int version = Math.round(Settings.parseFloat(p.getProperty("configVersion"),
                p.isEmpty() ? VERSION : 1));
        // Conversion before readAll works on raw keys, so renamed keys are found under their
        // current names.
        if (version < VERSION) LegacyConfig.beforeRead(p, version);

        Settings.readAll(fp, p);

        // Runs after readAll, so it can adjust values that have already been applied.
        if (version < VERSION) LegacyConfig.afterRead(fp, version);
    }

    /**
     * Builds the on-disk representation: only values that differ from the defaults, plus
     * the schema version.
     */
    static Properties toProperties(FloatingPanels fp) {
        Properties p = new Properties();
        // Always written, even when no setting differs from the defaults, so apply reads the
        // version directly.
        p.setProperty("configVersion", String.valueOf(VERSION));
        Settings.writeChanged(fp, p);
        return p;
    }

    /** Renders {@link #toProperties} as properties file text. */
    static String serialize(FloatingPanels fp) {
        StringWriter w = new StringWriter();
        try {
            toProperties(fp).store(w, "Floatory (only values changed from the defaults are listed)");
        } catch (IOException e) {
            throw new IllegalStateException(e); // a StringWriter does not throw
        }
        return w.toString();
    }

    /** Inverse of {@link #serialize}: key=value text back to a {@link Properties}. */
    static Properties parse(String text) {
        Properties p = new Properties();
        try {
            p.load(new StringReader(text));
        } catch (IOException e) {
            throw new IllegalStateException(e); // a StringReader does not throw
        }
        return p;
    }

    /** Writes to a temp file first and moves it into place, so a crash mid-write cannot
     *  truncate the live config. */
    public static void save() {
        Path file = file();
        // The temp file is in the same directory, so the move stays on one filesystem.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            try (Writer w = Files.newBufferedWriter(tmp)) {
                w.write(serialize(FloatingPanels.INSTANCE));
            }
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // Falls back to a plain replacing move where an atomic one is refused.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // A failed save is only logged; the settings in memory stay as they are.
            FloatingPanelsClient.LOG.warn("Floatory: could not save config", e);
        }
    }
}
