/*
 * Unit tests for the util helpers: colour blending with clamped t, the rounded-rect contour's
 * point count, start points and bounds, centreShift's pairing cases, and the ease curves'
 * endpoints, clamping and overshoot.
 */
package dev.mivanor.floatingpanels.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UtilTest {
    @Test
    void lerpColorBlendsEachChannel() {
        // Halfway from 0x00 to 0xFF gives 0x80 in every channel, alpha included, so the midpoint
        // 127.5 comes out as 128.
        assertEquals(0xFF808080, Colors.lerpColor(0xFF000000, 0xFFFFFFFF, 0.5f));
        // A t below 0 is clamped and gives the start colour unchanged; the next check clamps a t
        // above 1 to the end colour.
        assertEquals(0x00FF0000, Colors.lerpColor(0x00FF0000, 0xFF0000FF, -1f));
        assertEquals(0xFF0000FF, Colors.lerpColor(0x00FF0000, 0xFF0000FF, 2f));
    }

    @Test
    void contourGoesRoundTheRectInsideItsBounds() {
        // Room for 4 corner arcs of SEG+1 points, two floats each; contour returns the point
        // count, not the float count.
        float[] pts = new float[8 * (Rects.SEG + 1)];
        int n = Rects.contour(pts, Rects.SEG, 10, 20, 100, 40, 8);
        assertEquals(4 * (Rects.SEG + 1), n);
        // The first vertex starts the top-left arc on the left edge; the arc's last reaches the top.
        assertEquals(10f, pts[0], 1e-4f);
        // The y is 20 plus radius 8, where the top-left arc starts; floats 2*SEG and 2*SEG+1 hold
        // that arc's last point, at x 10 + 8 and y 20.
        assertEquals(28f, pts[1], 1e-4f);
        assertEquals(18f, pts[2 * Rects.SEG], 1e-4f);
        assertEquals(20f, pts[2 * Rects.SEG + 1], 1e-4f);
        // Every point lies within x 10..110 and y 20..60, the left and top plus 100 and 40.
        for (int i = 0; i < n; i++) {
            assertTrue(pts[2 * i] >= 10 - 1e-4f && pts[2 * i] <= 110 + 1e-4f);
            assertTrue(pts[2 * i + 1] >= 20 - 1e-4f && pts[2 * i + 1] <= 60 + 1e-4f);
        }
        // A radius larger than half the height is clamped, so the arcs meet at mid-height.
        Rects.contour(pts, Rects.SEG, 0, 0, 100, 40, 50);
        // The radius 50 becomes 20, half the height 40, so the first point sits at y 0 + 20.
        assertEquals(0f, pts[0], 1e-4f);
        assertEquals(20f, pts[1], 1e-4f);
    }

    @Test
    void centreShiftPairsOnlyFlushNearbyPanels() {
        assertEquals(10f, GridAlign.centreShift(new float[] {0, 50, 80, 90}, new float[] {0, 0, 100, 45}));
        // Centred already, too far apart, or much wider: no shift.
        assertEquals(0f, GridAlign.centreShift(new float[] {10, 50, 90, 90}, new float[] {0, 0, 100, 45}));
        // Only the second value differs from the first case (80 instead of 50), and that alone
        // drops the shift to 0.
        assertEquals(0f, GridAlign.centreShift(new float[] {0, 80, 80, 90}, new float[] {0, 0, 100, 45}));
        // Only the third value differs from the first case (40 instead of 80), and that alone
        // drops the shift to 0.
        assertEquals(0f, GridAlign.centreShift(new float[] {0, 50, 40, 90}, new float[] {0, 0, 100, 45}));
    }

    @Test
    void easesRunFromZeroToOne() {
        float[] ends = {Ease.sstep(0), Ease.easeOutCubic(0), Ease.easeInOutCubic(0), Ease.easeOutBack(0),
                Ease.flightEase(0), Ease.sstep(1), Ease.easeOutCubic(1), Ease.easeInOutCubic(1),
                Ease.easeOutBack(1), Ease.flightEase(1)};
        // The first five entries are each curve at 0, the last five the same curves at 1.
        for (int i = 0; i < ends.length; i++) assertEquals(i < 5 ? 0f : 1f, ends[i], 1e-5f);
        assertEquals(1f, Ease.sstep(3f));
        assertEquals(0f, Ease.clamp01(-2f));
        // easeOutBack overshoots past 1 before settling at 1.
        assertTrue(Ease.easeOutBack(0.7f) > 1f);
        assertEquals(0.5f, Ease.easeInOutCubic(0.5f), 1e-5f);
    }
}
