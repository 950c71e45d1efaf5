package dev.mivanor.floatingpanels.util;

public final class GridAlign {
    // Largest vertical gap between the two panels that is still treated as a pair.
    public static final float MAX_GAP = 30f;
    // Smallest narrow/wide width ratio that is still treated as a pair.
    public static final float MIN_RATIO = 0.75f;

    private GridAlign() {
    }

    // Rounded offset between the centres of wide and narrow when wide overhangs narrow by the same
    // amount on both sides, sits close above or below it and is not much wider; otherwise 0.
    // narrow/wide are {x0, y0, x1, y1}; a non-positive narrow width means "empty".
    public static float centreShift(float[] narrow, float[] wide) {
        float wn = narrow[2] - narrow[0], ww = wide[2] - wide[0];
        // !(wn > 0) also rejects NaN; wide must exceed narrow by over half a unit.
        if (!(wn > 0) || ww <= wn + 0.5f || wn < ww * MIN_RATIO) return 0f;
        // Positive when the panels are apart vertically; an overlap beyond half a unit is
        // rejected.
        float gap = Math.max(narrow[1] - wide[3], wide[1] - narrow[3]);
        if (gap > MAX_GAP || gap < -0.5f) return 0f;
        float shift = (wide[0] + wide[2]) / 2f - (narrow[0] + narrow[2]) / 2f;
        float flush = (ww - wn) / 2f;
        // |shift| equals flush only when a left or right edge lines up: narrow 0..80 and wide
        // 0..100 give 10.
        if (Math.abs(Math.abs(shift) - flush) > 1.5f) return 0f;
        return Math.round(shift);
    }
}
