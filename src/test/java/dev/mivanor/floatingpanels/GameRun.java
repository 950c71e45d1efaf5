package dev.mivanor.floatingpanels;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in game with the mod as the README does (standin.boot.Main, every mixin applied)
 * in a child JVM, feeds it input lines and returns what it printed.
 */
final class GameRun {
    private GameRun() {
    }

    static String run(Path configDir, List<String> jvmArgs, String... lines) {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.configDir=" + configDir));
        cmd.addAll(jvmArgs);
        cmd.addAll(List.of("-cp", cp, "standin.boot.Main"));
        try {
            Path out = Files.createTempFile("game", ".out");
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.toFile()).start();
            try (Writer w = p.outputWriter(StandardCharsets.UTF_8)) {
                for (String line : lines) w.write(line + "\n");
                w.write("quit\n");
            }
            if (!p.waitFor(120, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new AssertionError("the game did not stop:\n" + Files.readString(out));
            }
            return Files.readString(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static String run(Path configDir, String... lines) {
        return run(configDir, List.of(), lines);
    }

    /** Runs the game with the given settings and JVM arguments; returns the printed frames, in order. */
    static String[] frames(Path configDir, String settings, List<String> jvmArgs, String... lines) throws IOException {
        Files.writeString(configDir.resolve("floatingpanels.properties"), "configVersion=15\n" + settings);
        String[] parts = run(configDir, jvmArgs, lines).split("\nframe \\d+: ");
        if (parts.length < 2) throw new AssertionError(parts[0]);
        return parts;
    }
}
