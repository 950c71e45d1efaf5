package dev.mivanor.floatingpanels;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.Ease;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BrewingStandMenu;

import org.joml.Matrix4f;

/**
 * Themed progress decoration drawn on the panel for container screens:
 * tubes, bubbles and arrow for the brewing stand, the flame for furnaces and
 * the plus for the anvil. All positions are container coordinates relative
 * to the panel origin.
 */
final class ScreenDecor {

    private final FloatingPanels fp;

    ScreenDecor(FloatingPanels fp) {
        this.fp = fp;
    }

    void decorate(VertexConsumer vc, FloatingPanels.Panel p, float alpha) {
        Theme th = fp.activeTheme();
        // Panel opacity 0 gives 0.35 × alpha, 0.5 gives 0.675 × alpha and 1 gives alpha. Only the
        // tubes use this value.
        float ca = alpha * (0.35f + 0.65f * fp.panelOpacity);        // tubes/track read on the body
        // decoration is lifted slightly in z
        Matrix4f m = fp.tm(p.model).translate(0, 0, 0.2f);
        float ox = fp.originX, oy = fp.originY;
        if (fp.layoutScreen instanceof BrewingStandScreen) {
            brewTubes(vc, m, th, alpha, ca, ox, oy);
            brewBubbles(vc, m, th, alpha, ox, oy);
            brewArrow(vc, m, th, alpha, ox, oy);
        } else if (fp.layoutScreen instanceof AnvilScreen) {
            anvilPlus(vc, m, th, alpha, ox, oy);
        } else if (fp.layoutScreen instanceof AbstractFurnaceScreen<?>) {
            furnaceFlame(vc, m, th, alpha, ox + 63, oy + 49.5f);
        }
    }

    /**
     * Furnace flame: a backdrop over the whole flame silhouette (rim cells
     * darker), then, while lit, the flame coloured by depth from the bottom up
     * as far as the lit progress reaches. Pixel palettes use the vanilla-style
     * flame instead.
     */
    void furnaceFlame(VertexConsumer vc, Matrix4f m, Theme th, float alpha, float bx, float by) {
        final int n = FLAME_PX[0].length();                   // 14
        // Centres the 14-pixel flame on bx and puts its bottom half a pixel below by. For the
        // furnace call this gives x0 = ox + 56 and y0 = oy + 36.
        float x0 = bx - n / 2f, y0 = by - n + 0.5f;           // nudged down half a pixel
        if (th.fx == Theme.Fx.PIXEL) {
            vanillaFlame(vc, m, th, alpha, x0, y0);
            return;
        }
        // Forcing full opacity before the lerp keeps the mixed colour opaque, so withAlpha alone
        // decides the final alpha.
        int edge = 0xFF000000 | th.resultEdge;
        // The body cells mix 40% toward the arrow colour at 0.45 alpha. Rim cells use the plain
        // edge colour at 0.55 alpha, so the outline reads stronger.
        int back = Colors.withAlpha(Colors.lerpColor(edge, 0xFF000000 | th.arrow, 0.4f), 0.45f * alpha);
        int backRim = Colors.withAlpha(edge, 0.55f * alpha);
        Matrix4f bm = fp.tm(m).translate(0, 0, 0.08f);
        for (int y = 0; y < n; ++y)
            for (int x = 0; x < n; ++x) {
                int d = FLAME_DEPTH[y][x];
                if (d < 0) continue;
                fp.rect(vc, bm, x0 + x, y0 + y, 1, 1, d == 0 ? backRim : back);
            }
        // The cast holds because decorate only calls this for AbstractFurnaceScreen. The backdrop
        // is drawn even when the menu is not lit.
        if (!(((AbstractContainerScreen<?>) fp.layoutScreen).getMenu() instanceof AbstractFurnaceMenu fm) || !fm.isLit())
            return;
        // Shows at least one row whenever the fire is lit. Progress 0 gives 1 row, 0.5 gives
        // ceil(6.5) + 1 = 8 rows, and 1 gives all 14.
        int rows = Math.min(n, (int) Math.ceil(Ease.clamp01(fm.getLitProgress()) * (n - 1)) + 1);
        // Rows are revealed from the bottom, so the drawn band always ends at the last silhouette
        // row.
        int firstRow = n - rows;
        // Z order, lowest first: backdrop at 0.08, then lit cells at 0.14, both on top of
        // decorate's 0.2 lift.
        Matrix4f lm = fp.tm(m).translate(0, 0, 0.14f);          // above the backdrop
        for (int y = firstRow; y < n; ++y)
            for (int x = 0; x < n; ++x) {
                int d = FLAME_DEPTH[y][x];
                if (d < 0) continue;
                // Depths past the ramp's end reuse the core colour, so the deepest cells all read
                // as the hottest.
                int c = FLAME_COL[Math.min(d, FLAME_COL.length - 1)];
                fp.rect(vc, lm, x0 + x, y0 + y, 1, 1, Colors.withAlpha(c, alpha));
            }
    }

    /**
     * Pixel-art flame for pixel palettes: the tinted socket mask, then the lit
     * flame art revealed bottom-up by the lit progress.
     */
    void vanillaFlame(VertexConsumer vc, Matrix4f m, Theme th, float alpha, float x0, float y0) {
        int sock = Colors.withAlpha(th.px(0xFF8B8B8B), alpha);
        // The socket mask is 16 wide, so drawing it one pixel up and left frames the 14x14 LIT
        // art. Dark and light are 0, so only S cells draw.
        pixels(vc, fp.tm(m).translate(0, 0, 0.08f), FLAME_SOCKET, x0 - 1, y0 - 1, 0, FLAME_SOCKET.length, 0, sock, 0);
        if (!(((AbstractContainerScreen<?>) fp.layoutScreen).getMenu() instanceof AbstractFurnaceMenu fm) || !fm.isLit())
            return;
        // Same reveal rule as the themed flame, applied to the 14 LIT rows.
        int rows = Math.min(LIT.length, (int) Math.ceil(Ease.clamp01(fm.getLitProgress()) * (LIT.length - 1)) + 1);
        Matrix4f lm = fp.tm(m).translate(0, 0, 0.14f);
        for (int y = LIT.length - rows; y < LIT.length; ++y) {
            String row = LIT[y];
            for (int x = 0; x < row.length(); ++x) {
                // Letters a..e map to LIT_COL indices 0..4. Any other character, including '.',
                // gives -1 and is skipped.
                int k = "abcde".indexOf(row.charAt(x));
                if (k < 0) continue;
                int c = LIT_COL[k];
                if (k == 2) c = th.px(c);                       // grey cells follow the palette
                fp.rect(vc, lm, x0 + x, y0 + y, 1, 1, Colors.withAlpha(c, alpha));
            }
        }
    }

    /** Socket mask drawn behind the pixel-art flame. */
    static final String[] FLAME_SOCKET = {
            "................", "................", "...S.........S..", "...S.........S..", "....S...S...S...",
            "....S...S...S...", "...SS....S..SS..", "...SS....S..SS..", "..SSS...SS..SSS.", "..SS....SS...SS.",
            "..SS...SSS...SS.", "..SSS..SS...SSS.", "...SS..SS...SS..", "...SS..SSS..SS..", "..SSS..SSS..SSS.",
            "................",
    };

    /** Lit flame pixel art (14 rows); letters a..e index {@link #LIT_COL}. */
    static final String[] LIT = {
            ".a.........a..", ".ba...a...abc.", "..b...b...b.c.", ".adc..da..da..", ".bdc...b..db..", ".dec..abc.edc.",
            "adbc..dbc.bda.", "beac.aedc.adbc", "dec..bdac..edc", "eeb..becc.bedc", "aedc.dec..deac", ".eec.ded..eec.",
            "bebc.beec.beb.", ".ccc..ccc..ccc",
    };
    static final int[] LIT_COL = {0xFFD84C45, 0xFFFFB600, 0xFF8B8B8B, 0xFFFFFF1F, 0xFFFFFFFF};

    /** Pixel arrow: the track mask and the burn fill revealed left to right. */
    static final String[] ARROW_TRACK = {
            "..............S.......", "..............SS......", "..............SSS.....", "..............SSSS....",
            "..............SSSSS...", "..............SSSSSS..",
            "SSSSSSSSSSSSSSSSSSSSS.", "SSSSSSSSSSSSSSSSSSSSSS", "SSSSSSSSSSSSSSSSSSSSS.",
            "..............SSSSSS..", "..............SSSSS...", "..............SSSS....",
            "..............SSS.....", "..............SS......", "..............S.......",
    };
    static final String[] BURN = {
            "...............W........", "...............WW.......", "...............WWW......",
            "...............WWWW.....", "...............WWWWW....", "...............WWWWWW...",
            ".WWWWWWWWWWWWWWWWWWWWW..", ".WWWWWWWWWWWWWWWWWWWWWW.", ".WWWWWWWWWWWWWWWWWWWWWS.",
            ".SSSSSSSSSSSSSSWWWWWWS..", "...............WWWWWS...", "...............WWWWS....",
            "...............WWWS.....", "...............WWS......", "...............WS.......",
            "...............S........",
    };

    void pixelArrow(VertexConsumer vc, Matrix4f m, float x, float y, int track, int fill, int shade, float prog) {
        // The 22-wide track sits one pixel in from the 24-wide burn fill.
        pixels(vc, m, ARROW_TRACK, x + 1, y + 1, 0, ARROW_TRACK.length, 0, track, 0);
        if (prog <= 0) return;
        // 24 is the BURN width. prog 0.5 reveals 12 columns, and any positive prog shows at least
        // one.
        int cols = (int) Math.ceil(24f * Ease.clamp01(prog));   // revealed columns of the burn fill
        Matrix4f fm = fp.tm(m).translate(0, 0, 0.05f);
        for (int yy = 0; yy < BURN.length; ++yy) {
            String row = BURN[yy];
            for (int xx = 0; xx < Math.min(cols, row.length()); ++xx) {
                char ch = row.charAt(xx);
                if (ch == 'W') fp.rect(vc, fm, x + xx, y + yy, 1, 1, fill);
                else if (ch == 'S') fp.rect(vc, fm, x + xx, y + yy, 1, 1, shade);
            }
        }
    }

    /**
     * Anvil plus sign: a 3px vertical bar and a 5px arm on each side. Pixel
     * palettes use the palette grey, themes the arrow colour.
     */
    void anvilPlus(VertexConsumer vc, Matrix4f m, Theme th, float alpha, float ox, float oy) {
        int c = th.fx == Theme.Fx.PIXEL ? Colors.withAlpha(th.px(0xFF8B8B8B), alpha) : Colors.withAlpha(th.arrow, alpha * 0.8f);
        // A 3×13 bar at x 58..60, y 49..61, with 5×3 arms at x 53..57 and 61..65 on rows 54..56.
        // The arms touch the bar without overlapping it.
        fp.rect(vc, m, ox + 58, oy + 49, 3, 13, c);
        fp.rect(vc, m, ox + 53, oy + 54, 5, 3, c);
        fp.rect(vc, m, ox + 61, oy + 54, 5, 3, c);
    }

    /**
     * Brewing stand tubes drawn with the socket colours; while brewing, a
     * travelling wave runs down the three pipes.
     */
    void brewTubes(VertexConsumer vc, Matrix4f m, Theme th, float alpha, float ca, float ox, float oy) {
        boolean px = th.fx == Theme.Fx.PIXEL;
        int[] c = socketColours(th, ca);
        float x0 = ox + 33, y0 = oy + 26;                       // mask top-left
        pixels(vc, fp.tm(m).translate(0, 0, 0.04f), TUBES, x0, y0, 0, TUBES.length, c[0], c[1], c[2]);
        // Zero or negative brewing ticks mean idle, so only the static tubes are drawn.
        if (!(((AbstractContainerScreen<?>) fp.layoutScreen).getMenu() instanceof BrewingStandMenu bm)
                || bm.getBrewingTicks() <= 0) return;
        // pixel palettes: white (light grey on classic dark); themes: the accent, lifted toward white
        float t = fp.animNanos() / 1e9f * 14f;                  // flow along +y
        int flow = px ? (th == Theme.CLASSIC_DARK ? 0xFFB0B0B0 : 0xFFFFFFFF)
                      : Colors.lerpColor(0xFF000000 | th.accent, 0xFFFFFFFF, 0.2f);
        Matrix4f fm = fp.tm(m).translate(0, 0, 0.08f);
        // Panel rows 34..55 cover TUBES rows 8..29, the vertical run of the pipes.
        for (int y = 34; y < 56; ++y) {                         // flow band rows
            // Java's % keeps the sign of the dividend, so adding 8 and taking % again keeps the
            // phase in [0,8). For example, y - t = -3 gives -3 % 8 = -3, then 5.
            float ph = ((y - t) % 8f + 8f) % 8f;
            // A triangle pulse peaking at ph = 1.5 and zero at 0 and 3, repeating every 8 rows.
            // Because the phase uses y - t, a rising t moves each pulse toward larger y at 14 px
            // per second.
            float k = ph < 3f ? 1f - Math.abs(ph - 1.5f) / 1.5f : 0;   // 3-px wide travelling wave
            // Skips the faint tail of each pulse instead of drawing near-transparent cells.
            if (k <= 0.02f) continue;
            int col = Colors.withAlpha(flow, (px ? 0.85f : 0.9f) * k * alpha);
            for (int x : PIPE_X)
                if (TUBES[y - 26].charAt(x - 33) == 'S')        // only over the pipes' shadow cells
                    fp.rect(vc, fm, ox + x, oy + y, 1, 1, col);
        }
    }

    /** Perceived brightness of an RGB colour, 0..1. */
    static float luma(int c) {
        // The 0.299 / 0.587 / 0.114 weights give 1.0 for white and about 0.502 for 0x808080. The
        // alpha byte is masked off.
        return (((c >> 16) & 0xFF) * 0.299f + ((c >> 8) & 0xFF) * 0.587f + (c & 0xFF) * 0.114f) / 255f;
    }

    /**
     * Panel x coordinates, the same system as brewTubes' x0 = ox + 33. They must stay inside the
     * TUBES width once 33 is subtracted.
     */
    static final int[] PIPE_X = {81, 82, 86, 87, 91, 92};       // shadow columns of the three pipes

    /** Socket tints {dark, shadow, light} for the D/S/W mask cells. */
    int[] socketColours(Theme th, float alpha) {
        if (th.fx == Theme.Fx.PIXEL) {
            return new int[] {
                    Colors.withAlpha(th.px(0xFF373737), alpha), Colors.withAlpha(th.px(0xFF8B8B8B), alpha), Colors.withAlpha(th.px(-1), alpha),
            };
        }
        // themed: derived from the glass body colour, with luminance judged on that body colour
        int face = 0xFF000000 | Colors.lerpColor(th.glassTop, th.glassBottom, 0.4f);
        // Faces brighter than 0.6 get lighter darkening and a stronger highlight, so the sockets
        // stay visible on pale glass.
        boolean light = luma(face) > 0.6f;
        return new int[] {
                Colors.withAlpha(Colors.lerpColor(face, 0xFF000000, light ? 0.40f : 0.55f), alpha),   // darkest
                Colors.withAlpha(Colors.lerpColor(Colors.lerpColor(face, 0xFF000000 | th.accent, 0.12f), 0xFF000000, light ? 0.15f : 0.30f), alpha), // shadow, tinted toward the accent
                Colors.withAlpha(Colors.lerpColor(face, 0xFFFFFFFF, light ? 0.75f : 0.30f), alpha),   // light
        };
    }

    /**
     * Brewing arrow: the socket mask, then the fill revealed top-down over
     * {@code rows/28} rows. Brewing ticks count down from 400, so the fill
     * grows as the brew advances and is empty when idle.
     */
    void brewArrow(VertexConsumer vc, Matrix4f m, Theme th, float alpha, float ox, float oy) {
        float x0 = ox + 97, y0 = oy + 16;
        int rows = 0;
        if (((AbstractContainerScreen<?>) fp.layoutScreen).getMenu() instanceof BrewingStandMenu bm) {
            int t = bm.getBrewingTicks();
            // With t counting down from 400, t = 400 gives 0 rows, t = 200 gives 14 and t = 1
            // gives (int) 27.93 = 27. The clamp keeps t above 400 at 0 and the count within the
            // mask.
            if (t > 0) rows = Math.max(0, Math.min(ARROW_FILL.length, (int) (ARROW_FILL.length * (1 - t / 400f))));
        }
        boolean px = th.fx == Theme.Fx.PIXEL;
        int[] c = socketColours(th, alpha);
        // Uses ARROW_FILL's length as the row limit, which relies on both arrow masks having 28
        // rows.
        pixels(vc, fp.tm(m).translate(0, 0, 0.05f), ARROW_SOCKET, x0, y0, 0, ARROW_FILL.length, c[0], c[1], c[2]);
        if (rows <= 0) return;
        int fill = px ? (th == Theme.CLASSIC_DARK ? 0xFFD8D8D8 : 0xFFFFFFFF)
                      : (0xFF000000 | Colors.lerpColor(0xFF000000 | th.accent, 0xFFFFFFFF, 0.25f));
        int shade = Colors.lerpColor(fill, 0xFF000000, 0.45f);
        // Dark is 0 because ARROW_FILL only uses W and S. Only the first rows rows are drawn, so
        // the fill grows downward.
        pixels(vc, fp.tm(m).translate(0, 0, 0.1f), ARROW_FILL, x0, y0, 0, rows, 0,
                Colors.withAlpha(shade, alpha), Colors.withAlpha(fill, alpha));
    }

    /**
     * Bubble lengths cycled while brewing; the bubbles are revealed from the
     * bottom up to the current length.
     */
    static final int[] BUBBLE_LENGTHS = {29, 24, 20, 16, 11, 6, 0};

    void brewBubbles(VertexConsumer vc, Matrix4f m, Theme th, float alpha, float ox, float oy) {
        int h = 0;
        if (((AbstractContainerScreen<?>) fp.layoutScreen).getMenu() instanceof BrewingStandMenu bm && bm.getBrewingTicks() > 0)
            h = BUBBLE_LENGTHS[(int) ((fp.animNanos() / 50_000_000) / 2 % BUBBLE_LENGTHS.length)];
        boolean px = th.fx == Theme.Fx.PIXEL;
        // The accent is made opaque before the shade is mixed from it, so the shade keeps full
        // alpha until withAlpha.
        int acc = 0xFF000000 | (px ? (th == Theme.CLASSIC_DARK ? 0xD8D8D8 : 0xFFFFFF) : th.accent);
        Matrix4f m2 = fp.tm(m).translate(0, 0, 0.06f);          // above the tubes
        float x0 = ox + 63, y0 = oy + 14;                       // the mask box top-left
        int[] c = socketColours(th, alpha);
        pixels(vc, m2, BUBBLE_SOCKET, x0, y0, 0, BUBBLE_SOCKET.length, c[0], c[1], c[2]);
        if (h <= 0) return;
        // Skips the top rows so only the bottom h rows show. h = 29 shows all, and h = 6 shows
        // mask rows 23..28.
        int firstRow = BUBBLE_SOCKET.length - h;
        int shade = Colors.lerpColor(acc, 0xFF000000, 0.45f);
        pixels(vc, fp.tm(m).translate(0, 0, 0.1f), BUBBLES, x0, y0, firstRow, BUBBLES.length,
                0, Colors.withAlpha(shade, alpha), Colors.withAlpha(acc, alpha));
    }

    /** Arrow fill mask (28 rows). */
    static final String[] ARROW_FILL = {
            ".........", "...WWW...", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..",
            "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..",
            "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..", "...WWWS..",
            ".WWWWWWW.", "..WWWWWS.", "...WWWS..", "....WS...", "....S....",
    };
    /** Arrow socket mask; D/S/W map to the socket colours. */
    static final String[] ARROW_SOCKET = {
            ".........", "...DDS...", "...DSW...", "...DSW...", "...DSW...", "...DSW...", "...DSW...", "...DSW...",
            "...DSW...", "...DSW...", "...DSW...", "...DSW...", "...DSW...", "...DSW...", "...DSW...", "...DSW...",
            "...DSW...", "...DSW...", "...DSW...", "...DSW...", "...DSW...", "...DSW...", "...DSW...",
            ".DDSSDDD.", "..SSSSW..", "...SSW...", "....W....", ".........",
    };
    /** Bubble socket mask (29 rows). */
    static final String[] BUBBLE_SOCKET = {
            "............", "...D........", "..DSW.......", "...W........", "............", "........D...",
            ".......DSW..", "........W...", "............", "....D.......", "...DSW......", "....W.......",
            "............", "........DD..", "...D...DSSW.", "..DSW..DSSW.", "...W....WW..", "............",
            "..DD........", ".DSSW....D..", ".DSSW...DSW.", "..WW.....W..", "............", ".....DDD....",
            "....DSSSW...", "....DSSSW...", "....DSSSW...", ".....WWW....", "............",
    };
    static final String[] BUBBLES = {
            "............", "...WS.......", "..WWWS......", "...WS.......", "...S........", "........WS..", ".......WWWS.",
            "........WS..", "........S...", "....WS......", "...WWWS.....", "....WS......", "....S.......",
            "........WWS.", "...WS..WWWWS", "..WWWS.WWWWS", "...WS...WWS.", "...S.....S..", "..WWS.......",
            ".WWWWS...WS.", ".WWWWS..WWWS", "..WWS....WS.", "...S.....S..", ".....WWWS...", "....WWWWWS..",
            "....WWWWWS..", "....WWWWWS..", ".....WWWS...", "......SS....",
    };
    /** Brewing stand tubes mask. */
    static final String[] TUBES = {
            "....................................................................",
            "....................................................................",
            ".WWWWWWWWWWWWWWW....................................................",
            ".DDDDDDDDDDDDDDDWW..................................................",
            "................DDWS................................................",
            "..........WWWWWW..WS................................................",
            ".........WDDDDDDWWD.................................................",
            "........WD.....WW.WS................................................",
            "........DWWWWWWDS.WS...........................DSSW.DSSW.DSSW.......",
            ".........WDDDDDSWWD............................DSSW.DSSW.DSSW.......",
            "........WD.....WWDWS...........................DSSW.DSSW.DSSW.......",
            "........DWWWWWWDS.WS...........................DSSW.DSSW.DSSW.......",
            ".........WDDDDDSWWD............................DSSW.DSSW.DSSW.......",
            "........WD.....WWDWS...........................DSSW.DSSW.DSSW.......",
            "........DWWWWWWDS.WS...........................DSSW.DSSW.DSSW.......",
            ".........WDDDDDSWWD............................DSSW.DSSW.DSSW.......",
            "........WD.....WWDWS...........................DSSW.DSSW.DSSW.......",
            "........DWWWWWWDD.WS........DDDDDDDDDDDDDDDD...DSSW.DSSW.DSSW.......",
            ".........WDDDDD.WWD........DSSSSSSSSSSSSSSSSD..DSSW.DSSW.DSSW.......",
            "........WD.....WWDWWWWWWWWWSSSSSSSSSSSSSSSSSSW.DSSW.DSSW.DSSW.......",
            "........DWWWWWWDD.DDDDDDDDDSSSSSSSSSSSSSSSSSSW.DSSW.DSSW.DSSW.......",
            "..........DDDDD............WSSSSSSSSSSSSSSSSW..DSSW.DSSW.DSSW.......",
            "............................WWWWWWWWWWWWWWWW...DSSW.DSSW.DSSW.......",
            "...............................................DSSW.DSSW.DSSW.......",
            "...............................................DSSW.DSSW.DSSW.......",
            "...............................................DSSW.DSSW.DSSW.......",
            "........................................DDDDDDDDSSW.DSSW.DSSDDDDDDDD",
            "........................................SSSSSSSSSSW.DSSW.DSSSSSSSSSS",
            "........................................SSSSSSSSSSW.DSSW.DSSSSSSSSSS",
            "........................................WWWWWWWWWWW.DSSW.SWWWWWWWWWW",
            "....................................................DSSW............",
            "....................................................................",
    };

    /** Draws mask rows r0..r1: D -> dark, S -> shadow, W -> light; other cells and zero colours are skipped. */
    private void pixels(VertexConsumer vc, Matrix4f m, String[] mask, float x0, float y0,
                        int r0, int r1, int dark, int shadow, int light) {
        // r0 and r1 are clamped to the mask, so out-of-range bounds draw a partial or empty range
        // instead of throwing.
        for (int y = Math.max(0, r0); y < Math.min(r1, mask.length); ++y) {
            String row = mask[y];
            for (int x = 0; x < row.length(); ++x) {
                char ch = row.charAt(x);
                // A colour of exactly 0 means "skip". Callers pass 0 to leave out a whole cell
                // class, such as D cells in the fills.
                int c = ch == 'D' ? dark : ch == 'S' ? shadow : ch == 'W' ? light : 0;
                if (c != 0) fp.rect(vc, m, x0 + x, y0 + y, 1, 1, c);
            }
        }
    }

    /**
     * Depth of each flame cell: -1 outside the silhouette, otherwise the
     * Manhattan distance to the nearest outside cell (or grid edge) minus one,
     * so 0 is the rim.
     */
    static int[][] flameDepth() {
        // Hard-coded to match FLAME_PX and the n that furnaceFlame reads from FLAME_PX[0].
        // Changing the silhouette size means changing both.
        final int n = 14;
        int[][] d = new int[n][n];
        for (int y = 0; y < n; ++y) for (int x = 0; x < n; ++x) {
            if (FLAME_PX[y].charAt(x) != '#') { d[y][x] = -1; continue; }
            // Starts from the distance to the left, right and top grid edges only. The bottom edge
            // is not counted, so bottom-row cells take their depth from outside cells alone.
            int best = Math.min(Math.min(x + 1, n - x), y + 1);   // grid edge reads as rim
            for (int yy = 0; yy < n; ++yy) for (int xx = 0; xx < n; ++xx)
                if (FLAME_PX[yy].charAt(xx) != '#') best = Math.min(best, Math.abs(xx - x) + Math.abs(yy - y));
            // Minus one makes a cell next to an outside cell depth 0. For example, (6,0) has '.'
            // at (5,0), so best is 1 and the depth is 0.
            d[y][x] = best - 1;                               // 0 = rim, larger = deeper in
        }
        return d;
    }

    /** Flame silhouette, 14x14. */
    static final String[] FLAME_PX = {
            "......##......", "......###.....", ".....####.....", ".....#####..#.",
            ".#..######.##.", ".##.#########.", ".############.",
            "##############", "##############", "##############", "##############",
            ".############.", ".############.", "..##########..",
    };

    /**
     * Must stay below FLAME_PX. Static fields initialise in source order, so if this moved above
     * the silhouette, flameDepth would read a null array and class loading would fail.
     */
    static final int[][] FLAME_DEPTH = flameDepth();
    /** Depth ramp, rim -> core. */
    static final int[] FLAME_COL = {
            0xFFA8240E, 0xFFE4481A, 0xFFFF8A24, 0xFFFFC23A, 0xFFFFF0A8,
    };
}
