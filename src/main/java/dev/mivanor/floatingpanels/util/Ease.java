/*
 * Easing curves that map animation progress t to a shaped value. Only sstep and flightEase clamp
 * their input; the others use t as given.
 */
package dev.mivanor.floatingpanels.util;

public final class Ease {
    private Ease() {
    }

    public static float clamp01(float t) {
        return t < 0f ? 0f : Math.min(t, 1f);
    }

    // Smoothstep of t clamped to 0..1.
    public static float sstep(float t) {
        float x = clamp01(t);
        return x * x * (3f - 2f * x);
    }

    public static float easeOutCubic(float t) {
        // Unclamped: t = 0.5 gives 1 - 0.125 = 0.875.
        float u = 1f - t;
        return 1f - u * u * u;
    }

    public static float easeInOutCubic(float t) {
        // Two cubic halves meet at t = 0.5, where both give 0.5.
        if (t < 0.5f) return 4f * t * t * t;
        float u = -2f * t + 2f;
        return 1f - u * u * u / 2f;
    }

    // Overshoots above 1 before settling at 1.
    public static float easeOutBack(float t) {
        final float c1 = 1.70158f, c3 = c1 + 1f;
        float u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    // Monotone in-out curve for flights: 0 -> 0, 1 -> 1.
    public static float flightEase(float t) {
        float x = clamp01(t);
        // This is the quintic 6x^5 - 15x^4 + 10x^3. Its slope is zero at both ends, and x = 0.5
        // gives 0.125 * 4 = 0.5.
        return x * x * x * (x * (6f * x - 15f) + 10f);
    }
}
