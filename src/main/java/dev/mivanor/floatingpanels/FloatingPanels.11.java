package dev.mivanor.floatingpanels;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.mivanor.floatingpanels.compat.Compat;
import dev.mivanor.floatingpanels.compat.VertexStage;
import dev.mivanor.floatingpanels.util.Colors;
import it.unimi.dsi.fastutil.ints.IntList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.gui.screens.inventory.CrafterScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class FloatingPanels {

    public static final class Panel {
        final Role role;
        /** Logical rect in GUI coordinates. */
        float x, y, w, h;
        float lift;
        float alpha = 1f;
        float glow;
        boolean anchored;
        float[] grid;
        float[] result;
        float dy, dx;
        /** View depth of this panel; the draw sort key. */
        float sortZ;
        float born = -1f;
        float[] body;
        Panel owner;
        float lx, ly;
        float calm;
        /** Selection highlight x; < 0 falls back to the hotbar's current selection. */
        float selX = -1f;
        float morph;
        final Matrix4f closeFrom = new Matrix4f();
        float closeAlpha = 1f;
        final List<float[]> cells = new ArrayList<>();
        final Matrix4f model = new Matrix4f();
        final Matrix4f inv = new Matrix4f();
        Panel(Role role) { this.role = role; }
        boolean contains(double gx, double gy) {
            // The rect is half-open: its right and bottom edges are outside.
            return gx >= x && gx < x + w && gy >= y && gy < y + h;
        }
    }

    /** The styles a screen's panels can take while open. */
    public enum Mode {
        FLOAT,
        SPATIAL,
        HYBRID;

        /**
         * The modes cycle and wrap back to FLOAT after HYBRID.
         */
        public Mode next() { return values()[(ordinal() + 1) % values().length]; }

        public String key() { return "fp.mode." + name().toLowerCase(Locale.ROOT); }

        public String displayName() { return Component.translatable(key()).getString(); }

        /**
         * Matching is case-insensitive, and an unknown or unmatched name gives FLOAT.
         */
        public static Mode byName(String s) {
            for (Mode m : values()) if (m.name().equalsIgnoreCase(s)) return m;
            return FLOAT;
        }
    }

    /** Overall panel opacity. */
    public float panelOpacity;
    /** Opacity of the rendered UI itself. */
    public float uiOpacity;
    /** Dim strength (multiplies the theme's dim alpha). */
    public float dimStrength;
    public float shadowStrength;
    /** Supersampling level: 0 off, 1 = 2x, 2 = 4x where the target size allows. */
    public int smoothing = 1;
    public boolean widgetCards;
    /** Whether the line from the anchor to its panel is drawn. */
    public boolean tether;

    private final CardStyles cardStyles = new CardStyles(this);
    private final HotbarRenderer hotbar = new HotbarRenderer(this);
    private final ScreenDecor screenDecor = new ScreenDecor(this);

    final Minecraft mc = Minecraft.getInstance();
    private TextureTarget target;
    private TextureTarget overlayTarget;
    /** Off-screen buffers for supersampled smoothing. */
    private TextureTarget ssTarget;
    private TextureTarget ssHalf;
    private Compat.ProjBuffer resolveProjection;
    private VertexStage buffer;
    private Compat.ProjBuffer projectionBuffer;

    final List<Panel> panels = new ArrayList<>();
    private final List<float[]> basePieces = new ArrayList<>();
    private final List<float[]> freeLabels = new ArrayList<>();
    private final List<float[]> widgetRects = new ArrayList<>();
    /** The current frame's base transform. */
    private final Matrix4f base = new Matrix4f();
    /** The matching projection. */
    private final Matrix4f proj = new Matrix4f();
    float baseAlpha = 1f;
    int guiW = 1, guiH = 1;
    Panel hovered;
    Vector3f anchorView;
    Screen layoutScreen;
    int originX;
    /** GUI-space bounds of the overlay region. */
    private float ovX0, ovY0, ovX1, ovY1;

    private final float[] clipR = new float[4];
    final float[] merchantCard = new float[4];
    boolean merchantCardOn;

    // Bounds (NDC) of everything drawn while bbOn is set, so the supersampled resolve can cover just
    // that region; bbAll requests the full screen.
    static boolean bbOn;
    static boolean bbAll;
    static float bbX0, bbY0, bbX1, bbY1;

    private static final Matrix4f bbProj = new Matrix4f();
    private final List<VertexStage.Draw> drawList;
    private final IntList kindList;
    private final List<float[]> pillList;
    private final List<Panel> orderList;
    private VertexStage.Info[] infoArr;

    private static final Comparator<Panel> BY_Z = (a, b) -> Float.compare(a.sortZ, b.sortZ);

    /** The arrow between the container panel and the result panel, sized to the gap between them:
     * the pixel arrow in roomy gaps, a flat shaft with a head when cramped, nothing when too narrow. */
    private void drawArrow(VertexConsumer vc, Matrix4f base, float baseAlpha) {
        Panel in = null, out = null;
        for (Panel p : panels) {
            if (p.role == Role.CONTAINER) in = p;
            if (p.role == Role.RESULT) out = p;
        }
        // The arrow needs both a container and a result panel, and is skipped when the container
        // is anchored or has a grid.
        if (in == null || out == null || in.anchored || in.grid != null) return;
        if (layoutScreen instanceof CrafterScreen) return; // no arrow on the crafter
        if (sm() == Mode.SPATIAL) base = tm(base).translate(0, 0, 0.8f);
        else base = tm(in.model).lerp(out.model, 0.5f);
        float gap0 = in.x + in.w + in.dx, gap1 = out.x + out.dx;
        float midDx = sm() == Mode.SPATIAL ? 0f : (in.dx + out.dx) / 2f;
        float cy = out.y + out.h / 2f;
        // Start the gap past any other panel overlapping the arrow's row.
        for (Panel q : panels)
            if (q != in && q != out && q.role != Role.LABEL && q.role != Role.HOTBAR) {
                float qx1 = q.x + q.dx + q.w;
                // A panel blocks the arrow only if it overlaps the gap horizontally and the
                // arrow's row within 6 units of cy, which is the arrowhead's half-height.
                if (qx1 > gap0 && q.x + q.dx < gap1 && q.y < cy + 6 && q.y + q.h > cy - 6) gap0 = Math.max(gap0, qx1);
            }
        if (layoutScreen instanceof CartographyTableScreen)
            gap0 = Math.max(gap0, originX + 134f);
        // A gap under 12 draws nothing, a gap of 12 to 22 gets the flat shaft, and a gap of 22 or
        // more gets the pixel arrow.
        if (gap1 - gap0 < 12f) return;
        float prog = burnProgress();

        if (gap1 - gap0 >= 22f) {
            // Roomy gap: the pixel-art arrow, integer-snapped.
            float ax = Math.round((gap0 + gap1) / 2f - 12f - midDx), ay = Math.round(cy - 8f);
            // prog >= 0 means a progress value exists, which halves the arrow's alpha. The fill is
            // drawn only when prog > 0.
            int[] c = arrowColours(baseAlpha, prog >= 0);
            screenDecor.pixelArrow(vc, base, ax, ay, c[0], c[1], c[2], prog);
            return;
        }
        // Cramped gap: a flat shaft and arrowhead.
        float len = Math.min(22f, (gap1 - gap0) - 6f);
        float x0 = (gap0 + gap1) / 2f - len / 2f - midDx, x1 = x0 + len;
        int col = Colors.withAlpha(activeTheme().arrow, baseAlpha * (prog >= 0 ? 0.5f : 1f));
        float head = Math.min(8f, len * 0.45f), sx1 = x1 - head;
        vtx(vc, base, x0, cy - 2f, col); vtx(vc, base, x0, cy + 2f, col);
        vtx(vc, base, sx1, cy + 2f, col); vtx(vc, base, sx1, cy - 2f, col);
        vtx(vc, base, sx1, cy - 6f, col); vtx(vc, base, sx1, cy + 6f, col);
        // The tip vertex is repeated so the head triangle fills a four-vertex quad.
        vtx(vc, base, x1, cy, col); vtx(vc, base, x1, cy, col);
        if (prog > 0) {
            int fill = Colors.withAlpha(0xFF000000 | activeTheme().accent, baseAlpha);
            Matrix4f fm = tm(base).translate(0, 0, 0.5f); // progress fill sits slightly above the arrow
            float fx = x0 + len * prog, sx = Math.min(fx, sx1);
            vtx(vc, fm, x0, cy - 2f, fill); vtx(vc, fm, x0, cy + 2f, fill);
            vtx(vc, fm, sx, cy + 2f, fill); vtx(vc, fm, sx, cy - 2f, fill);
            if (fx > sx1) { // progress reached into the arrowhead -> fill the head as a wedge
                // The wedge's half-height tapers from 6 at the head's base to 0 at the tip. For
                // example, with head 8 and fx 4 past sx1, hh = 6 * 4 / 8 = 3.
                float hh = 6f * (x1 - fx) / head;
                vtx(vc, fm, sx1, cy - 6f, fill); vtx(vc, fm, sx1, cy + 6f, fill);
                vtx(vc, fm, fx, cy + hh, fill); vtx(vc, fm, fx, cy - hh, fill);
            }
        }
    }

    /** Three colours for the pixel arrow: grey tones for pixel themes, otherwise derived from the
     * theme's arrow and accent colours. */
    int[] arrowColours(float a, boolean progress) {
        Theme th = activeTheme();
        if (th.fx == Theme.Fx.PIXEL) {
            boolean dk = th == Theme.CLASSIC_DARK;
            return new int[] {Colors.withAlpha(dk ? 0xFF5A5A5A : 0xFF8B8B8B, a),
                    Colors.withAlpha(dk ? 0xFFD8D8D8 : 0xFFFFFFFF, a),
                    Colors.withAlpha(dk ? 0xFF262626 : 0xFF686868, a)};
        }
        // The accent is forced opaque before blending, so the theme alpha does not leak into the
        // derived shades.
        int acc = 0xFF000000 | th.accent;
        return new int[] {Colors.withAlpha(th.arrow, a * (progress ? 0.5f : 1f)),
                Colors.withAlpha(Colors.lerpColor(acc, 0xFFFFFFFF, 0.2f), a),
                Colors.withAlpha(Colors.lerpColor(acc, 0xFF000000, 0.45f), a)};
    }

    /** Fills one triangle as a quad with its last vertex repeated, with the winding normalised so the
     * result does not depend on the input order. */
    void tri(VertexConsumer vc, Matrix4f m, float x1, float y1, float x2, float y2, float x3, float y3, int c) {
        // positive cross product -> swap two vertices to flip the winding
        if ((x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1) > 0) {
            float tx = x2, ty = y2; x2 = x3; y2 = y3; x3 = tx; y3 = ty;
        }
        vtx(vc, m, x1, y1, c); vtx(vc, m, x2, y2, c); vtx(vc, m, x3, y3, c); vtx(vc, m, x3, y3, c);
    }

    /** A rounded bar of width {@code wdt} between two points, with a thin highlight line along its
     * long axis. */
    void tube(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, float wdt, int body, int hi) {
        // The rect is grown by half the width on each side and rounded with radius wdt/2, so both
        // ends get round caps.
        float x = Math.min(x0, x1) - wdt / 2f, y = Math.min(y0, y1) - wdt / 2f;
        float w = Math.abs(x1 - x0) + wdt, h = Math.abs(y1 - y0) + wdt;
        roundRect(vc, m, x, y, w, h, wdt / 2f, body, body);
        // The highlight runs along the longer axis, inset 1 unit from each end.
        if (w > h) rect(vc, m, x + 1f, y + 0.5f, w - 2f, 0.75f, hi);
        else rect(vc, m, x + 0.5f, y + 1f, 0.75f, h - 2f, hi);
    }

    private void drawPanels(List<Panel> list, boolean withBase, boolean withOverlay) {
        RenderTarget main = Compat.mainTarget(mc);
        // The frame is skipped if any target has no colour view yet.
        if (main.getColorTextureView() == null || target.getColorTextureView() == null
                || overlayTarget.getColorTextureView() == null) return;

        RenderPipeline colorPipe = RenderPipelines.GUI;
        RenderPipeline texPipe = RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA;
        List<VertexStage.Draw> draws = drawList;
        draws.clear();
        IntList kinds = kindList;
        kinds.clear(); // 0 colour quad · 1 panel texture · 2 overlay texture

        Perf.start(3); // build the geometry
        // Both indices are reset each frame so a previous frame's index is never used; -1 means
        // absent.
        dimIdx = -1;
        // A dim too faint to see is not drawn at all.
        if (withBase && baseAlpha * dimStrength * dimMode() > 0.004f) {
            // Screen-wide dim as its own draw; when supersampling it goes straight to the main target.
            VertexStage.Draw d = buffer.appendDraw(colorPipe);
            roundRect(buffer.builder(d), base, -guiW * 0.5f, -guiH * 0.5f, guiW * 2f, guiH * 2f, 0,
                    Colors.withAlpha(0x10000000, baseAlpha * dimStrength * dimMode()), Colors.withAlpha(activeTheme().dim, baseAlpha * dimStrength * dimMode()));
            dimIdx = draws.size();
            draws.add(d); kinds.add(0);
        }

        // Bounds collection starts after the dim draw, so the screen-wide dim never widens the
        // resolve region; with supersampling it goes to the main target instead.
        bbOn = smoothing > 0; bbAll = false;
        // The box starts inverted, so bbX1 > bbX0 later holds only if something widened it while
        // bbOn was set.
        bbY0 = bbX0 = Float.MAX_VALUE; bbY1 = bbX1 = -Float.MAX_VALUE;
        bbProj.set(proj);

        if (withBase) {
            VertexStage.Draw d = buffer.appendDraw(colorPipe);
            VertexConsumer vc = buffer.builder(d);
            if (sm() != Mode.SPATIAL) drawArrow(vc, base, baseAlpha);
            float ua = baseAlpha * uiOpacity, pa = ua * panelOpacity;
            // With panelOpacity 0, rims keep 45% of the UI alpha; at 1 they get the full alpha.
            float ra = ua * (0.45f + 0.55f * panelOpacity); // rims stay present when faint
            // Free labels, widget rects and the merchant card get rounded glass pills with a shadow and rim.
            List<float[]> pills = pillList;
            pills.clear();
            pills.addAll(freeLabels);
            if (widgetCards) pills.addAll(widgetRects);
            if (merchantCardOn) pills.add(merchantCard);
            for (float[] l : pills) {
                // The radius is capped at half the pill's height, so short pills become capsules.
                float rr = Math.min(activeTheme().radius, l[3] / 2f);
                Matrix4f sm = tm(base).translate(1, -2.5f, -2); // shadow draws under the pill
                int sh = Colors.withAlpha(activeTheme().shadow, ua * shadowStrength * 0.6f);
                if (shadowStrength > 0.01f)
                    ring(vc, sm, l[0] + 1, l[1] + 1, l[2] - 2, l[3] - 2, rr, 6f, sh, sh, 0, 0);
                aaRound(vc, base, l[0], l[1], l[2], l[3], rr,
                        Colors.withAlpha(activeTheme().glassTop, pa), Colors.withAlpha(activeTheme().glassBottom, pa));
                ring(vc, base, l[0] + 1, l[1] + 1, l[2] - 2, l[3] - 2, Math.max(0, rr - 1), 1f,
                        Colors.withAlpha(activeTheme().rimTop, ra), Colors.withAlpha(activeTheme().rimBottom, ra),
                        Colors.withAlpha(activeTheme().rimTop, ra), Colors.withAlpha(activeTheme().rimBottom, ra));
            }
            draws.add(d); kinds.add(0);

            // Base UI content in one texture draw, clipped to the content pieces.
            d = buffer.appendDraw(texPipe);
            vc = buffer.builder(d);
            int baseColor = Colors.premul(baseAlpha * uiOpacity);
            for (float[] r : basePieces) {
                if (clipToContent(r, clipR))
                    quad(vc, base, clipR[0], clipR[1], clipR[2], clipR[3], baseColor, true);
            }
            draws.add(d); kinds.add(1);
        }

        // Tether from the anchor to the anchored panel.
        if (withBase && tether && anchorView != null) {
            Panel ap = null;
            for (Panel p : list) if (p.anchored) ap = p;
            if (ap != null) {
                VertexStage.Draw d = buffer.appendDraw(colorPipe);
                cardStyles.drawTether(buffer.builder(d), ap);
                draws.add(d); kinds.add(0);
            }
        }

        // Per-card plates and contents, sorted by view depth.
        List<Panel> order = orderList;
        order.clear();
        order.addAll(list);
        for (Panel p : order) p.sortZ = viewZ(p);
        // Panels are drawn in ascending sortZ order, so a later panel paints over an earlier one.
        order.sort(BY_Z);
        for (Panel p : order) {
            VertexStage.Draw d = buffer.appendDraw(colorPipe);
            VertexConsumer cv = buffer.builder(d);
            // A hotbar with no explicit selection borrows the hotbar's current selection just for
            // this draw. The finally block puts the negative value back, so the fallback is looked
            // up again every frame.
            float sv = p.selX; // restored after drawing
            if (p.role == Role.HOTBAR && sv < 0) p.selX = hotbar.invSelX(p);
            boolean morphing = beginMorph(p);
            try {
                drawCard(cv, p);
                hotbar.drawSelection(cv, p);
                draws.add(d); kinds.add(0);
                d = buffer.appendDraw(texPipe);
                if (morphing) morphTexture(buffer.builder(d), p, Colors.premul(p.alpha * uiOpacity));
                else quad(buffer.builder(d), p.model, p.x, p.y, p.w, p.h, Colors.premul(p.alpha * uiOpacity), true);
                draws.add(d); kinds.add(1);
            } finally {
                // endMorph must run even if drawing throws, or the panel stays in its morphed
                // state.
                if (morphing) endMorph(p);
                p.selX = sv;
            }
        }

        // Overlay texture: the overlay bounds widened by 1px, clamped to the screen.
        if (withOverlay) {
            VertexStage.Draw d = buffer.appendDraw(texPipe);
            // The draw is added even when the clamped rect is empty, which keeps the kinds list
            // aligned with the draws.
            float ox0 = Math.max(0, ovX0 - 1), oy0 = Math.max(0, ovY0 - 1);
            float ox1 = Math.min(guiW, ovX1 + 1), oy1 = Math.min(guiH, ovY1 + 1);
            if (ox1 > ox0 && oy1 > oy0) {
                // The overlay follows the hovered panel's transform, or the base transform when
                // nothing is hovered.
                quad(buffer.builder(d), hovered != null ? hovered.model : base, ox0, oy0, ox1 - ox0, oy1 - oy0,
                        Colors.premul(baseAlpha * overlayFade()), true);
            }
            draws.add(d); kinds.add(2);
        }

        bbOn = false;
        resolveIdx = -1;
        if (smoothing > 0 && (bbAll || bbX1 > bbX0)) {
            // Resolve region in GUI units: the drawn NDC bounds widened by a guard band and snapped to
            // whole pixels, or the full screen.
            float gx0 = 0, gy0 = 0, gx1 = guiW, gy1 = guiH;
            if (!bbAll) {
                float ppg = (float) main.width / guiW;
                float g = 2f / ppg;
                // NDC to GUI units, widened by a 2-pixel guard band and snapped outward to whole
                // pixels. Y is flipped because NDC y points up, so bbY1 gives the top edge. For
                // example, main.width 1920 and guiW 480 give ppg 4 and g 0.5, so bbX0 = -1 becomes
                // floor((0 - 0.5) * 4) / 4 = -0.5, which is then clamped to 0.
                gx0 = Math.max(0f, (float) Math.floor(((bbX0 + 1f) * 0.5f * guiW - g) * ppg) / ppg);
                gx1 = Math.min(guiW, (float) Math.ceil(((bbX1 + 1f) * 0.5f * guiW + g) * ppg) / ppg);
                gy0 = Math.max(0f, (float) Math.floor(((1f - bbY1) * 0.5f * guiH - g) * ppg) / ppg);
                gy1 = Math.min(guiH, (float) Math.ceil(((1f - bbY0) * 0.5f * guiH + g) * ppg) / ppg);
            }
            // A box that is empty after clamping falls back to the full screen, so the resolve
            // quad is never degenerate.
            if (gx1 <= gx0 || gy1 <= gy0) {
                gx0 = 0; gy0 = 0; gx1 = guiW; gy1 = guiH;
            }
            VertexStage.Draw d = buffer.appendDraw(texPipe);
            VertexConsumer vc = buffer.builder(d);
            resolveM.identity().scale(2f / guiW, 2f / guiH, 1f);
            quad(vc, resolveM, gx0, gy0, gx1 - gx0, gy1 - gy0, Colors.premul(1f), true);
            resolveIdx = draws.size();
            draws.add(d); kinds.add(1);
        }

        Perf.stop(3);
        Perf.start(4); // upload, dispatch and resolve

        buffer.upload();
        int nInfos = draws.size();
        // The array grows to at least 16 and twice the needed size, so it is reallocated only
        // rarely.
        if (infoArr.length < nInfos) infoArr = new VertexStage.Info[Math.max(16, nInfos * 2)];
        VertexStage.Info[] infos = infoArr;
        for (int i = 0; i < nInfos; i++) infos[i] = buffer.info(draws.get(i));

        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(projectionBuffer.getBuffer(proj), ProjectionType.PERSPECTIVE);
        // Supersample only when a resolve quad was built.
        final boolean ss = resolveIdx >= 0;
        // When supersampling, the dim goes straight to the main target first.
        if (ss && dimIdx >= 0 && infos[dimIdx] != null) {
            try (RenderPass pass = Compat.pass(() -> "Floatory dim", main.getColorTextureView())) {
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("DynamicTransforms", Compat.transform(IDENTITY));
                pipe(pass, colorPipe);
                VertexStage.Info info = infos[dimIdx];
                VertexStage.draw(pass, info);
            }
        }
        // 4x with a two-stage resolve only at the higher level and while the target stays within 8192 texels.
        final boolean ss4 = ss && smoothing >= 2 && Math.max(main.width, main.height) * 4 <= 8192;
        if (ss) {
            final int f = ss4 ? 4 : 2;
            ssTarget = sizedColor(ssTarget, "Floatory supersampled", main.width * f, main.height * f);
            // The supersampled target is cleared every frame because the resolve samples it; stale
            // pixels outside this frame's geometry would otherwise show.
            Compat.clearColor(ssTarget.getColorTexture());
            if (ss4) ssHalf = sizedColor(ssHalf, "Floatory supersampled 2x", main.width * 2, main.height * 2);
        }
        try (RenderPass pass = Compat.pass(() -> "Floatory", (ss ? ssTarget : main).getColorTextureView())) {
            RenderSystem.bindDefaultUniforms(pass);
            // Panel lighting applies to everything except the overlay.
            float lm = (list == panels) ? lightMul() : 1f;
            GpuBufferSlice plain = Compat.transform(IDENTITY);
            // A separate tinted transform is built only when the light multiplier visibly darkens.
            GpuBufferSlice lit = (lm < 0.999f) ? Compat.transform(IDENTITY, lightVec.set(lm, lm, lm, 1)) : plain;
            pass.setUniform("DynamicTransforms", lit);
            boolean litNow = true;
            for (int i = 0; i < nInfos; i++) {
                VertexStage.Info info = infos[i];
                // The resolve quad is drawn afterwards, and the dim was already drawn when supersampling.
                if (info == null || i == resolveIdx || (ss && i == dimIdx)) continue;
                int kind = kinds.getInt(i);
                // This is true for an overlay draw while lit, or a non-overlay draw while plain.
                // The uniform is rebound only on those transitions, and never when lit and plain
                // are the same slice.
                if (lit != plain && (kind == 2) == litNow) { // switch between lit and plain transforms
                    litNow = kind != 2;
                    pass.setUniform("DynamicTransforms", litNow ? lit : plain);
                }
                pipe(pass, kind == 0 ? colorPipe : texPipe);
                if (kind != 0)
                    sampler(pass, (kind == 2 ? overlayTarget : target).getColorTextureView(), RenderSystem.getSamplerCache()
                            .getClampToEdge(FilterMode.LINEAR));
                VertexStage.draw(pass, info);
            }
        }

        try {
            if (ss && infos[resolveIdx] != null) {
                if (resolveProjection == null) resolveProjection = new Compat.ProjBuffer("Floatory resolve");
                RenderSystem.setProjectionMatrix(resolveProjection.getBuffer(IDENTITY), ProjectionType.ORTHOGRAPHIC);
                VertexStage.Info info = infos[resolveIdx];
                // 4x resolves through the half-size target first.
                if (ss4) {
                    // The half-size target is cleared first, because the resolve quad may cover
                    // only part of it.
                    Compat.clearColor(ssHalf.getColorTexture());
                    resolve(ssTarget, ssHalf, texPipe, info);
                }
                resolve(ss4 ? ssHalf : ssTarget, main, texPipe, info);
            }
        } finally {
            // This pairs with backupProjectionMatrix, and the finally block ensures the frame's
            // buffer is ended even if a resolve fails.
            RenderSystem.restoreProjectionMatrix();
            buffer.endFrame();
            // Entries are cleared so no Info from this frame is retained into the next. The array
            // is reused and only grows.
            Arrays.fill(infos, 0, nInfos, null);
            Perf.stop(4);
        }
    }

    private static final Matrix4f IDENTITY = new Matrix4f();

    /** Scratch transform for the resolve quad. */
    private final Matrix4f resolveM;
    private int resolveIdx, dimIdx;
    /** Scratch for the light tint vector. */
    private final Vector4f lightVec;

    private void resolve(RenderTarget src, RenderTarget dst, RenderPipeline texPipe, VertexStage.Info info) {
        try (RenderPass pass = Compat.pass(() -> "Floatory resolve", dst.getColorTextureView())) {
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", Compat.transform(IDENTITY));
            pipe(pass, texPipe);
            sampler(pass, src.getColorTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            VertexStage.draw(pass, info);
        }
    }

}
