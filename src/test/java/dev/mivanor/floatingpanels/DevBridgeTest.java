package dev.mivanor.floatingpanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DevBridgeTest {
    @TempDir
    Path config;
    @TempDir
    Path bridge;

    private String run(String... lines) {
        return GameRun.run(config, List.of("-Dfloatingpanels.devbridge=" + bridge), lines);
    }

    @Test
    void aCommandFileDrivesTheGame() throws Exception {
        // Slot 54 of the chest's menu is the first hotbar slot: the diamond sword.
        Files.write(bridge.resolve("cmd.txt"), List.of("screen -3 64 2", "click 54", "dump", "set anim 2", "hide ocean"));
        run("tick 10");
        assertTrue(Files.readString(bridge.resolve("dump.txt")).startsWith("carried=1 minecraft:diamond_sword\n"));
        String saved = Files.readString(config.resolve("floatingpanels.properties"));
        assertTrue(saved.contains("animSpeed=2.0") && saved.contains("hiddenThemes=OCEAN"), saved);
        String status = Files.readString(bridge.resolve("status.txt"));
        assertTrue(status.startsWith("inworld=true screen=ContainerScreen fp=true tick=10 "), status);
        assertFalse(Files.exists(bridge.resolve("cmd.txt")));
    }

    @Test
    void aBadCommandIsLoggedAndTheNextFileStillRuns() throws Exception {
        Path cmd = bridge.resolve("cmd.txt");
        // An unknown command is skipped; a bad number stops the rest of its file, which is not run again.
        Files.write(cmd, List.of("frobnicate", "slot x", "creative"));
        // The next file goes in once the first tick has taken the first; the paced ticks after it
        // (a second of real time) read it.
        Thread next = new Thread(() -> {
            try {
                while (Files.exists(cmd)) Thread.sleep(1);
                Path tmp = Files.write(bridge.resolve("next.tmp"), List.of("inventory"));
                Files.move(tmp, cmd, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        next.setDaemon(true);
        next.start();
        String out = run("tick 1", "tick 20 50");
        assertTrue(out.contains("[floatingpanels devbridge] unknown: frobnicate"), out);
        assertEquals(1, out.split("NumberFormatException: For input string: \"x\"", -1).length - 1, out);
        assertFalse(out.contains("CreativeModeInventoryScreen"), out);
        assertTrue(out.contains("screen: opened InventoryScreen"), out);
    }
}
