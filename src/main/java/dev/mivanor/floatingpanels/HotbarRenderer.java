package dev.mivanor.floatingpanels;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.Rects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;

import org.joml.Matrix4f;

/**
 * Draws the hotbar panel: the vanilla-style bar, the themed bars and the selected-slot cursor in
 * each style. {@link FloatingPanels} owns the shared state and the drawing primitives.
 */
final class HotbarRenderer {

    private final FloatingPanels fp;

    HotbarRenderer(FloatingPanels fp) {
        this.fp = fp;
    }

    // Reused every frame for rendering — the hotbar HUD must allocate nothing per frame.
    float invSel = -1f; // inventory-cursor X actually drawn (animated)
    final float[] barF = new float[4]; // barFrame output
    /**
     * Shared by invSelX and vanillaBar; each clears and refills it before use.
     */
    final List<float[]> barCells = new ArrayList<>();

    /**
     * The X of the selected hotbar cell, eased so the cursor glides between cells. {@code -1}
     * when there is no player, the panel doesn't hold nine cells, or the creative inventory is
     * the layout screen.
     */
    float invSelX(FloatingPanels.Panel p) {
        LocalPlayer pl = fp.mc.player;
        boolean active = pl != null && p.cells.size() == 9 && !(fp.layoutScreen instanceof CreativeModeInventoryScreen);
        if (!active) return -1f;
        List<float[]> cs = barCells;
        cs.clear();
        // Sorts a copy in the reused scratch list, so p.cells keeps its own order and no list is
        // allocated per frame.
        cs.addAll(p.cells);
        // Sorted by X, index sel is the sel-th cell from the left, whatever order p.cells holds.
        cs.sort(BY_X);
        // Clamped to 0..8 because exactly nine cells were checked above, so the get below cannot
        // go out of range.
        int sel = Math.max(0, Math.min(8, pl.getInventory().getSelectedSlot()));
        float target = cs.get(sel)[0];
        // Chase the target so a jump glides instead of snapping; snap on first use, on the first
        // screen frames and on far jumps. Settle to the exact cell when close — no endless tail.
        if (invSel < 0f || fp.screenFrames < 2 || Math.abs(target - invSel) > 400f) invSel = target;
        else invSel += (target - invSel) * (1f - (float)Math.exp(-fp.frameDt * 18f));
        if (Math.abs(target - invSel) < 0.05f) invSel = target;
        return invSel;
    }

    /**
     * The bar's frame from the cells' own geometry: the rect around the cells' inner edges,
     * padded by 3px on every side.
     */
    float[] barFrame(FloatingPanels.Panel p) {
        // The extents start at opposite extremes so the first cell sets them. With no cells they
        // stay at these sentinels, so callers need at least one cell.
        float lft = Float.MAX_VALUE, top = Float.MAX_VALUE, rgt = -Float.MAX_VALUE, bot = -Float.MAX_VALUE;
        for (float[] c : p.cells) {
            // A cell is {x, y, size, slot index}. size serves as both width and height, so cells
            // are square. Each edge is inset 1px to the cell's inner edge.
            lft = Math.min(lft, c[0] + 1f);
            top = Math.min(top, c[1] + 1f);
            rgt = Math.max(rgt, c[0] + c[2] - 1f);
            bot = Math.max(bot, c[1] + c[2] - 1f);
        }
        float dL = 3f, dT = 3f;
        // Returns the shared barF array. The next call overwrites it, so callers must read the
        // four values before calling again.
        float[] f = barF;
        f[0] = lft - dL; f[1] = top - dT;
        // The 6 is the 3px pad on each side. Example: nine 18px cells from x = 0 to 160 at y = 0
        // give lft 1, rgt 177, top 1, bot 17, and a frame of (-2, -2, 182, 22).
        f[2] = rgt - lft + 6f;
        f[3] = bot - top + 6f;
        return f;
    }

    /** The vanilla-style bar drawn from flat rects: notched outline, grey bevel and the slot-well
     *  row, tinted slightly toward the accent outside PIXEL and darkened for CLASSIC_DARK. */
    void vanillaBar(VertexConsumer vc, FloatingPanels.Panel p) {
        Theme th = fp.activeTheme();
        boolean classic = th.fx == Theme.Fx.PIXEL;
        float a = p.alpha * fp.uiOpacity;
        // Panel opacity only scales part of the alpha, so the face never fully vanishes. At
        // panelOpacity 0 bg is 35% of a, and sg below is 45%.
        float bg = a * (0.35f + 0.65f * fp.panelOpacity);
        float sg = a * (0.45f + 0.55f * fp.panelOpacity);
        Matrix4f m = p.model;
        float[] f = barFrame(p);
        float lft = f[0], top = f[1], w = f[2], h = f[3];
        float t = classic ? 0f : 0.1f;            // fill tint toward the accent
        int acc = 0xff000000 | th.accent;
        final boolean dk = th == Theme.CLASSIC_DARK;
        // Darkening runs before the accent tint so darkBar still sees the raw vanilla greys;
        // tinted first, no case in its switch would match. The panel alpha is applied last, so
        // darkBar's forced-opaque result never shows through.
        IntUnaryOperator c = v -> Colors.withAlpha(Colors.lerpColor(dk ? darkBar(v) : v, acc, t), bg);
        // soft shadow under the bar (only when not sunk)
        if (fp.shadowStrength > 0.01f && fp.sink == null) {
            Matrix4f sm = fp.tm(m).translate(1.5f, -(3f + p.lift * 0.5f), -3f);
            int sh = Colors.withAlpha(th.shadow, a * fp.shadowStrength * 0.6f);
            fp.ring(vc, sm, lft + 1f, top + 1f, w - 2f, h - 2f, 2f, 7f + p.lift * 0.4f, sh, sh, 0, 0);
        }
        // faint glow around the whole bar
        float glow = Math.max(p.glow, fp.themeFlash * 0.9f) * fp.glowStrength;
        if (glow > 0.01f) {
            int gl = Colors.withAlpha(classic ? -1 : acc, 0.4f * glow * a);
            fp.ring(vc, m, lft, top, w, h, 1.5f, 4f, gl, gl, gl & 0xFFFFFF, gl & 0xFFFFFF);
        }
        Matrix4f m1 = fp.tm(m).translate(0, 0, 0.02f);
        // the 1px notched outline, then the grey bevel inside it
        int ol = Colors.withAlpha(0xFF000000, bg);
        // The outline goes on the base matrix. The bevel and fill use m1, nudged up in z, so they
        // draw over it.
        fp.notchFrame(vc, m, lft + 1, top + 1, w - 2, h - 2, 1f, ol);
        fp.ring(vc, m1, lft + 1, top + 1, w - 2, h - 2, 0f, -1f,
                c.applyAsInt(0xFFC4C4C4), c.applyAsInt(0xFF939393), c.applyAsInt(0xFFB4B4B4), c.applyAsInt(0xFF939393));
        // The ridge is at most 4px wide and shrinks on bars narrower than 8px.
        fp.rect(vc, m1, lft + 2, top + 1, Math.min(4f, w - 4f), 1f, c.applyAsInt(0xFFCECECE)); // light top ridge

        float ix0 = lft + 2, iy0 = top + 2, ix1 = lft + w - 2, iy1 = top + h - 2;
        // the bar's interior: dark fill above, the well row, a light ridge, dark fill below
        int dark = c.applyAsInt(0xFF5D5D5D), mid = c.applyAsInt(0xFF636363),
                light = c.applyAsInt(0xFF7E7E7E);
        // the well row: the hotbar's exact cells at the exact spots, so the row traces them 1:1
        List<float[]> cs = barCells;
        cs.clear();
        cs.addAll(p.cells);
        cs.sort(BY_X);
        // The well row takes its y and height from the first cell alone, so all cells must share
        // one row and one size. With size 18 the row spans 16px, the cells' inner height.
        float wy0 = cs.get(0)[1] + 1, wy1 = wy0 + cs.get(0)[2] - 2;
        fp.rect(vc, m1, ix0, iy0, ix1 - ix0, wy0 - iy0, dark);           // dark fill above
        fp.rect(vc, m1, ix0, wy1, ix1 - ix0, 1, light);                  // light ridge right under the wells
        fp.rect(vc, m1, ix0, wy1 + 1, ix1 - ix0, iy1 - wy1 - 1, dark);   // dark fill under the wells
        float cx = ix0;
        // i runs one past the last cell, so the final pass fills from the last cell's right inner
        // edge out to the interior's right side (ix1).
        for (int i = 0; i <= cs.size(); i++) {
            float x1 = i < cs.size() ? cs.get(i)[0] + 1 : ix1;
            float gw = x1 - cx;
            if (gw > 0) { // only the gaps between (and beside) the cells
                // The gap left of the first cell is plain mid, with no lit or shadow edges.
                if (i == 0) fp.rect(vc, m1, cx, wy0, gw, wy1 - wy0, mid);
                else {
                    fp.rect(vc, m1, cx, wy0, 1, wy1 - wy0, light);                 // lit edge after the left slot
                    // Between two cells the fill stops 1px short so the dark shadow edge can take
                    // the last column. After the last cell there is no right slot, so the rest is
                    // filled dark.
                    if (gw > 1) fp.rect(vc, m1, cx + 1, wy0, gw - (i < cs.size() ? 2 : 1), wy1 - wy0, i < cs.size() ? mid : dark); // gap mid / right interior
                    if (gw > 2 && i < cs.size()) fp.rect(vc, m1, x1 - 1, wy0, 1, wy1 - wy0, dark); // shadow edge before the right slot
                    // The carved highlight needs a gap wider than 3px, so it never lands on the
                    // lit or the shadow edge.
                    if (gw > 3 && i < cs.size()) fp.rect(vc, m1, cx + gw / 2f, wy0, 1, wy1 - wy0, light); // the carved highlight
                }
            }
            // Moves cx to the cell's right inner edge. For a cell at x = 20 with size 18 that is
            // 20 + 1 + 16 = 37.
            if (i < cs.size()) cx = x1 + cs.get(i)[2] - 2;
        }
        // each slot as a translucent dark well
        Matrix4f m2 = fp.tm(m).translate(0, 0, 0.04f);
        for (float[] q : cs) {
            float qx = q[0] + 1, qy = q[1] + 1, qs = q[2] - 2;
            int top2 = Colors.withAlpha(Colors.lerpColor(0xBA040404, acc & 0xBAFFFFFF, t * 0.5f), sg);
            int bot2 = Colors.withAlpha(0xBA141410, sg);
            fp.rect4(vc, m2, qx, qy, qs, qs, top2, bot2);
            // the cell under the cursor lifts — a plain white wash, not the theme accent
            if (fp.slotHighlight && (int)q[3] == fp.hoveredSlotIndex && fp.slotGlow > 0.01f)
                fp.rect(vc, fp.cellM2.set(m).translate(0, 0, 0.06f), qx, qy, qs, qs,
                        Colors.withAlpha(0x80FFFFFF, fp.slotGlow * a));
        }
    }

    /** CLASSIC_DARK's bar tones: each vanilla grey of the bar mapped to a darker one; any other
     *  colour passes through, made opaque. */
    static int darkBar(int v) {
        // Only the RGB bits pick the case, so any input alpha is dropped and the result is always
        // opaque. The caller reapplies alpha afterwards.
        return 0xff000000 | switch (v & 0xFFFFFF) {
            case 0x5d5d5d -> 0x181818;
            case 0x636363 -> 0x1e1e1e;
            case 0x7e7e7e -> 0x343434;
            case 0x939393 -> 0x2c2c2c;
            case 0xb4b4b4 -> 0x404040;
            case 0xc4c4c4 -> 0x4a4a4a;
            case 0xcecece -> 0x5a5a5a;
            default -> v & 0xFFFFFF;
        };
    }

    /**
     * Whether the hotbar uses the vanilla-style bar and cursor: forced by
     * {@link FloatingPanels#vanillaHotbar} or by the PIXEL theme.
     */
    boolean useVanillaBar() {
        return fp.vanillaHotbar || fp.activeTheme().fx == Theme.Fx.PIXEL;
    }

    /** A convex octagon (corner-clipped rect) filled with a vertical gradient, drawn as three
     *  quads fanned from its first corner. */
    void octFill(VertexConsumer vc, Matrix4f m, float x, float y, float w, float h, float c, int top, int bot) {
        // >>> 24 reads the alpha byte unsigned. The fill is skipped when both ends are fully
        // transparent or the box is empty.
        if (w <= 0 || h <= 0 || (top >>> 24) == 0 && (bot >>> 24) == 0) return;
        float[] o = fp.octP; Rects.octPts(o, x, y, w, h, c);
        // Fans the eight points from point 0 as quads (0,1,2,3), (0,3,4,5) and (0,5,6,7). Together
        // they cover the whole octagon because it is convex.
        for (int k = 0; k < 3; k++)
            fp.quad(vc, m, o[0], o[1], Colors.ycol(top, bot, y, h, o[1]),
                    o[2*(2*k+1)], o[2*(2*k+1)+1], Colors.ycol(top, bot, y, h, o[2*(2*k+1)+1]),
                    o[2*(2*k+2)], o[2*(2*k+2)+1], Colors.ycol(top, bot, y, h, o[2*(2*k+2)+1]),
                    o[2*(2*k+3)], o[2*(2*k+3)+1], Colors.ycol(top, bot, y, h, o[2*(2*k+3)+1]));
    }

    /** An octagon ring {@code t} thick; outer and inner edges each get their own vertical gradient. */
    void octRing(VertexConsumer vc, Matrix4f m, float x, float y, float w, float h, float c, float t,
                 int outTop, int outBot, int inTop, int inBot) {
        // The ring needs a positive inner box, so the thickness may not reach half the width or
        // height.
        if (w <= 2*t || h <= 2*t) return;
        float[] o = fp.octP, q = fp.octQ;
        Rects.octPts(o, x, y, w, h, c);
        // The inner corner cut shrinks with the thickness and is clamped at 0, so a thick ring on
        // a small cut stays valid. Example: c = 7, t = 5 gives 7 - 2.07 = 4.93.
        Rects.octPts(q, x + t, y + t, w - 2*t, h - 2*t, Math.max(0, c - t * 0.4142f));
        for (int i = 0; i < 8; i++) {
            // & 7 wraps the last edge back to point 0.
            int j = (i + 1) & 7;
            // Inner points are graded against the outer box (y, h) too, so both edges share one
            // vertical gradient scale.
            fp.quad(vc, m, o[2*i], o[2*i+1], Colors.ycol(outTop, outBot, y, h, o[2*i+1]),
                    o[2*j], o[2*j+1], Colors.ycol(outTop, outBot, y, h, o[2*j+1]),
                    q[2*j], q[2*j+1], Colors.ycol(inTop, inBot, y, h, q[2*j+1]),
                    q[2*i], q[2*i+1], Colors.ycol(inTop, inBot, y, h, q[2*i+1]));
        }
    }

    /** Filled diamond centred at (cx,cy) with half-extents rx×ry, z from the context. */
    void diamondAt(VertexConsumer vc, Matrix4f m, float cx, float cy, float rx, float ry, int top, int bot) {
        // The side points take the midpoint colour, so the gradient runs top to bottom only.
        fp.quad(vc, m, cx, cy - ry, top, cx + rx, cy, Colors.lerpColor(top, bot, 0.5f),
                cx, cy + ry, bot, cx - rx, cy, Colors.lerpColor(top, bot, 0.5f));
    }

    /** A four-point sparkle: two crossed slim diamonds centred at (cx,cy), {@code r} being the
     *  long half-extent. */
    void twinkle(VertexConsumer vc, Matrix4f m, float cx, float cy, float r, int c) {
        // Skips sparkles too small to see or fully transparent.
        if (r < 0.2f || (c >>> 24) == 0) return;
        // The slim axis is 0.28 of the long one. At r = 2.2 that is about 0.62.
        float k = r * 0.28f;
        diamondAt(vc, m, cx, cy, k, r, c, c);
        diamondAt(vc, m, cx, cy, r, k, c, c);
    }

    void themedBar(VertexConsumer vc, FloatingPanels.Panel p) {
        Theme th = fp.activeTheme();
        float a = p.alpha * fp.uiOpacity;
        float bg = a * (0.35f + 0.65f * fp.panelOpacity);
        float sg = a * (0.45f + 0.55f * fp.panelOpacity);
        Matrix4f m = p.model;
        float[] f = barFrame(p);
        float lft = f[0], top = f[1], w = f[2], h = f[3];
        int acc = 0xff000000 | th.accent;
        // accent glow halo around the bar
        float glow = Math.max(p.glow, fp.themeFlash * 0.9f) * fp.glowStrength;
        // set() copies m into the scratch matrix before translating, so the nudge never
        // accumulates across frames. themedSelection also overwrites hbM1 and hbM2, so both are
        // only valid inside this call.
        Matrix4f m1 = hbM1.set(m).translate(0, 0, 0.02f);
        Matrix4f m2 = hbM2.set(m).translate(0, 0, 0.04f);
        // CRYSTAL draws octagons instead of rounded rects
        final boolean gem = th.fx == Theme.Fx.CRYSTAL;
        final float r = switch (th.fx.hud()) {
            case GLOSS -> 6f;
            case FROST -> 5f;
            case NEON -> 3.5f;
            case EMBER -> 5f;
            default -> 4f;
        };
        if (fp.shadowStrength > 0.01f) {
            // soft outer shadow the frame sits on (shallower while sunk)
            Matrix4f sm = hbM3.set(m).translate(fp.sink == null ? 1.5f : 0.5f, fp.sink == null ? -(3f + p.lift * 0.5f) : -1.5f, -3f);
            int sh = Colors.withAlpha(th.shadow, a * fp.shadowStrength * (fp.sink == null ? 0.6f : 0.45f));
            // The octagon shadow sits 4px outside the bar. Its colour is on the inner edge and
            // fades to transparent outward.
            if (gem) octRing(vc, sm, lft - 4, top - 4, w + 8, h + 8, 7f, 5f, 0, 0, sh, sh);
            else fp.ring(vc, sm, lft + 1, top + 1, w - 2, h - 2, r, fp.sink == null ? 7f + p.lift * 0.4f : 3.5f, sh, sh, 0, 0);
        }
        if (glow > 0.01f) {
            int g = Colors.withAlpha(acc, 0.45f * glow * a);
            // Octagon halo: transparent on the outer edge, full glow on the inner one.
            if (gem) octRing(vc, m, lft - 4, top - 4, w + 8, h + 8, 7f, 4f, g & 0xFFFFFF, g & 0xFFFFFF, g, g);
            else fp.ring(vc, m, lft, top, w, h, r, 4f, g, g, g & 0xFFFFFF, g & 0xFFFFFF);
        }
        int top2 = Colors.withAlpha(th.glassTop, bg), bot2 = Colors.withAlpha(th.glassBottom, bg);
        int rimT = Colors.withAlpha(th.rimTop, bg), rimB = Colors.withAlpha(th.rimBottom, bg);
        switch (th.fx.hud()) {
            case GLOSS -> { // glass face, white sheen over the top half, rim, faint bottom highlight
                fp.aaRound(vc, m, lft, top, w, h, r, top2, bot2);
                fp.roundRect(vc, m1, lft + 1.5f, top + 1.5f, w - 3f, h * 0.46f, r - 1.5f,
                        Colors.withAlpha(0x38ffffff, bg), Colors.withAlpha(0x06ffffff, bg));
                fp.ring(vc, m1, lft, top, w, h, r, -1f, rimT, rimB, rimT, rimB);
                fp.rect(vc, m1, lft + r, top + h - 1.75f, w - 2 * r, 0.75f, Colors.withAlpha(0x22ffffff, bg));
            }
            case FROST -> { // glass face, milky top sheet, white-topped rim, diamond glints along the top edge
                fp.aaRound(vc, m, lft, top, w, h, r, top2, bot2);
                fp.roundRect(vc, m1, lft + 1, top + 1, w - 2, 5, Math.max(1, r - 1),
                        Colors.withAlpha(0x90ffffff, bg), Colors.withAlpha(0x00ffffff, bg));
                fp.ring(vc, m1, lft, top, w, h, r, -1f, Colors.withAlpha(-1, bg), rimB, Colors.withAlpha(-1, bg), rimB);
                // Glints sit every 23px, starting 9px in and stopping 6px short of the right edge.
                for (float sx = lft + 9; sx < lft + w - 6; sx += 23) {
                    // Example: sx = 100 gives 730 & 3 = 2, so this glint shifts 2px right and has
                    // a long half-extent of 1.4 + 0.7 = 2.1.
                    int hsh = (int)(sx * 7.3f) & 3; // stable per-glint hash
                    float s = 1.4f + hsh * 0.35f;
                    // hbM3 is re-set from m each time, so repeated glints never stack their z
                    // nudges.
                    diamondAt(vc, hbM3.set(m).translate(0, 0, 0.06f), sx + hsh, top + 0.6f, s * 0.7f, s,
                            Colors.withAlpha(0xF0ffffff, bg), Colors.withAlpha(0x60D8ECFF, bg));
                }
            }
            case NEON -> { // bloom shell, pulsing tube rim with a thinner inner rim
                float t = fp.uiSeconds();
                // Brightness swings between 0.7 and 1.0.
                float br = 0.85f + 0.15f * (float)Math.sin(t * 2.4);
                int pink = Colors.withAlpha(0xff000000 | th.rimTop, bg * br);
                int cyan = Colors.withAlpha(0xff000000 | th.rimBottom, bg);
                int bloom = Colors.withAlpha(pink, 0.35f * fp.glowStrength);
                fp.ring(vc, m, lft, top, w, h, r, 3.5f, bloom, bloom, bloom & 0xFFFFFF, bloom & 0xFFFFFF);
                fp.aaRound(vc, m, lft, top, w, h, r, top2, bot2);
                fp.ring(vc, m1, lft, top, w, h, r, -1.25f, pink, pink, pink, pink);
                fp.ring(vc, m1, lft + 2, top + 2, w - 4, h - 4, Math.max(0.5f, r - 2), -0.6f,
                        Colors.withAlpha(cyan, 0.55f), Colors.withAlpha(cyan, 0.8f),
                        Colors.withAlpha(cyan, 0.55f), Colors.withAlpha(cyan, 0.8f));
            }
            case EMBER -> { // glowing lower half, flickering rim bottom, warm top line
                float t = fp.uiSeconds();
                // The product of two sines stays within -1..1, so the flicker stays between 0.6
                // and 1.0.
                float br = 0.8f + 0.2f * (float)Math.sin(t * 1.7) * (float)Math.sin(t * 2.9 + 1.0);
                fp.aaRound(vc, m, lft, top, w, h, r, top2, bot2);
                fp.roundRect(vc, m1, lft + 1, top + h * 0.42f, w - 2, h * 0.58f - 1, Math.max(1, r - 1),
                        Colors.withAlpha(0xFF6A20, bg), Colors.withAlpha(0x66FF6A20, bg * br));
                fp.ring(vc, m1, lft, top, w, h, r, -1f, rimT, Colors.withAlpha(0xC0FF7A30, bg * br), rimT, Colors.withAlpha(0xC0FF7A30, bg * br));
                fp.rect(vc, m1, lft + r, top + 1, w - 2 * r, 0.75f, Colors.withAlpha(0x50FFD8A0, bg));
            }
            case CRYSTAL -> { // octagon face and rim, diagonal facet highlights
                float c = 4f;
                octFill(vc, m, lft, top, w, h, c, top2, bot2);
                octRing(vc, m1, lft, top, w, h, c, 1f, rimT, rimB, rimT, rimB);
                Matrix4f fm = hbM3.set(m).translate(0, 0, 0.03f);
                int fa = Colors.withAlpha(0x34FFFFFF, bg), fb = Colors.withAlpha(0x00FFFFFF, bg);
                fp.quad(vc, fm, lft + c + 1, top + 1, fa, lft + w * 0.42f, top + 1, fa,
                        lft + w * 0.36f, top + h * 0.45f, fb, lft + 1, top + h * 0.45f, fb);
                for (float sx = lft + w * 0.55f; sx < lft + w - 8; sx += 38f) // slanted facet streaks
                    fp.quad(vc, fm, sx, top + 1, fa, sx + 3, top + 1, fa, sx - 3, top + h - 1, fb, sx - 6, top + h - 1, fb);
            }
            default -> fp.aaRound(vc, m, lft, top, w, h, r, top2, bot2); // plain rounded face
        }
        // the wells, styled per theme
        for (float[] q : p.cells) {
            float qx = q[0] + 1, qy = q[1] + 1, qs = q[2] - 2;
            int ct = Colors.withAlpha(th.cellTop, sg), cb = Colors.withAlpha(th.cellBottom, sg);
            int et = Colors.withAlpha(th.cellEdgeTop, sg), eb = Colors.withAlpha(th.cellEdgeBottom, sg);
            switch (th.fx.hud()) {
                case GLOSS -> { fp.aaRound(vc, m2, qx, qy, qs, qs, 3.5f, ct, cb);
                    fp.ring(vc, m2, qx, qy, qs, qs, 3.5f, -0.75f, et, eb, et, eb); }
                case FROST -> { fp.aaRound(vc, m2, qx, qy, qs, qs, 3f, ct, cb);
                    fp.ring(vc, m2, qx, qy, qs, qs, 3f, -1f, et, eb, et, eb); }
                case NEON -> { fp.aaRound(vc, m2, qx, qy, qs, qs, 2f, Colors.withAlpha(0xD0040110, sg), Colors.withAlpha(0xD00A0418, sg));
                    fp.rect(vc, hbM3.set(m).translate(0, 0, 0.05f), qx + 2, qy + qs - 1, qs - 4, 0.75f, Colors.withAlpha(0x903FE0FF, sg)); }
                case EMBER -> { fp.aaRound(vc, m2, qx, qy, qs, qs, 3f, ct, cb);
                    fp.rect4(vc, hbM3.set(m).translate(0, 0, 0.05f), qx + 1, qy + qs - 5, qs - 2, 4, Colors.withAlpha(0xFF7030, sg), Colors.withAlpha(0x48FF7030, sg));
                    fp.ring(vc, m2, qx, qy, qs, qs, 3f, -0.75f, et, eb, et, eb); }
                case CRYSTAL -> { octFill(vc, m2, qx, qy, qs, qs, 3f, ct, cb);
                    octRing(vc, m2, qx, qy, qs, qs, 3f, 0.75f, et, eb, et, eb); }
                default -> fp.aaRound(vc, m2, qx, qy, qs, qs, 3f, ct, cb);
            }
            // the cell under the cursor lifts with the theme's accent washed over it
            if (fp.slotHighlight && (int)q[3] == fp.hoveredSlotIndex && fp.slotGlow > 0.01f) {
                Matrix4f hm = hbM3.set(m).translate(0, 0, 0.06f);
                int g = Colors.withAlpha(acc, 0.3f * fp.slotGlow * a);
                if (gem) octFill(vc, hm, qx, qy, qs, qs, 3f, g, Colors.withAlpha(g, 0.5f));
                else fp.roundRect(vc, hm, qx, qy, qs, qs, 3f, g, Colors.withAlpha(g, 0.5f));
            }
        }
    }

    /**
     * The selected-slot cursor, per theme: GLOSS accent pill with sheen and a white underline;
     * FROST double frame with four twinkling corner stars; NEON flickering tube with an inner
     * line and an underline; EMBER flickering box with rising sparks; CRYSTAL octagon cap with a
     * bobbing gem on top.
     */
    void themedSelection(VertexConsumer vc, FloatingPanels.Panel p) {
        Theme th = fp.activeTheme();
        float a = p.alpha * fp.uiOpacity;
        float qy = p.cells.get(0)[1] + 1, qx = p.selX + 1, x = qx - 3, y = qy - 3, s = 22; // 22 = the 16px slot + 3px each side
        int acc = 0xff000000 | th.accent;
        // pulses only while sunk
        float pulse = fp.sink != null ? fp.hbPulse : 0f;
        // The glow runs from 0.45 (not sunk) to 1.0 at full pulse, scaled by glowStrength.
        float gl = (0.45f + 0.55f * pulse) * fp.glowStrength;
        Matrix4f m = hbM1.set(p.model).translate(0, 0, 0.1f); // lifted above the wells
        switch (th.fx.hud()) {
            case GLOSS -> {
                // accent pill, white sheen, bright-topped rim, white underline
                int light = Colors.lerpColor(acc, -1, 0.45f);
                int g = Colors.withAlpha(acc, 0.35f * gl * a);
                fp.ring(vc, m, x, y, s, s, 6f, 3f, g, g, g & 0xFFFFFF, g & 0xFFFFFF);
                fp.roundRect(vc, m, x + 1, y + 1, s - 2, s - 2, 5f, Colors.withAlpha(acc, (0.18f + 0.12f * pulse) * a), Colors.withAlpha(acc, 0.06f * a));
                fp.roundRect(vc, m, x + 2, y + 2, s - 4, 6, 4f, Colors.withAlpha(0x50FFFFFF, a), Colors.withAlpha(0xFFFFFF, a));
                fp.ring(vc, m, x, y, s, s, 6f, -1.5f, Colors.withAlpha(light, a), Colors.withAlpha(acc, a), Colors.withAlpha(light, a), Colors.withAlpha(acc, a));
                // underline pill
                fp.roundRect(vc, m, x + 7, y + s - 3.25f, s - 14, 1.5f, 0.75f, Colors.withAlpha(-1, 0.9f * a), Colors.withAlpha(-1, 0.9f * a));
            }
            case FROST -> {
                // double frame, four-point star sparkles at the corners
                float t = fp.uiSeconds();
                int e = Colors.withAlpha(acc, a);
                fp.roundRect(vc, m, x + 1, y + 1, s - 2, s - 2, 4f, Colors.withAlpha(acc, (0.22f + 0.15f * pulse) * a), Colors.withAlpha(0x30ffffff, a));
                fp.ring(vc, m, x, y, s, s, 5f, -1.5f, e, e, e, e);
                fp.ring(vc, m, x + 1.5f, y + 1.5f, s - 3, s - 3, 3.5f, -0.6f, Colors.withAlpha(0xE0ffffff, a), Colors.withAlpha(0x80ffffff, a),
                        Colors.withAlpha(0xE0ffffff, a), Colors.withAlpha(0x80ffffff, a));
                for (int k = 0; k < 4; k++) {
                    float tw = 0.55f + 0.45f * (float)Math.sin(t * 3.1 + k * 1.9);
                    // Bit 0 picks left or right and k < 2 picks the top, so k = 0..3 hits
                    // top-left, top-right, bottom-left, bottom-right.
                    float sx = (k & 1) == 0 ? x + 1 : x + s - 1, sy = k < 2 ? y + 1 : y + s - 1;
                    twinkle(vc, hbM2.set(m).translate(0, 0, 0.02f), sx, sy, (2.2f + 1.3f * pulse) * tw, Colors.withAlpha(-1, a * (0.5f + 0.5f * tw)));
                }
            }
            case NEON -> {
                // flickering tube with a white inner line, underline in the result-edge colour
                float t = fp.uiSeconds();
                float br = 0.85f + 0.15f * (float)Math.sin(t * 5.0);
                int pink = Colors.withAlpha(acc, a * br), cyan = Colors.withAlpha(0xff000000 | th.resultEdge, a);
                int bl = Colors.withAlpha(acc, 0.5f * gl * a);
                fp.ring(vc, m, x, y, s, s, 4f, 4f, bl, bl, bl & 0xFFFFFF, bl & 0xFFFFFF);
                fp.roundRect(vc, m, x + 1, y + 1, s - 2, s - 2, 3f, Colors.withAlpha(acc, (0.14f + 0.14f * pulse) * a), Colors.withAlpha(acc, 0.04f * a));
                fp.ring(vc, m, x, y, s, s, 4f, -1.5f, pink, pink, pink, pink);
                fp.ring(vc, m, x + 0.4f, y + 0.4f, s - 0.8f, s - 0.8f, 3.6f, -0.5f, Colors.withAlpha(-1, 0.55f * a), Colors.withAlpha(-1, 0.55f * a),
                        Colors.withAlpha(-1, 0.55f * a), Colors.withAlpha(-1, 0.55f * a));
                int cb = Colors.withAlpha(cyan, 0.45f * gl);
                fp.roundRect(vc, m, x + 4, y + s - 4.5f, s - 8, 3, 1.5f, cb, cb);
                fp.rect(vc, m, x + 5, y + s - 3.5f, s - 10, 1f, cyan);
            }
            case EMBER -> {
                // flickering box on a warm fill, sparks rising off the top edge
                float t = fp.uiSeconds();
                float fl = 0.8f + 0.2f * (float)Math.sin(t * 7.3) * (float)Math.sin(t * 3.1 + 0.7f);
                int yel = 0xff000000 | th.resultEdge, org = 0xFFFF7A20;
                int g = Colors.withAlpha(org, 0.5f * gl * a * fl);
                fp.ring(vc, m, x, y, s, s, 5f, 4f, g, g, g & 0xFFFFFF, g & 0xFFFFFF);
                fp.roundRect(vc, m, x + 1, y + 1, s - 2, s - 2, 4f, Colors.withAlpha(0x12FFB040, a),
                        Colors.withAlpha(0x80FF6020, (0.6f + 0.4f * pulse) * a * fl));
                fp.ring(vc, m, x, y, s, s, 5f, -1.5f, Colors.withAlpha(Colors.lerpColor(yel, -1, 0.4f), a),
                        Colors.withAlpha(org, a), Colors.withAlpha(Colors.lerpColor(yel, -1, 0.4f), a), Colors.withAlpha(org, a));
                Matrix4f sm = hbM2.set(m).translate(0, 0, 0.03f);
                for (int k = 0; k < 4; k++) {
                    // A sawtooth 0..1 repeating about every 1.1s. Sparks are staggered a quarter
                    // cycle apart.
                    float ph = (t * 0.9f + k * 0.25f) % 1f;
                    float sx = x + 4 + k * 4.6f + (float)Math.sin(t * 3.0 + k * 2.1) * 1.2f;
                    // Each spark rises 6.5px over its cycle while shrinking from 1.6 to 0.3 and
                    // fading out.
                    float sy = y + 1.5f - ph * 6.5f;
                    float sz = 1.3f * (1f - ph) + 0.3f;
                    int sc = Colors.withAlpha(Colors.lerpColor(Colors.lerpColor(yel, -1, 0.3f), org, ph), a * (1f - ph) * (0.6f + 0.4f * fp.glowStrength));
                    fp.rect(vc, sm, sx - sz / 2, sy - sz / 2, sz, sz, sc);
                }
            }
            case CRYSTAL -> {
                // octagon glow, fill and rim, with a bobbing gem on the top edge
                float t = fp.uiSeconds();
                int hi = Colors.lerpColor(acc, -1, 0.5f), pink = 0xff000000 | th.resultEdge;
                int g = Colors.withAlpha(acc, 0.4f * gl * a);
                octRing(vc, m, x - 3, y - 3, s + 6, s + 6, 8f, 3f, g & 0xFFFFFF, g & 0xFFFFFF, g, g);
                octFill(vc, m, x + 1, y + 1, s - 2, s - 2, 5f, Colors.withAlpha(acc, (0.24f + 0.14f * pulse) * a), Colors.withAlpha(pink, 0.08f * a));
                octRing(vc, m, x, y, s, s, 6f, 1.5f, Colors.withAlpha(hi, a), Colors.withAlpha(acc, a), Colors.withAlpha(hi, a), Colors.withAlpha(acc, a));
                Matrix4f gm = hbM2.set(m).translate(0, 0, 0.03f);
                // The gem bobs ±0.4px.
                float bob = (float)Math.sin(t * 2.2) * 0.4f;
                // dark outline diamond, coloured core, white top facet
                diamondAt(vc, gm, x + s / 2f, y + 0.5f + bob, 3.6f, 4.2f, Colors.withAlpha(0xFF1C0830, a), Colors.withAlpha(0xFF1C0830, a));
                // translate mutates gm in place, so the white facet quad below also sits at this
                // extra 0.01 z, above both diamonds.
                diamondAt(vc, gm.translate(0, 0, 0.01f), x + s / 2f, y + 0.5f + bob, 2.6f, 3.2f,
                        Colors.withAlpha(Colors.lerpColor(pink, -1, 0.4f), a), Colors.withAlpha(acc, a));
                fp.quad(vc, gm, x + s / 2f, y - 2.7f + bob, Colors.withAlpha(0xC0ffffff, a),
                        x + s / 2f + 1.3f, y - 1.1f + bob, Colors.withAlpha(0x60ffffff, a),
                        x + s / 2f, y + 0.5f + bob, Colors.withAlpha(0xffffff, a),
                        x + s / 2f - 1.3f, y - 1.1f + bob, Colors.withAlpha(0x60ffffff, a));
            }
            default -> { // plain theme-coloured outline box
                int e = Colors.withAlpha(acc, a);
                fp.ring(vc, m, x, y, s, s, 4f, -1.5f, e, e, e, e);
            }
        }
    }

    /**
     * VISION's selected-slot cursor: an accent glow ring around the slot, a faint white fill,
     * a solid accent rim and its fringe.
     */
    void spatialSelection(VertexConsumer vc, FloatingPanels.Panel p) {
        Theme th = fp.activeTheme();
        float a = p.alpha * fp.uiOpacity;
        float qy = p.cells.get(0)[1] + 1, qx = p.selX + 1, qs = 16;
        float pulse = fp.sink != null ? fp.hbPulse : 0f;
        Matrix4f m = hbM1.set(p.model).translate(0, 0, 0.1f); // lifted above the wells
        int e = Colors.withAlpha(0xff000000 | th.accent, a);
        int g = Colors.withAlpha(0xff000000 | th.accent, (0.25f + 0.4f * pulse) * fp.glowStrength * a);
        fp.ring(vc, m, qx - 2, qy - 2, qs + 4, qs + 4, 2.5f, 2.5f, g, g, g & 0xFFFFFF, g & 0xFFFFFF);
        fp.roundRect(vc, m, qx, qy, qs, qs, 1.5f, Colors.withAlpha(0x2EFFFFFF, a), Colors.withAlpha(0x14FFFFFF, a));
        fp.ring(vc, m, qx - 2, qy - 2, qs + 4, qs + 4, 2.5f, -2f, e, e, e, e);
        fp.fringe(vc, m, qx - 2, qy - 2, qs + 4, qs + 4, 2.5f, e, e);
    }

    /**
     * The vanilla-style selected-slot cursor: a dark outline (notched in PIXEL) and a three-step
     * bevel, tinted toward the accent outside PIXEL and darkened for CLASSIC_DARK, with a glow
     * that pulses while sunk.
     */
    void vanillaSelection(VertexConsumer vc, FloatingPanels.Panel p) {
        Theme th = fp.activeTheme();
        boolean classic = th.fx == Theme.Fx.PIXEL;
        float a = p.alpha * fp.uiOpacity;
        float cy = p.cells.get(0)[1] + 1, cx = p.selX + 1, x = cx - 3, y = cy - 3, s = 22; // 22 = the 16px slot + 3px each side
        int acc = 0xff000000 | th.accent;
        float tk = classic ? 0f : 0.35f; // bevel tint toward the accent
        int bright = Colors.withAlpha(Colors.lerpColor(0xFFF4FAF2, acc, tk * 0.6f), a);
        int pale = Colors.withAlpha(Colors.lerpColor(0xFFD5E8D0, acc, tk), a);
        int midc = Colors.withAlpha(Colors.lerpColor(0xFFA1B29D, acc, tk), a);
        // The darkest bevel step is tinted toward the accent darkened 40%, not the raw accent.
        int dark = Colors.withAlpha(Colors.lerpColor(0xFF5F6D5C, Colors.lerpColor(acc, 0xFF000000, 0.4f), tk), a);
        // CLASSIC_DARK uses its own grey ramp
        if (th == Theme.CLASSIC_DARK) {
            bright = Colors.withAlpha(0xFF9C9C9C, a);
            pale = Colors.withAlpha(0xFF6C6C6C, a);
            midc = Colors.withAlpha(0xFF484848, a);
            dark = Colors.withAlpha(0xFF202020, a);
        }
        Matrix4f m = fp.tm(p.model).translate(0, 0, 0.1f); // lifted above the wells
        float pulse = fp.sink != null ? fp.hbPulse : 0f;
        // Not sunk, the glow rests at 0.4 of its base. Outside PIXEL that is 0.45 * 0.4 = 0.18 of
        // glowStrength.
        float gl = (classic ? 0.25f : 0.45f) * (0.4f + pulse) * fp.glowStrength;
        if (gl > 0.01f) {
            int g = Colors.withAlpha(classic ? (th == Theme.CLASSIC_DARK ? 0xFF8A8A8A : 0xFFFFFFFF) : acc, gl * a);
            fp.ring(vc, m, x - 1, y - 1, s + 2, s + 2, classic ? 1f : 2f, 3f, g, g, g & 0xFFFFFF, g & 0xFFFFFF);
        }
        // 1px dark outline, notched in PIXEL
        int ol = Colors.withAlpha(0xC0000000, a);
        // A radius of 0 keeps PIXEL's corners square.
        float sr = classic ? 0f : 1f;
        if (classic) fp.notchFrame(vc, m, x, y, s, s, 1f, ol);
        else fp.ring(vc, m, x, y, s, s, sr, 1f, ol, ol, ol, ol);
        // the bevel: light on the outside, darker toward the inside
        fp.ring(vc, m, x, y, s, s, sr, -1f, bright, pale, bright, pale);
        fp.ring(vc, m, x + 1, y + 1, s - 2, s - 2, 0f, -1f, midc, midc, midc, midc);
        fp.ring(vc, m, x + 2, y + 2, s - 4, s - 4, 0f, -1f, dark, dark, dark, dark);
    }

    void drawSelection(VertexConsumer vc, FloatingPanels.Panel p) {
        // Nothing is drawn without a selection (selX < 0) or without cells, since the code below
        // reads cells.get(0).
        if (fp.vanillaUi() || p.selX < 0 || p.cells.isEmpty()) return;
        if (p.role == FloatingPanels.Role.HOTBAR) {
            if (useVanillaBar()) vanillaSelection(vc, p);
            else if (fp.activeTheme().fx == Theme.Fx.VISION) spatialSelection(vc, p);
            else themedSelection(vc, p);
            return;
        }
        // Panels other than the hotbar get a plain accent box at slot size. Its corner radius is
        // capped at 2.5.
        Theme th = fp.activeTheme();
        float a = p.alpha * fp.uiOpacity;
        float cy = p.cells.get(0)[1] + 1, cs = 16, cx = p.selX + 1, cr = Math.min(2.5f, th.radius);
        int g = Colors.withAlpha(0xff000000 | th.accent, 0.3f * a);
        fp.roundRect(vc, p.model, cx, cy, cs, cs, cr, g, Colors.withAlpha(g, 0.4f));
        int e = Colors.withAlpha(0xff000000 | th.accent, 0.95f * a);
        fp.ring(vc, p.model, cx, cy, cs, cs, cr, 1f, e, e, e, e);
        fp.ring(vc, p.model, cx - 1, cy - 1, cs + 2, cs + 2, cr + 1, 4f * fp.glowStrength,
                Colors.withAlpha(e, 0.5f), Colors.withAlpha(e, 0.5f), th.accent, th.accent);
    }

    /**
     * Compares X only, so cells on one row sort left to right. List.sort is stable, so equal X
     * keeps list order.
     */
    static final Comparator<float[]> BY_X = (u, v) -> Float.compare(u[0], v[0]);

    // Scratch matrices for passes that each want a nudged z — kept fields so the hotbar HUD
    // allocates nothing per frame.
    final Matrix4f hbM1 = new Matrix4f(), hbM2 = new Matrix4f(), hbM3 = new Matrix4f();
}
