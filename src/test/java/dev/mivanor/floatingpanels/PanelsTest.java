package dev.mivanor.floatingpanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PanelsTest {
    private static final Pattern PANEL_PASS = Pattern.compile("pass \"Floatory\" -> [^:]+: ([1-9]\\d*) draws, ([1-9]\\d*) vertices");
    private static final Pattern CAMERA = Pattern.compile("camera: pos \\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\).*");

    @TempDir
    Path dir;

    private String[] frames(String settings, String... lines) throws Exception {
        return GameRun.frames(dir, settings, List.of(), lines);
    }

    @Test
    void theInventoryFloatsWithTheModOnAndIsVanillaWithItOff() throws Exception {
        String[] f = frames("openAnimation=false\n", "key 69", "tick 30", "frame", "key 65", "tick 1", "frame");
        // Panels active: the vanilla hotbar gives way, the GUI goes offscreen and comes back as panels.
        assertTrue(f[1].contains("hud: vanilla hotbar not drawn"), f[1]);
        assertTrue(f[1].contains("offscreen: Floatory screen 854x480 (drawn"), f[1]);
        assertTrue(PANEL_PASS.matcher(f[1]).find(), f[1]);
        assertFalse(f[1].contains("container/inventory.png"), f[1]);
        assertTrue(f[1].contains("text \"container.crafting\" 222,10 "), f[1]);
        assertTrue(f[2].contains("hud: vanilla hotbar drawn"), f[2]);
        assertFalse(f[2].contains("pass \"Floatory"), f[2]);
        assertTrue(f[2].contains("blit minecraft:textures/gui/container/inventory.png"), f[2]);
        // The title lifted above the captured grid goes back where the screen puts it.
        assertTrue(f[2].contains("text \"container.crafting\" 222,45 "), f[2]);
    }

    @Test
    void theHudDrawsTheFloatingHotbarInsteadOfTheVanillaOne() throws Exception {
        String[] f = frames("floatingHotbar=true\n", "tick 5", "frame");
        assertTrue(f[1].contains("hud: vanilla hotbar not drawn, decorations drawn"), f[1]);
        assertTrue(f[1].contains("gui -> Floatory screen 854x480"), f[1]);
        assertTrue(f[1].contains("item 1 minecraft:diamond_sword"), f[1]);
        assertTrue(PANEL_PASS.matcher(f[1]).find(), f[1]);
    }

    @Test
    void spatialModeTakesTheCameraOutOfFirstPersonAlongItsPath() throws Exception {
        String[] f = frames("", "key 77", "tick 1", "key 69", "tick 3", "frame", "tick 300", "frame");
        double[] early = camera(f[1]), late = camera(f[2]);
        assertTrue(f[2].contains("third person"), f[2]);
        assertNotEquals(early[2], late[2], f[1] + f[2]);
        // The player's eye is at (0.5, 65.62, 0.5); the camera ends well behind it.
        assertTrue(Math.hypot(late[0] - 0.5, late[2] - 0.5) > 1, f[2]);
    }

    private static double[] camera(String frame) {
        Matcher m = CAMERA.matcher(frame);
        assertTrue(m.find(), frame);
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
    }

    @Test
    void hybridModeStagesThemedPanelsWhereSpatialDrawsClassicOnes() throws Exception {
        // The mode key goes to SPATIAL in the world, then to HYBRID on the open crafting screen,
        // where the hint shows in the panels instead of as an overlay message.
        String[] f = frames("theme=GLASS\nopenAnimation=false\n",
                "key 77", "tick 1", "use -2 64 2", "tick 20 50", "frame", "key 77", "tick 20 50", "frame");
        assertFalse(String.join("", f).contains("overlay: Mode: Hybrid"), f[1]);
        assertTrue(f[2].contains("text \"Mode: Hybrid\""), f[2]);
        // Both stage the panels behind the third-person camera with the result merged into the
        // grid's panel; HYBRID draws them in the glass theme, SPATIAL as classic plates.
        assertTrue(f[1].contains("third person") && f[2].contains("third person"), f[1] + f[2]);
        long[] spatial = panelPass(f[1]), hybrid = panelPass(f[2]);
        assertEquals(spatial[0], hybrid[0], f[1] + f[2]);
        assertTrue(hybrid[1] > 2 * spatial[1], f[1] + f[2]);
    }

    /** Draws and vertices of the panel pass. */
    private static long[] panelPass(String frame) {
        Matcher m = PANEL_PASS.matcher(frame);
        assertTrue(m.find(), frame);
        return new long[] {Long.parseLong(m.group(1)), Long.parseLong(m.group(2))};
    }

    @Test
    void aClickOnAFloatingSlotPicksUpItsStack() throws Exception {
        // Still panels (no open animation, bob, parallax or hover lift), so the place stays put.
        // At GUI (146, 218) the floating hotbar shows the pickaxe's slot; the vanilla slot sits at
        // 151,179 16x16, and 146,218 lies below the vanilla image.
        String[] f = frames("openAnimation=false\nbob=0\nparallax=0\nhoverLift=0\n",
                "key 69", "tick 5", "mouse 146 218", "tick 1", "frame", "click 146 218", "tick 1", "frame");
        assertTrue(f[1].contains("fill 151,179 16x16 #80ffffff"), f[1]);
        assertTrue(f[1].contains("item 1 minecraft:iron_pickaxe 151,179"), f[1]);
        assertFalse(f[2].contains("item 1 minecraft:iron_pickaxe 151,179"), f[2]);
        assertTrue(f[2].matches("(?s).*gui -> Floatory overlay [^\n]*\n  item 1 minecraft:iron_pickaxe .*"), f[2]);
    }
}
