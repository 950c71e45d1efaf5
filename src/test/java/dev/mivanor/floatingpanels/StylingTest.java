package dev.mivanor.floatingpanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StylingTest {
    private static final Pattern CRAFTING_TITLE = Pattern.compile("text \"container\\.crafting\" 154,(-?\\d+) ");

    @TempDir
    Path dir;

    private String[] frames(String settings, List<String> jvmArgs, String... lines) throws Exception {
        return GameRun.frames(dir, settings, jvmArgs, lines);
    }

    @Test
    void aCapturedScreenIsThemedWithItsTitleLifted() throws Exception {
        String[] f = frames("", List.of(), "use -2 64 2", "tick 10", "frame", "tick 10", "frame");
        // Captured: the theme draws the recipe book button (its book pages), and the title is drawn
        // above the grid's panel (the screen puts it at 43), at the same place frame after frame.
        assertFalse(f[1].contains("sprite minecraft:recipe_book/button"), f[1]);
        assertTrue(f[1].contains("fill 134,75 5x10 "), f[1]);
        int lifted = titleY(f[1]);
        assertTrue(lifted < 43, f[1]);
        assertEquals(lifted, titleY(f[2]), f[2]);
    }

    private static int titleY(String frame) {
        Matcher m = CRAFTING_TITLE.matcher(frame);
        assertTrue(m.find(), frame);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void theAnvilCostMovesBesideTheCapturedScreen() throws Exception {
        // Through DevBridge: GUI scale 1 (854x480, the image at 339..515), the anvil opened and
        // the sword put in; deleting a letter of its name renames it for a cost of 1.
        Path bridge = Files.createDirectory(dir.resolve("bridge"));
        Files.writeString(bridge.resolve("cmd.txt"), "guiscale 1\nuse 0 64 2\nclick 30\nclick 0\n");
        String[] f = frames("", List.of("-Dfloatingpanels.devbridge=" + bridge), "tick 5", "key 259", "tick 5", "frame");
        // The game draws the cost's box and text at 377 and 379; they move 6 px past the image.
        assertTrue(f[1].contains("fill 521,224 130x12 #4f000000"), f[1]);
        assertTrue(f[1].contains("text \"container.repair.cost\" 523,226 "), f[1]);
    }

    @Test
    void aScreenKindsRuleOverridesTheModeOrLeavesTheScreenAlone() throws Exception {
        String[] f = frames("screen.inventory=SPATIAL\nscreen.storage=OFF\nopenAnimation=false\n", List.of(),
                "key 69", "tick 10 50", "frame", "key 69", "tick 10 50", "use -3 64 2", "tick 5", "frame");
        // The global mode is FLOAT; the inventory's rule stages it in SPATIAL, third person.
        assertTrue(f[1].contains("third person") && f[1].contains("pass \"Floatory\""), f[1]);
        // Storage screens are OFF: the chest is left to the game.
        assertTrue(f[2].contains("first person"), f[2]);
        assertTrue(f[2].contains("blit minecraft:textures/gui/container/generic_54.png"), f[2]);
        assertFalse(f[2].contains("Floatory"), f[2]);
    }
}
