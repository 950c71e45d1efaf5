package dev.mivanor.floatingpanels;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mivanor.floatingpanels.compat.Compat;
import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.Ease;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class CardStyles {
    private final FloatingPanels fp;

    CardStyles(FloatingPanels fp) { this.fp = fp; }

    /** Themed "glass card": drop shadow, an accent glow while grabbed, a
     *  translucent fill with a top sheen, the glint sweep, per-theme FX, then
     *  a thin rim and outer fringe. */
    void glassBody(VertexConsumer vc, FloatingPanels.Panel p, float x, float y, float w, float h) {
        Theme th = fp.activeTheme();
        float tk = p.role == FloatingPanels.Role.HOTBAR ? 0f : fp.tintFor(p);
        float a = p.alpha * fp.uiOpacity;
        float body = a * fp.panelOpacity;
        // Cells and rim keep a floor of 35% and 45% of a. With panelOpacity at 0 the fill vanishes
        // while rimA stays at 0.45 * a, so the outline remains.
        float rimA = a * (0.45F + 0.55F * fp.panelOpacity);
        float r = th.radius;
        Matrix4f m = p.model;
        // A flash alone peaks at 0.9 of glowStrength; a grabbed panel's own glow can reach the
        // full value.
        float glow = Math.max(p.glow, fp.themeFlash * 0.9F) * fp.glowStrength;

        // Shadow: a dim second rounded rect offset down and right, behind the card.
        if (fp.shadowStrength > 0.01F) {
            // Shifted right and down (model y points up) and pushed 3 units behind the card.
            // Lifting a panel moves the shadow farther away; lift 8 adds 4 units.
            Matrix4f sm = fp.tm(m).translate(1.5F, -(4.0F + p.lift * 0.5F), -3F);
            // The shadow dims by up to 20% while the panel glows.
            int sh = Colors.withAlpha(th.shadow, a * fp.shadowStrength * (0.4F + 0.6F * fp.panelOpacity) * (1F - 0.2F * p.glow));
            fp.roundRect(vc, sm, x + 2F, y + 2F, w - 4F, h - 4F, r, sh, sh);
            // The fade ring widens with lift, and its outer colors are 0, so the shadow fades out.
            fp.ring(vc, sm, x + 2F, y + 2F, w - 4F, h - 4F, r, 12F + p.lift * 0.5F, sh, sh, 0, 0);
        }
        // Glow while grabbed (or during a theme flash): an outer accent ring,
        // wider and softer for the vision theme.
        boolean vision = th.fx == Theme.Fx.VISION;
        if (glow > 0.01F) {
            int g = Colors.withAlpha(0xFF000000 | th.accent, (vision ? 0.22F : 0.45F) * glow * a);
            // Outer ring colors are the accent with a zero alpha byte, so the glow fades out in
            // the accent hue.
            fp.ring(vc, m, x, y, w, h, r, vision ? 8F : 6F, g, g, th.accent & 0xFFFFFF, th.accent & 0xFFFFFF);
        }

        // Translucent fill, tinted toward the panel's block color.
        fp.aaRound(vc, m, x, y, w, h, r, Colors.withAlpha(fp.tint(th.glassTop, tk * 0.8F), body), Colors.withAlpha(fp.tint(th.glassBottom, tk), body));
        // The sheen is capped at 40% of the card height; h = 20 gives 8.
        float sheenH = Math.min(vision ? 22F : 14F, h * 0.4F);
        // Themes whose sheen color has a zero alpha byte draw no sheen.
        if ((th.sheen >>> 24) != 0)
            fp.roundRect(vc, m, x + 1, y + 1, w - 2, sheenH, r - 1, Colors.withAlpha(th.sheen, rimA), th.sheen & 0xFFFFFF);
        // Vision: a soft white spotlight following the cursor on the hovered card.
        if (vision && p == fp.hovered && fp.spotA > 0.01F) {
            // Small z offsets lift overlays above the fill to avoid z-fighting.
            Matrix4f lm = fp.tm(m).translate(0, 0, 0.03F);
            spotlight(vc, lm, x, y, w, h, r, fp.spotX, fp.spotY, 46F,
                    Colors.withAlpha(0x2EFFFFFF, a * fp.spotA * fp.glowStrength));
        }
        // Glint sweep, staggered per panel during the open animation or driven by a theme flash.
        if (fp.sheenOn()) {
            int idx = fp.panels.indexOf(p);
            // Sweep progress for the open animation. Each later panel in the list starts 0.07 of
            // openT later, and a sweep spans 0.75 of openT. Panel 0 runs from openT 0.32 to 1.07.
            float u = ((fp.openT - 0.32F - 0.07F * idx) / 0.75F);
            // A theme flash overrides the stagger, and all panels sweep together as the flash
            // decays from 1 to 0.
            if (fp.themeFlash > 0F) u = 1F - fp.themeFlash;
            // Drawn only strictly inside (0,1), so nothing shows before the sweep starts or after
            // it ends.
            if (u > 0F && u < 1F) fp.sweep(vc, m, x, y, w, h, u, Colors.withAlpha(0x46FFFFFF, a));
        }
        // Per-theme surface FX, drawn under the rim/fringe.
        if (fp.fxOn()) themeFx(vc, p, th, x, y, w, h, a, rimA);
        // Inner rim, blended toward the accent as the glow rises.
        float rg = Math.min(1F, glow);
        int rimTop = Colors.lerpColor(th.rimTop, 0xEE000000 | th.accent, rg);
        int rimBottom = Colors.lerpColor(th.rimBottom, 0x88000000 | th.accent, rg);
        fp.ring(vc, m, x + 1, y + 1, w - 2, h - 2, Math.max(0F, r - 1F), 1F,
                Colors.withAlpha(rimTop, rimA), Colors.withAlpha(rimBottom, rimA),
                Colors.withAlpha(rimTop, rimA), Colors.withAlpha(rimBottom, rimA));
        // Outer edge fringe in the same rim colors.
        fp.fringe(vc, m, x, y, w, h, r, Colors.withAlpha(rimTop, rimA), Colors.withAlpha(rimBottom, rimA));
        // Vision: a bright hairline along the top edge.
        if (vision) {
            Matrix4f hm = fp.tm(m).translate(0, 0, 0.06F);
            fp.roundRect(vc, hm, x + r, y + 0.6F, w - 2 * r, 0.8F, 0, Colors.withAlpha(0xB0FFFFFF, rimA), Colors.withAlpha(0xB0FFFFFF, rimA));
        }
    }

    /** A bounded glow at (sx,sy) in panel space: a coarse vertex grid whose
     *  fade falls to zero at the panel edges (rounded-rect SDF), so nothing
     *  leaks past the corners. */
    void spotlight(VertexConsumer vc, Matrix4f m, float x, float y, float w, float h, float r, float sx, float sy,
                   float rad, int peak) {
        // About one grid cell per 7 units, clamped to 2..28 per axis so the vertex count stays
        // bounded. w = 100 gives ceil(14.3) = 15 cells.
        int nx = Math.max(2, Math.min(28, (int) Math.ceil(w / 7F)));
        int ny = Math.max(2, Math.min(28, (int) Math.ceil(h / 7F)));
        float[] gx = new float[nx + 1];
        float[] gy = new float[ny + 1];
        for (int i = 0; i <= nx; i++) gx[i] = x + w * i / nx;
        for (int j = 0; j <= ny; j++) gy[j] = y + h * j / ny;
        int[][] c = new int[nx + 1][ny + 1];
        float cx = x + w / 2F, cy = y + h / 2F;
        float hx = w / 2F - r, hy = h / 2F - r;
        for (int i = 0; i <= nx; i++) for (int j = 0; j <= ny; j++) {
            // rounded-rect signed distance (negative inside; corners arc at r)
            float qx = Math.abs(gx[i] - cx) - hx, qy = Math.abs(gy[j] - cy) - hy;
            float ox = Math.max(qx, 0), oy = Math.max(qy, 0);
            // Rounded-box signed distance: hx and hy are the half extents of the straight part,
            // and the corners are arcs of radius r around it.
            float sd = (float) Math.sqrt(ox * ox + oy * oy) + Math.min(Math.max(qx, qy), 0F) - r;
            // Alpha is 1 from 2 units inside the edge inward, falls linearly to 0 at the edge, and
            // stays 0 outside, so the glow never crosses the rounded border.
            float inside = Ease.clamp01(-sd / 2F); // 2px feather into the edge
            float dx = gx[i] - sx, dy = gy[j] - sy;
            // Gaussian falloff from the cursor. At distance rad it is e^-1, about 0.37, and at
            // 2*rad it is about 0.018.
            float k = (float) Math.exp(-(dx * dx + dy * dy) / (rad * rad));
            c[i][j] = Colors.withAlpha(peak, k * inside);
        }
        for (int i = 0; i < nx; i++) for (int j = 0; j < ny; j++) {
            int c00 = c[i][j], c01 = c[i][j + 1], c11 = c[i + 1][j + 1], c10 = c[i + 1][j];
            // A cell is skipped only when all four corner colors have a zero alpha byte.
            if (((c00 | c01 | c11 | c10) >>> 24) == 0) continue; // fully dark cell
            // Four vertices go around each cell's corners, so the consumer is expected to take
            // quads. The same holds for the tether and ring below.
            fp.vtx(vc, m, gx[i], gy[j], c00);
            fp.vtx(vc, m, gx[i], gy[j + 1], c01);
            fp.vtx(vc, m, gx[i + 1], gy[j + 1], c11);
            fp.vtx(vc, m, gx[i + 1], gy[j], c10);
        }
    }

    /** Per-theme surface effects: corner folds, gloss streaks, and small
     *  animated particles. Gated by fp.fxOn() at the call site. */
    void themeFx(VertexConsumer vc, FloatingPanels.Panel p, Theme th, float x, float y, float w, float h, float a, float rimA) {
        Matrix4f m = fp.tm(p.model).translate(0, 0, 0.05F); // above the fills
        // Seconds since the screen opened; drives every looping effect below.
        float t = (fp.animNanos() - fp.openNanos) / 1_000_000_000F;
        // The seed comes from the role and the rounded position. Moving the panel by one unit
        // changes it and reshuffles every hash-placed crystal, sparkle, spark, petal and bubble.
        int seed = p.role.ordinal() * 31 + Math.round(x) * 7 + Math.round(y);
        float s = Math.min(w, h);
        switch (th.fx) {
            case GLOSS -> {
                // Two diagonal highlight streaks off the top-left corner.
                float s1 = s * 0.22F, s2 = s * 0.42F, s3 = s * 0.5F;
                int c = Colors.withAlpha(0x30FFFFFF, a);
                int c2 = Colors.withAlpha(0x18FFFFFF, a);
                fp.tri(vc, m, x + s1, y + 1, x + s2, y + 1, x + 1, y + s2, c);
                fp.tri(vc, m, x + s1, y + 1, x + 1, y + s2, x + 1, y + s1, c);
                fp.tri(vc, m, x + s2 + 3, y + 1, x + s3 + 3, y + 1, x + 1, y + s3 + 3, c2);
                fp.tri(vc, m, x + s2 + 3, y + 1, x + 1, y + s3 + 3, x + 1, y + s2 + 3, c2);
            }
            case FROST -> {
                // Frost rime: translucent ice caps at the top-left and
                // bottom-right corners + small crystals along the top edge.
                int rime = Colors.withAlpha(0x99FFFFFF, a);
                float k = Math.min(16F, s * 0.35F);
                fp.tri(vc, m, x + 1, y + 1, x + k, y + 1, x + 1, y + k, rime);
                fp.tri(vc, m, x + w - 1, y + h - 1, x + w - k, y + h - 1, x + w - 1, y + h - k,
                        Colors.withAlpha(0x40DDEEFF, a));
                for (int i = 0; i < 4; i++) {
                    float fx = x + 6 + Colors.hash(seed, i) * (w - 12);
                    float fy = y + 2 + Colors.hash(seed, i + 9) * 3;
                    fp.rect(vc, m, fx, fy, 1, 1, Colors.withAlpha(0xCCFFFFFF, a));
                }
                // A slowly rocking six-point snowflake at the top-right corner
                // of panels large enough to hold it.
                if (s >= 30) {
                    float cx = x + w - 10, cy = y + 10, r = 5.5F;
                    int fl = Colors.withAlpha(0xFF000000 | Colors.lerpColor(0xFFFFFFFF, 0xFF000000 | th.accent, 0.6F), a * 0.8F);
                    for (int i = 0; i < 3; i++) {
                        // Three lines through the center at 60° steps form six arms. The whole
                        // flake rocks by ±0.2 rad.
                        double ang = Math.PI / 3 * i + 0.2 * Math.sin(t * 0.5);
                        float dx = (float) Math.cos(ang) * r, dy = (float) Math.sin(ang) * r;
                        line(vc, m, cx - dx, cy - dy, cx + dx, cy + dy, 0.8F, fl);
                    }
                }
            }
            case NEON -> {
                // Pulsing outer neon halo in the accent color.
                float pulse = 0.65F + 0.35F * (float) Math.sin(t * 2.2 + seed * 0.1);
                int halo = Colors.withAlpha(0xFF000000 | th.accent, 0.22F * pulse * a * fp.glowStrength);
                // Drawn with p.model rather than the lifted m, so the halo sits at body depth like
                // the glow ring.
                fp.ring(vc, p.model, x, y, w, h, th.radius, 5F, halo, halo, th.accent, th.accent);
                // Second thin rim inside the card.
                int cyan = Colors.withAlpha(th.rimBottom | 0xFF000000, 0.55F * rimA);
                fp.ring(vc, m, x + 3, y + 3, w - 6, h - 6, Math.max(0F, th.radius - 2F), 0.75F, cyan, cyan, cyan, cyan);
                // Scanlines every 3px, scrolling slowly.
                int sl = Colors.withAlpha(0x0CFFFFFF, a);
                // The scanline offset wraps every 3 units, so the pattern repeats every half
                // second.
                float off = (t * 6F) % 3F;
                for (float yy = y + 2 + off; yy < y + h - 2; yy += 3F)
                    fp.rect(vc, m, x + 2, yy, w - 4, 0.6F, sl);
            }
            case CRYSTAL -> {
                // Gem facets: bright planes at the top-right corner.
                float k = Math.min(18F, s * 0.4F);
                fp.tri(vc, m, x + w - 1, y + 1, x + w - k, y + 1, x + w - 1, y + k, Colors.withAlpha(0x22FFFFFF, a));
                fp.tri(vc, m, x + w - 1, y + k, x + w - k, y + 1, x + w - k * 0.5F, y + k * 0.9F, Colors.withAlpha(0x12FFFFFF, a));
                // Dark under-cut at the bottom-left corner.
                fp.tri(vc, m, x + 1, y + h - 1, x + k, y + h - 1, x + 1, y + h - k, Colors.withAlpha(0x26000000, a));
                // Up to three individually twinkling sparkles.
                for (int i = 0; i < 3; i++) {
                    float tw = (float) Math.sin(t * (1.3 + Colors.hash(seed, i) * 1.4) + Colors.hash(seed, i + 5) * 6.28);
                    // Drawn only while tw > 0.2, so each sparkle is visible for about 44% of its
                    // cycle.
                    if (tw <= 0.2F) continue;
                    float sx = x + 5 + Colors.hash(seed, i + 11) * (w - 10);
                    float sy = y + 4 + Colors.hash(seed, i + 17) * (h - 8);
                    float arm = 2 + 2 * tw; // white core star with a slightly larger accent star over it
                    star(vc, m, sx, sy, arm, Colors.withAlpha(0xFFFFFFFF, 0.75F * tw * a));
                    star(vc, m, sx, sy, 2.5F + 2 * tw, Colors.withAlpha(0xFF000000 | th.accent, 0.25F * tw * a));
                }
            }
            case EMBER -> {
                // Warm flickering glow at the bottom + rising sparks.
                float hh = Math.min(h * 0.5F, 28F);
                float flick = 0.85F + 0.15F * (float) Math.sin(t * 7F + seed);
                fp.roundRect(vc, m, x + 1, y + h - hh, w - 2, hh - 1, Math.max(0F, th.radius - 1F),
                        Colors.withAlpha(0x00FF7A20, a), Colors.withAlpha(0xFFFF6A20, 0.34F * flick * a));
                // One spark per 28 units of width, clamped to 2..7; w = 100 gives 4.
                int n = Math.max(2, Math.min(7, Math.round(w / 28F)));
                for (int i = 0; i < n; i++) {
                    float sp = 8 + Colors.hash(seed, i) * 10;
                    float life = h * 0.85F;
                    // Each spark loops over a life of 85% of the height. The hashed phase offset
                    // keeps sparks from rising in step.
                    float u = ((t * sp + Colors.hash(seed, i + 3) * life) % life) / life; // 0 rising → 1 spent
                    float sx = x + 4 + Colors.hash(seed, i + 7) * (w - 8) + (float) Math.sin(t * 2 + i) * 1.5F;
                    float sy = y + h - 3 - u * life;
                    float al = (1 - u) * 0.9F;
                    fp.rect(vc, m, sx, sy, 1.6F, 1.6F, Colors.withAlpha(0xFFFFC060, al * a));
                    fp.rect(vc, m, sx - 0.8F, sy - 0.8F, 3.2F, 3.2F, Colors.withAlpha(0xFFFF7020, 0.35F * al * a));
                }
            }
            case PETALS -> {
                // A five-petal blossom at the top-right corner of panels large
                // enough to hold it.
                if (s >= 30) {
                    float cx = x + w - 11, cy = y + 10, r = 3.2F;
                    for (int i = 0; i < 5; i++) {
                        double ang = Math.PI * 2 * i / 5 + 0.15 * Math.sin(t * 0.6);
                        float px = cx + (float) Math.cos(ang) * r, py = cy + (float) Math.sin(ang) * r;
                        petal(vc, m, px, py, r + 0.2F, (float) ang, Colors.withAlpha(0xFFFFB8D2, 0.85F * a));
                    }
                    fp.rect(vc, m, cx - 1, cy - 1, 2, 2, Colors.withAlpha(0xFFFFE070, a));
                }
                // Falling petals tumbling down the card, fading in and out.
                int n = Math.max(2, Math.min(6, Math.round(w / 34F)));
                for (int i = 0; i < n; i++) {
                    float sp = 6 + Colors.hash(seed, i) * 6;
                    float life = h + 10;
                    float u = ((t * sp + Colors.hash(seed, i + 3) * life) % life) / life;
                    // The modulo wraps a petal that sways past the right inset back to the left.
                    float px = x + 4 + (Colors.hash(seed, i + 7) * (w - 8) + u * 18) % (w - 8); // drifting sway
                    float py = y + 2 + u * (h - 6);
                    // Fades in over the first sixth of the fall and out over the last sixth; u =
                    // 0.1 gives 0.6.
                    float fade = Math.min(1F, Math.min(u * 6F, (1 - u) * 6F));
                    petal(vc, m, px, py, 2.6F, t * (0.8F + Colors.hash(seed, i + 11)) + i,
                            Colors.withAlpha(0xFFFF9EC4, 0.7F * fade * a));
                }
            }
            case BUBBLES -> {
                // Water surface along the top edge: a dim blue strip with
                // shimmer ticks bobbing along it.
                float wave = (float) Math.sin(t * 1.4 + seed * 0.2);
                fp.roundRect(vc, m, x + 2, y + 2, w - 4, Math.min(10F, h * 0.25F), Math.max(0F, th.radius - 2F),
                        Colors.withAlpha(0x2AA8F0FF, a * (0.8F + 0.2F * wave)), Colors.withAlpha(0x00A8F0FF, a));
                for (float xx = x + 6; xx < x + w - 6; xx += 9) {
                    float k = 0.5F + 0.5F * (float) Math.sin(t * 2.1 + xx * 0.35F);
                    fp.rect(vc, m, xx, y + 3.5F + 1.2F * (float) Math.sin(t * 1.7 + xx * 0.2F), 4, 0.7F,
                            Colors.withAlpha(0x60D8FAFF, k * a));
                }
                // Bubbles: hollow rings with a highlight dot, rising + swaying,
                // fading out as they reach the top.
                int n = Math.max(2, Math.min(7, Math.round(w / 26F)));
                for (int i = 0; i < n; i++) {
                    float sp = 7 + Colors.hash(seed, i) * 9;
                    float life = h * 0.9F;
                    float u = ((t * sp + Colors.hash(seed, i + 3) * life) % life) / life; // 0 bottom → 1 pop
                    float d = 1.6F + Colors.hash(seed, i + 5) * 2.2F;
                    // Subtracting d keeps the whole bubble inside the right inset.
                    float bx = x + 4 + Colors.hash(seed, i + 7) * (w - 8 - d) + (float) Math.sin(t * 2.4 + i) * 1.2F;
                    float by = y + h - 3 - d - u * (life - d);
                    // Fades in over the first eighth of the rise and out over the last 40%; u =
                    // 0.9 gives 0.25.
                    float al = Math.min(1F, (1 - u) * 2.5F) * Math.min(1F, u * 8F); // fade in at the bottom, out at the pop
                    int c = Colors.withAlpha(0xFFCFF6FF, 0.55F * al * a);
                    fp.ring(vc, m, bx, by, d, d, d / 2F, 0.5F, c, c, c, c);
                    fp.rect(vc, m, bx + d * 0.25F, by + d * 0.2F, 0.6F, 0.6F, Colors.withAlpha(0xFFFFFFFF, 0.7F * al * a));
                }
            }
            case AURORA -> {
                // Aurora curtains: swaying bands alternating accent and
                // result-edge colors, hanging from the top edge.
                float bandH = Math.min(h * 0.55F, 34F);
                int bands = Math.max(2, Math.min(6, Math.round(w / 30F)));
                for (int i = 0; i < bands; i++) {
                    // Each band gets an equal slot of width and draws 80% of it.
                    float bw = w / bands;
                    float sway = (float) Math.sin(t * 0.7 + i * 1.3 + seed * 0.05) * bw * 0.25F;
                    float bx = x + 2 + i * bw + sway;
                    // Band height oscillates between 60% and 100% of bandH.
                    float bh = bandH * (0.6F + 0.4F * (0.5F + 0.5F * (float) Math.sin(t * 0.9 + i * 2.1)));
                    // The clamp stops sway from pushing a band past the left inset or its right
                    // edge past x + w - 2.
                    bx = Math.max(x + 2, Math.min(x + w - 2 - bw * 0.8F, bx));
                    // Even bands use the accent, odd bands the result edge.
                    int col = (i & 1) == 0 ? 0xFF000000 | th.accent : 0xFF000000 | th.resultEdge;
                    float k = 0.16F + 0.08F * (float) Math.sin(t * 1.1 + i);
                    // Vertical gradient: bright at the top, fading to nothing below.
                    fp.rect4(vc, m, bx, y + 2, bw * 0.8F, bh, Colors.withAlpha(col, k * a), Colors.withAlpha(col & 0xFFFFFF, 0F));
                }
                // Twinkling stars within the curtain band.
                for (int i = 0; i < 4; i++) {
                    float tw = (float) Math.sin(t * (1.1 + Colors.hash(seed, i) * 1.2) + Colors.hash(seed, i + 5) * 6.28);
                    if (tw <= 0.3F) continue;
                    float sx = x + 5 + Colors.hash(seed, i + 11) * (w - 10);
                    // Stars stay within the curtain band, and within 3 units of the top and
                    // bottom.
                    float sy = y + 3 + Colors.hash(seed, i + 17) * Math.min(h - 6, bandH);
                    fp.rect(vc, m, sx, sy, 0.8F, 0.8F, Colors.withAlpha(0xFFFFFFFF, 0.8F * tw * a));
                }
            }
            case PIXEL -> {
                // A 2px bevel: light top/left strokes, dark bottom/right.
                int lt = Colors.withAlpha(fp.activeTheme().px(0xFFFFFFFF), rimA);
                int dk = Colors.withAlpha(fp.activeTheme().px(0xFF555555), rimA);
                fp.rect(vc, m, x + 2, y + 2, w - 5, 2, lt); // top
                fp.rect(vc, m, x + 2, y + 2, 2, h - 5, lt); // left
                // The dark strokes are drawn after the light ones, so they win where the strokes
                // overlap near the top-right and bottom-left.
                fp.rect(vc, m, x + 3, y + h - 4, w - 5, 2, dk); // bottom
                fp.rect(vc, m, x + w - 4, y + 3, 2, h - 5, dk); // right
            }
        }
    }

    /** A petal: a thin asymmetric diamond oriented along ang. */
    void petal(VertexConsumer vc, Matrix4f m, float cx, float cy, float r, float ang, int c) {
        float ca = (float) Math.cos(ang), sa = (float) Math.sin(ang);
        // The petal's half-width is 45% of r. The back tip sits r behind the center and the front
        // tip 0.7 r ahead.
        float lx = ca * r, ly = sa * r, wx = -sa * r * 0.45F, wy = ca * r * 0.45F;
        fp.tri(vc, m, cx - lx, cy - ly, cx + wx, cy + wy, cx + lx * 0.7F, cy + ly * 0.7F, c);
        fp.tri(vc, m, cx - lx, cy - ly, cx + lx * 0.7F, cy + ly * 0.7F, cx - wx, cy - wy, c);
    }

    /** A four-point sparkle (thin crossing tris). */
    void star(VertexConsumer vc, Matrix4f m, float cx, float cy, float r, int c) {
        // Each arm is a flat diamond whose width is 18% of its length.
        fp.tri(vc, m, cx - r, cy, cx + r, cy, cx, cy - r * 0.18F, c);
        fp.tri(vc, m, cx - r, cy, cx + r, cy, cx, cy + r * 0.18F, c);
        fp.tri(vc, m, cx, cy - r, cx, cy + r, cx - r * 0.18F, cy, c);
        fp.tri(vc, m, cx, cy - r, cx, cy + r, cx + r * 0.18F, cy, c);
    }

    /** A thick line as two tris. */
    void line(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, float wd, int c) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Skipping near-zero lengths avoids dividing by zero when normalising.
        if (len < 1e-3F) return;
        float nx = -dy / len * wd / 2F, ny = dx / len * wd / 2F;
        fp.tri(vc, m, x0 + nx, y0 + ny, x1 + nx, y1 + ny, x1 - nx, y1 - ny, c);
        fp.tri(vc, m, x0 + nx, y0 + ny, x1 - nx, y1 - ny, x0 - nx, y0 - ny, c);
    }

    /** Vanilla-style panel: 1px dark outline with chamfered corners, a
     *  light/dark bevel, a gradient face, drop shadow and glint sweep. */
    void classicBody(VertexConsumer vc, FloatingPanels.Panel p, float x, float y, float w, float h) {
        Theme th = fp.activeTheme();
        float a = p.alpha * fp.uiOpacity;
        float body = a * (0.25F + 0.75F * fp.panelOpacity);
        Matrix4f m = p.model;
        float r = th.radius, bw = 2F;
        float glow = Math.max(p.glow, fp.themeFlash * 0.9F) * fp.glowStrength;

        if (fp.shadowStrength > 0.01F) {
            Matrix4f sm = fp.tm(m).translate(1.5F, -(4.0F + p.lift * 0.5F), -3F);
            int sh = Colors.withAlpha(th.shadow, a * fp.shadowStrength * (0.5F + 0.5F * fp.panelOpacity));
            fp.roundRect(vc, sm, x + 1F, y + 1F, w - 2F, h - 2F, r, sh, sh);
            fp.ring(vc, sm, x + 1F, y + 1F, w - 2F, h - 2F, r, 9F + p.lift * 0.4F, sh, sh, 0, 0);
        }
        // Warm glow ring around the outline while grabbed.
        if (glow > 0.01F) {
            int g = Colors.withAlpha(0xFFFFF6D8, 0.5F * glow * a);
            fp.ring(vc, m, x - 1F - fp.aaWidth(), y - 1F - fp.aaWidth(), w + 2F + 2F * fp.aaWidth(), h + 2F + 2F * fp.aaWidth(), 1.7F, 5F, g, g, 0xFFF6D8, 0xFFF6D8);
        }

        // Body on a 5x5 cell grid: corner cells stay empty, edge cells get
        // the outline, the inner ring the bevel and the center the face.
        float sk = fp.shulkerK(p);
        // While the shulker tint applies, the block tint is zeroed.
        float tk = sk > 0F ? 0F : fp.tintFor(p); // shulker tint replaces the block tint
        int face = sk > 0F ? 0xFF000000 | fp.shulkerTint : fp.tint(fp.activeTheme().px(0xFFC6C6C6), tk * 0.6F);
        int faceTop = sk > 0F ? Colors.lerpColor(0xFF000000 | fp.shulkerTint, 0xFFFFFFFF, 0.06F) : fp.tint(fp.activeTheme().px(0xFFCBCBCB), tk * 0.6F);
        int hi = sk > 0F ? Colors.lerpColor(0xFF000000 | fp.shulkerTint, 0xFFFFFFFF, 0.45F) : fp.activeTheme().px(0xFFFFFFFF);
        int lo = sk > 0F ? fp.shulkerDark(0.55F) : fp.activeTheme().px(0xFF555555);
        int ol = Colors.withAlpha(0xFF0E0E0E, body);
        int hiC = Colors.withAlpha(hi, body), loC = Colors.withAlpha(lo, body), mid = Colors.withAlpha(faceTop, body);
        // gx and gy are scratch arrays owned by fp and rewritten on every call. chamferOutline
        // below reads the same six entries, so they must be filled before it runs.
        float[] gx = fp.gridX, gy = fp.gridY;
        // Column and row edges are a 1-unit outline outside the card, a bevel band of bw inside
        // each edge, and the face between them.
        gx[0] = x - 1; gx[1] = x; gx[2] = x + bw; gx[3] = x + w - bw; gx[4] = x + w; gx[5] = x + w + 1;
        gy[0] = y - 1; gy[1] = y; gy[2] = y + bw; gy[3] = y + h - bw; gy[4] = y + h; gy[5] = y + h + 1;
        for (int j = 0; j < 5; j++) for (int i = 0; i < 5; i++) {
            boolean ex = i == 0 || i == 4, ey = j == 0 || j == 4;
            // Cells on both outer edges are the four corners. Leaving them empty gives the outline
            // its chamfered look.
            if (ex && ey) continue;
            // Bevel: light top/left strokes, dark bottom/right, face-colored
            // at the two mixed corners.
            int c;
            if (ex || ey) c = ol;
            else if (i == 2 && j == 2) { fp.rect4(vc, m, gx[2], gy[2], gx[3] - gx[2], gy[3] - gy[2], Colors.withAlpha(faceTop, body), Colors.withAlpha(face, body)); continue; }
            else c = (i == 3 && j == 1) || (i == 1 && j == 3) ? mid : (j == 1 || i == 1 ? hiC : loC);
            fp.rect(vc, m, gx[i], gy[j], gx[i + 1] - gx[i], gy[j + 1] - gy[j], c);
        }
        // Outer 1px outline with chamfered corners.
        fp.chamferOutline(vc, m, gx, gy, ol);
        if (fp.sheenOn()) {
            int idx = fp.panels.indexOf(p);
            float u = (fp.openT - 0.32F - 0.07F * idx) / 0.75F;
            if (fp.themeFlash > 0F) u = 1F - fp.themeFlash;
            if (u > 0F && u < 1F) fp.sweep(vc, fp.tm(m).translate(0, 0, 0.05F), x, y, w, h, u, Colors.withAlpha(0x40FFFFFF, a));
        }
    }

    /** A board panel: dark outline, a two-tone rim (highlight top/left,
     *  shade bottom/right) and an inset tinted face. */
    void boardBody(VertexConsumer vc, FloatingPanels.Panel p, float x, float y, float w, float h) {
        Theme th = fp.activeTheme();
        float a = p.alpha * fp.uiOpacity;
        float body = a * (0.3F + 0.7F * fp.panelOpacity);
        Matrix4f m = p.model;
        float r = th.radius, bw = 2F;
        float glow = Math.max(p.glow, fp.themeFlash * 0.9F) * fp.glowStrength;

        if (fp.shadowStrength > 0.01F) {
            Matrix4f sm = fp.tm(m).translate(1.5F, -(3.0F + p.lift * 0.5F), -3F);
            int sh = Colors.withAlpha(th.shadow, a * fp.shadowStrength * (0.5F + 0.5F * fp.panelOpacity));
            fp.roundRect(vc, sm, x + 1F, y + 1F, w - 2F, h - 2F, r, sh, sh);
            fp.ring(vc, sm, x + 1F, y + 1F, w - 2F, h - 2F, r, 9F + p.lift * 0.4F, sh, sh, 0, 0);
        }
        if (glow > 0.01F) {
            // Diffuse white glow ring while grabbed.
            int g = Colors.withAlpha(0xFFFFFFFF, 0.35F * glow * a);
            fp.ring(vc, m, x - 1F, y - 1F, w + 2F, h + 2F, r + 1F, 4F, g, g, 0xFFFFFF, 0xFFFFFF);
        }

        boolean res = p.role == FloatingPanels.Role.RESULT;
        // Only the hotbar face is tinted, by 0.12.
        float hk = p.role == FloatingPanels.Role.HOTBAR ? 0.12F : 0F;
        // Rim colors; the result panel blends them toward the theme's result edge.
        int hi = res ? Colors.lerpColor(th.rimTop, 0xFF000000 | th.resultEdge, 0.55F) : th.rimTop;
        int lo = res ? Colors.lerpColor(th.rimBottom, 0xFF000000 | th.resultEdge, 0.4F) : th.rimBottom;
        int ol = Colors.withAlpha(0xFF141418, body);
        // Each layer sits 0.02 above the previous one, so the outline, rim and face stack without
        // z-fighting.
        Matrix4f m1 = fp.tm(m).translate(0, 0, 0.02F);
        Matrix4f m2 = fp.tm(m).translate(0, 0, 0.04F);
        // Outline, then the highlight and shade layers, then the inset face.
        fp.aaRound(vc, m, x - 1F, y - 1F, w + 2F, h + 2F, r + 1F, ol, ol);
        // The highlight fills the whole card. The shade layer is shifted by bw toward the
        // bottom-right and kept full size, so only a bw strip of highlight stays visible at the
        // top and left.
        fp.roundRect(vc, m1, x, y, w, h, r, Colors.withAlpha(hi, body), Colors.withAlpha(hi, body));
        fp.roundRect(vc, m1, x + bw, y + bw, w - bw, h - bw, r, Colors.withAlpha(lo, body), Colors.withAlpha(lo, body));
        // The inset face covers the middle of both layers, leaving a highlight rim at the top and
        // left and a shade rim at the bottom and right. Its radius is floored at 1.
        fp.roundRect(vc, m2, x + bw, y + bw, w - 2 * bw, h - 2 * bw, Math.max(1F, r - bw),
                Colors.withAlpha(fp.tint(th.glassTop, hk), body), Colors.withAlpha(fp.tint(th.glassBottom, hk), body));
        if (fp.sheenOn()) {
            int idx = fp.panels.indexOf(p);
            float u = (fp.openT - 0.32F - 0.07F * idx) / 0.75F;
            if (fp.themeFlash > 0F) u = 1F - fp.themeFlash;
            if (u > 0F && u < 1F) fp.sweep(vc, fp.tm(m).translate(0, 0, 0.05F), x, y, w, h, u, Colors.withAlpha(0x30FFFFFF, a));
        }
    }

    /** Outer glow behind the panel body, tinted from the block color and
     *  the theme accent. Always on for grid or anchored panels, otherwise
     *  only while grabbed. */
    void aura(VertexConsumer vc, FloatingPanels.Panel p, float a) {
        // Falls back to the panel rect when no body rect is set.
        float[] rc = p.body != null ? p.body : new float[]{p.x, p.y, p.w, p.h};
        Matrix4f bm = fp.tm(p.model).translate(0, 0, -2F);
        Theme th = fp.activeTheme();
        int c = 0xFF000000 | Colors.lerpColor(Colors.lerpColor(0xFF000000 | fp.blockTint, 0xFF000000 | th.accent, 0.35F), 0xFFFFFFFF, 0.15F);
        float pulse = 0.85F + 0.15F * (float) Math.sin((fp.animNanos() - fp.openNanos) / 1_000_000_000F * 1.7);
        float grabGlow = Math.min(1F, p.glow);
        // Free panels get no base glow, so their aura comes only from the grab glow.
        float base = p.grid == null && !p.anchored ? 0F : 1F;
        // A full grab glow raises the factor by 1.5x. With hybridGlow 1 and grabGlow = 1, k = 1.5.
        float k = fp.hybridGlow * Math.max(base, grabGlow) * (1F + 0.5F * grabGlow);
        if (k <= 0.002F) return;
        // Inner alpha is capped at 0.85.
        int in = Colors.withAlpha(c, Math.min(0.85F, 0.7F * k * a * pulse));
        fp.ring(vc, bm, rc[0], rc[1], rc[2], rc[3], th.radius, 10F + 8F * grabGlow + 6F * fp.hybridGlow, in, in, c & 0xFFFFFF, c & 0xFFFFFF);
    }

    /** The tilted backdrop diamond: only with the backdrop on, for container
     *  panels, outside the creative screen, when a result panel exists. */
    boolean showDiamond(FloatingPanels.Panel p) {
        if (!fp.backdrop || p.role != FloatingPanels.Role.CONTAINER) return false;
        if (fp.layoutScreen instanceof CreativeModeInventoryScreen) return false;
        for (FloatingPanels.Panel o : fp.panels) if (o.role == FloatingPanels.Role.RESULT) return true;
        return false;
    }

    void diamond(VertexConsumer vc, FloatingPanels.Panel p, float a) {
        float[] rc = p.body != null ? p.body : new float[]{p.x, p.y, p.w, p.h};
        float cx = rc[0] + rc[2] / 2F, cy = rc[1] + rc[3] / 2F;
        // The diamond square is 108% of the larger side plus 10 units.
        float sz = Math.max(rc[2], rc[3]) * 1.08F + 10F;
        // Converts the GUI-space center (origin top-left, y down) to model space (origin at screen
        // center, y up). The rotation then pivots on the panel center; with guiW = 400 and cx =
        // 200, px is 0.
        float px = cx - fp.guiW / 2F, py = fp.guiH / 2F - cy;
        // Rotate the square about the panel's center.
        Matrix4f dm = fp.tm(p.model).translate(px, py, -1.5F)
                .rotateZ((float) Math.toRadians(22)).translate(-px, -py, 0F);
        int c = 0xFF000000 | fp.blockTint;
        int top = Colors.lerpColor(c, 0xFFFFFFFF, 0.12F);
        int bot = Colors.lerpColor(c, 0xFF000000, 0.18F);
        float al = a * (0.35F + 0.65F * fp.panelOpacity);
        float qx = cx - sz / 2F, qy = cy - sz / 2F;
        // Dark outline, then the gradient fill and a two-tone rim.
        fp.aaRound(vc, dm, qx - 1F, qy - 1F, sz + 2F, sz + 2F, 4F, Colors.withAlpha(0xFF141418, al), Colors.withAlpha(0xFF141418, al));
        Matrix4f dm2 = fp.tm(dm).translate(0, 0, 0.02F);
        fp.roundRect(vc, dm2, qx, qy, sz, sz, 3F, Colors.withAlpha(top, al), Colors.withAlpha(bot, al));
        fp.ring(vc, fp.tm(dm).translate(0, 0, 0.04F), qx, qy, sz, sz, 3F, 1F,
                Colors.withAlpha(Colors.lerpColor(c, 0xFFFFFFFF, 0.35F), al), Colors.withAlpha(Colors.lerpColor(c, 0xFF000000, 0.35F), al),
                Colors.withAlpha(Colors.lerpColor(c, 0xFFFFFFFF, 0.35F), al), Colors.withAlpha(Colors.lerpColor(c, 0xFF000000, 0.35F), al));
    }

    /** Enchanting screen only: the pixel theme draws a recessed well over
     *  the enchant option area; every other theme draws the book halo. */
    void enchantWell(VertexConsumer vc, FloatingPanels.Panel p, float a) {
        if (!(fp.layoutScreen instanceof EnchantmentScreen)) return;
        float wx = fp.originX + 59, wy = fp.originY + 13;
        float ww = 110, wh = 59;
        Theme th = fp.activeTheme();
        boolean px = th.fx == Theme.Fx.PIXEL;
        // Every theme except pixel draws the book halo and stops here.
        if (!px) { bookHalo(vc, p, a, th); return; }
        // The well is drawn only when this panel contains the well's center.
        if (!p.contains(wx + ww / 2F, wy + wh / 2F)) return;
        float ca = a * (0.35F + 0.65F * fp.panelOpacity);
        Matrix4f m = fp.tm(p.model).translate(0, 0, 0.15F); // over the panel body
        float r = px ? 2.5F : Math.min(5F, th.radius * 0.6F);
        if (px) {
            // Dark edge, light bottom/right rim, gray well face.
            int d0 = th.px(0xFF373737), l0 = th.px(0xFFFFFFFF), w0 = th.px(0xFF8B8B8B);
            // A dark base, a light layer offset one unit down-right, and a gray face inset one
            // unit on each side. This leaves a dark edge on the top and left and a light one on
            // the bottom and right.
            fp.aaRound(vc, m, wx, wy, ww, wh, r, Colors.withAlpha(d0, ca), Colors.withAlpha(d0, ca));
            fp.aaRound(vc, m, wx + 1, wy + 1, ww - 1, wh - 1, r, Colors.withAlpha(l0, ca), Colors.withAlpha(l0, ca));
            fp.aaRound(vc, m, wx + 1, wy + 1, ww - 2, wh - 2, r - 1, Colors.withAlpha(w0, ca), Colors.withAlpha(w0, ca));
        } else {
            fp.aaRound(vc, m, wx, wy, ww, wh, r, Colors.withAlpha(th.cellTop, ca), Colors.withAlpha(th.cellBottom, ca));
            fp.ring(vc, m, wx, wy, ww, wh, r, -1F, Colors.withAlpha(th.cellEdgeTop, ca), Colors.withAlpha(th.cellEdgeBottom, ca),
                    Colors.withAlpha(th.cellEdgeTop, ca), Colors.withAlpha(th.cellEdgeBottom, ca));
        }
    }

    /** A pulsing accent glow at the enchanting book, a thin ring around it
     *  and eight dots orbiting on that ring. */
    void bookHalo(VertexConsumer vc, FloatingPanels.Panel p, float a, Theme th) {
        float bx = fp.originX + 33, by = fp.originY + 29.5F;
        // Drawn only on the panel that contains the book point.
        if (!p.contains(bx, by)) return;
        float t = (System.nanoTime() - fp.openNanos) / 1_000_000_000F;
        int ac = 0xFF000000 | th.accent;
        Matrix4f m = fp.tm(p.model).translate(0, 0, 0.15F); // over the panel body
        float pulse = 0.85F + 0.15F * (float) Math.sin(t * 1.6);
        // Glow: a filled disc with a soft outer fade.
        int gc = Colors.withAlpha(ac, 0.2F * a * pulse * (0.4F + 0.6F * fp.glowStrength));
        fp.roundRect(vc, m, bx - 11F, by - 11F, 22F, 22F, 11F, gc, gc);
        // The fade ring adds 7 units around the 11-unit disc, so the glow reaches 18 units from
        // the book.
        fp.ring(vc, m, bx - 11F, by - 11F, 22F, 22F, 11F, 7F, gc, gc, ac & 0xFFFFFF, ac & 0xFFFFFF);
        // Thin ring around the glow.
        float R = 16.5F;
        int rc = Colors.withAlpha(Colors.lerpColor(th.rimTop | 0xFF000000, ac, 0.4F), 0.45F * a);
        fp.ring(vc, m, bx - R, by - R, 2F * R, 2F * R, R, 0.8F, rc, rc, rc, rc);
        // Orbiting dots on the ring, alternating sizes, each twinkling.
        Matrix4f dm = fp.tm(m).translate(0, 0, 0.05F);
        for (int i = 0; i < 8; i++) {
            // At 0.35 rad/s the dots take about 18 seconds per orbit.
            double ang = t * 0.35 + i * Math.PI / 4;
            // Dots sit 0.4 units outside the ring radius.
            float dotX = bx + (float) Math.cos(ang) * (R + 0.4F), dotY = by + (float) Math.sin(ang) * (R + 0.4F);
            float s = i % 2 == 0 ? 1.3F : 0.9F;
            int dc = Colors.withAlpha(Colors.lerpColor(ac, 0xFFFFFFFF, 0.3F), (0.45F + 0.35F * (float) Math.sin(t * 2.2 + i * 1.7)) * a);
            fp.roundRect(vc, dm, dotX - s, dotY - s, s * 2, s * 2, s, dc, dc);
        }
    }

    /** Tether from the panel to its world anchor in view space: a two-layer
     *  ribbon facing the camera plus a pulsing ring and faint disc around the
     *  anchor. Needs the camera state from Compat. */
    void drawTether(VertexConsumer vc, FloatingPanels.Panel p) {
        Compat.Cam cam = Compat.cam(fp.mc);
        // Without an initialised camera or an anchor position there is nothing to draw.
        if (cam == null || !cam.initialized || fp.anchorView == null) return;
        boolean vanilla = fp.vanillaStyle();
        int col = vanilla ? 0xFFFFD23A : 0xFF000000 | fp.activeTheme().accent;
        // Alpha keeps a floor of 0.35 of the panel alpha even at low glowStrength.
        float a = p.alpha * fp.uiOpacity * fp.baseAlpha * Math.max(0.35F, fp.glowStrength * 0.8F);
        if (a <= 0.01F) return;

        // Start at the bottom-center of the panel.
        float bottomY = fp.guiH / 2f - (p.y + p.h);
        Vector3f top = p.model.transformPosition(
            new Vector3f(p.x + p.w / 2f - fp.guiW / 2f, bottomY, 0));
        Vector3f bot = new Vector3f(fp.anchorView);
        Vector3f dir = new Vector3f(top).sub(bot);
        if (dir.lengthSquared() < 1e-6f) return;

        // Ribbon: widened along the axis perpendicular to the tether and the view direction.
        Vector3f mid = new Vector3f(top).add(bot).mul(0.5f);
        // Crossing the tether direction with the midpoint's view-space position gives an axis
        // perpendicular to both the tether and the line of sight, so the ribbon faces the camera.
        // When the tether points straight along the line of sight this cross product is zero.
        Vector3f side = new Vector3f(dir).cross(mid).normalize();
        float t = (fp.animNanos() - fp.openNanos) / 1_000_000_000F;
        float pulse = 0.75F + 0.25F * (float) Math.sin(t * 3.0);
        // Two layers: a soft wide outer ribbon plus a bright thin core.
        for (int layer = 0; layer < 2; layer++) {
            float width = layer == 0 ? 0.014f : 0.004f;
            float la = layer == 0 ? 0.28F : 0.75F;
            // Half-widths are scaled by each end's -z, its distance in front of the camera, so the
            // ribbon keeps a similar on-screen width at both ends. For example, z = -10 with the
            // outer width 0.014 gives 0.14.
            Vector3f s0 = new Vector3f(side).mul(width * -bot.z);
            Vector3f s1 = new Vector3f(side).mul(width * -top.z);
            int ct = Colors.withAlpha(col, a * la * pulse);
            // The anchor end is dimmed to 15% and does not pulse.
            int cb = Colors.withAlpha(col, a * la * 0.15F);
            Vector3f[] q = {new Vector3f(top).sub(s1), new Vector3f(bot).sub(s0), new Vector3f(bot).add(s0), new Vector3f(top).add(s1)};
            int[] cs = {ct, cb, cb, ct};
            for (int i = 0; i < 4; i++) track3(vc, q[i]).setColor(cs[i]);
            for (int i = 3; i >= 0; i--) track3(vc, q[i]).setColor(cs[i]);   // reversed winding: visible from both sides
        }

        // Ring around the anchor in the camera's view rotation, plus a faint filled disc.
        Matrix4f rot = new Matrix4f(cam.viewRotationMatrix);
        float r0 = 0.30F + 0.04F * pulse, r1 = r0 + 0.05F;
        int n = 28;
        for (int i = 0; i < n; i++) {
            double t0 = 2 * Math.PI * i / n, t1 = 2 * Math.PI * (i + 1) / n;
            Vector3f[] q = {ringPoint(rot, r0, t0), ringPoint(rot, r1, t0), ringPoint(rot, r1, t1), ringPoint(rot, r0, t1)};
            // The outer ring edge has zero alpha, so the ring fades outward.
            int ci = Colors.withAlpha(col, a * 0.7F * pulse), co = Colors.withAlpha(col, 0.0F);
            int[] cs = {ci, co, co, ci};
            for (int k = 0; k < 4; k++) track3(vc, q[k]).setColor(cs[k]);
            for (int k = 3; k >= 0; k--) track3(vc, q[k]).setColor(cs[k]);
            // faint core disc
            Vector3f[] f = {new Vector3f(fp.anchorView), ringPoint(rot, r0, t0), ringPoint(rot, r0, t1), ringPoint(rot, r0, t1)};
            int cf = Colors.withAlpha(col, a * 0.12F);
            for (int k = 0; k < 4; k++) track3(vc, f[k]).setColor(cf);
            for (int k = 3; k >= 0; k--) track3(vc, f[k]).setColor(cf);
        }
    }

    /** A point on a ring of radius r around the anchor: the flat loop (XZ
     *  plane) rotated by the view rotation, then offset to the anchor. */
    Vector3f ringPoint(Matrix4f rot, float r, double t) {
        // transformDirection applies only the rotation, and the anchor offset is added afterward.
        Vector3f v = rot.transformDirection(new Vector3f((float) Math.cos(t) * r, 0f, (float) Math.sin(t) * r));
        return v.add(fp.anchorView);
    }

    private static VertexConsumer track3(VertexConsumer vc, Vector3f v) {
        // Each vertex is also recorded while bounding-box tracking is on.
        if (FloatingPanels.bbOn) FloatingPanels.track(v.x, v.y, v.z);
        return vc.addVertex(v.x, v.y, v.z);
    }

}
