/*
 * Geometry helpers for panel rectangles: hit tests, overlap and union checks, sorting coordinate
 * lists, and filling flat interleaved scratch arrays with rounded-rect or octagon outlines. A
 * static block precomputes cosine and sine tables for each segment count from 0 to SEG, which
 * contour reads, so seg must stay in that range.
 */
package dev.mivanor.floatingpanels.util;

import java.util.Arrays;
import java.util.List;

public final class Rects {
    private Rects() {
    }

    // Maximum segments per quarter-arc of a contour
    public static final int SEG = 7;
    /**
     * Indexed by segment count; each row holds 4*(seg+1) angles, seg+1 per corner.
     */
    private static final float[][] COS = new float[SEG + 1][], SIN = new float[SEG + 1][];
    static {
        for (int seg = 0; seg <= SEG; seg++) {
            COS[seg] = new float[4 * (seg + 1)];
            SIN[seg] = new float[COS[seg].length];
            int k = 0;
            for (int c = 0; c < 4; c++)
                for (int i = 0; i <= seg; i++, k++) {
                    // corner order TL, TR, BR, BL; angle measured clockwise from +x (screen y down)
                    double a = Math.PI + c * Math.PI / 2 + (seg == 0 ? 0 : (Math.PI / 2) * i / seg);
                    COS[seg][k] = (float) Math.cos(a);
                    SIN[seg][k] = (float) Math.sin(a);
                }
        }
    }

    public static boolean inRect(float[] r, float x, float y) {
        // Here r is {x, y, w, h}, not the {x0, y0, x1, y1} form used elsewhere; a 2-unit margin
        // widens the hit area, and a non-positive width never hits.
        return r[2] > 0 && x >= r[0] - 2 && x <= r[0] + r[2] + 2 && y >= r[1] - 2 && y <= r[1] + r[3] + 2;
    }

    public static boolean overlaps(float[] a, float[] b, float m) {
        // Strict comparisons mean edges that only touch do not overlap when m is 0.
        return a[0] < b[2] + m && a[2] > b[0] - m && a[1] < b[3] + m && a[3] > b[1] - m;
    }

    public static float[] union(float[] a, float[] b) {
        return new float[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[2], b[2]), Math.max(a[3], b[3])};
    }

    // Sorted ascending, duplicates dropped
    public static float[] sortedUnique(List<Float> v) {
        float[] a = new float[v.size()];
        for (int i = 0; i < a.length; i++) a[i] = v.get(i);
        Arrays.sort(a);
        int n = 0;
        // Compacts in place after sorting, e.g. {3, 1, 3} becomes {1, 3}.
        for (int i = 0; i < a.length; i++) if (n == 0 || a[i] != a[n - 1]) a[n++] = a[i];
        return Arrays.copyOf(a, n);
    }

    // Writes the rounded-rect contour of (x,y,w,h,r) into pts as interleaved (x,y); returns the vertex count.
    public static int contour(float[] pts, int seg, float x, float y, float w, float h, float r) {
        // Radius is clamped to half the shorter side, e.g. w=10, h=40, r=8 gives 5.
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        float[] cs = COS[seg], sn = SIN[seg];
        int per = seg + 1, k = 0;
        for (int c = 0; c < 4; c++) {
            // Corners 0 and 3 (TL, BL) use left-side centres.
            float ccx = (c == 0 || c == 3) ? x + r : x + w - r;
            float ccy = c < 2 ? y + r : y + h - r;
            for (int i = 0; i < per; i++) {
                int idx = c * per + i;
                pts[k++] = ccx + cs[idx] * r;
                pts[k++] = ccy + sn[idx] * r;
            }
        }
        // Always 4*(seg+1) vertices, so pts needs 8*(seg+1) floats.
        return k / 2;
    }

    // Writes one vertex into a flat float scratch at slot n; returns n + 1
    public static int pt(float[] p, int n, float x, float y) {
        p[2 * n] = x;
        p[2 * n + 1] = y;
        return n + 1;
    }

    // Octagon as 8 interleaved vertices in o[0..15]
    public static void octPts(float[] o, float x, float y, float w, float h, float c) {
        // Vertices run clockwise from the left end of the top edge.
        c = Math.max(0, Math.min(c, Math.min(w, h) / 2));
        o[0] = x + c;
        o[1] = y;
        o[2] = x + w - c;
        o[3] = y;
        o[4] = x + w;
        o[5] = y + c;
        o[6] = x + w;
        o[7] = y + h - c;
        o[8] = x + w - c;
        o[9] = y + h;
        o[10] = x + c;
        o[11] = y + h;
        o[12] = x;
        o[13] = y + h - c;
        o[14] = x;
        o[15] = y + c;
    }
}
