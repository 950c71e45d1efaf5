package dev.mivanor.floatingpanels.util;

public final class Colors {
    private Colors() {
    }

    public static int scalePremul(int c, float k) {
        // Each channel, alpha included, is scaled alike, so k must stay within 0..1 to keep every
        // channel inside its 8 bits.
        int a = Math.round(((c >>> 24) & 0xFF) * k), r = Math.round(((c >>> 16) & 0xFF) * k);
        int g = Math.round(((c >>> 8) & 0xFF) * k), b = Math.round((c & 0xFF) * k);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Premultiplied white at alpha a (rgb == a).
    public static int premul(float a) {
        int v = Math.round(Ease.clamp01(a) * 255f);
        return (v << 24) | (v << 16) | (v << 8) | v;
    }

    // Blend two ARGB colours. The lerp fraction is quantised to /256 and each of the four channels is
    // derived from that single integer.
    public static int lerpColor(int a, int b, float t) {
        if (a == b) return a;
        // k runs 0..256; for example t = 0.5 gives 128.
        int k = (int) (Ease.clamp01(t) * 256f + 0.5f);
        if (k <= 0) return a;
        if (k >= 256) return b;
        int r = 0;
        for (int sh = 0; sh < 32; sh += 8) {
            int ca = (a >>> sh) & 0xFF, cb = (b >>> sh) & 0xFF;
            // '+' binds before '>>', so this is ((cb - ca) * k + 128) >> 8, rounded to nearest:
            // ca=0, cb=255, k=128 gives 128.
            r |= (ca + ((cb - ca) * k + 128 >> 8)) << sh;
        }
        return r;
    }

    public static int withAlpha(int argb, float mul) {
        // A negative mul acts as 0 and alpha is capped at 255; rgb is left unscaled.
        int a = Math.min(255, Math.round((argb >>> 24) * Math.max(0f, mul)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    public static int ycol(int top, int bot, float y0, float h, float py) {
        return top == bot ? top : lerpColor(top, bot, (py - y0) / h);
    }

    // Deterministic hash of (i, salt) mapped to [0,1]
    public static float hash(int i, int salt) {
        int h = i * 0x9E3779B1 + salt * 0x85EBCA77;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        // Only the low 16 bits are used, and both 0 and 1 can be reached.
        return (h & 0xFFFF) / 65535f;
    }

    // Opaque near-grey that is either dark (<= 0x60) or light (0xD0..0xF0)
    public static boolean isLabelColor(int argb) {
        if ((argb >>> 24) != 0xFF) return false;
        int r = (argb >> 16) & 0xFF, gr = (argb >> 8) & 0xFF, b = argb & 0xFF;
        int max = Math.max(r, Math.max(gr, b)), min = Math.min(r, Math.min(gr, b));
        if (max - min > 24) return false;
        return max <= 0x60 || (min >= 0xD0 && max <= 0xF0);
    }
}
