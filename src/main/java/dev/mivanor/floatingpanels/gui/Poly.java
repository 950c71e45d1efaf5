package dev.mivanor.floatingpanels.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;

/**
 * A batch of quads rendered through the GUI position-colour pipeline
 * vanilla's fill() uses. Used by {@link FpWidgets#smooth} and
 * {@link FpWidgets#smoothRing} for anti-aliased rounded shapes.
 * Submitted at the current z-level, like fill().
 *
 * <p>Heap discipline: non-pooled instances share static scratch buffers
 * when nesting does not force an extra allocation, and the built-in
 * shapes use pooled per-frame instances handed out by {@link #obtain}
 * and rewound by {@link #newFrame}. The {@code Poly[] LAST} cache keeps
 * the last geometry per slot across frames.
 */
public final class Poly implements GuiElementRenderState {
    /**
     * Upper bound on arc segments per corner. CT's 64-float buffers hold exactly 4 × (SEG+1)
     * points, so SEG cannot grow past 7 without enlarging them.
     */
    private static final int SEG = 7;
    private static final float[][] COS = new float[SEG + 1][], SIN = new float[SEG + 1][];

    // Unit corner arcs per segment count: seg+1 points per corner, four corners.
    static {
        for (int seg = 0; seg <= SEG; seg++) {
            COS[seg] = new float[4 * (seg + 1)];
            SIN[seg] = new float[4 * (seg + 1)];
            int k = 0;
            for (int c = 0; c < 4; c++) {
                for (int i = 0; i <= seg; i++, k++) {
                    // Corner c spans PI + c·PI/2 to PI + (c+1)·PI/2. With y pointing down, this
                    // runs clockwise from each corner's leftmost or topmost point. Seg 0 keeps
                    // only the start angle per corner.
                    double a = Math.PI + c * Math.PI / 2 + (seg == 0 ? 0 : Math.PI / 2 * i / seg);
                    COS[seg][k] = (float) Math.cos(a);
                    SIN[seg][k] = (float) Math.sin(a);
                }
            }
        }
    }

    /** Pose captured when the batch was started; vertices are transformed by it. */
    private final Matrix3x2f pose;
    /**
     * Final and used only by non-pooled instances. Pooled ones keep their scissor in pScissor.
     */
    private final ScreenRectangle scissor0;
    private ScreenRectangle bounds;
    private float[] xy;
    private int[] col;
    private int n;
    private boolean scratch;
    /**
     * Starts inverted so the first vertex sets all four bounds.
     */
    private float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE,
            maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

    // Shared scratch for non-pooled instances. The pooled instances
    // reuse their own grow-only {@code xy}/{@code col}.
    private static float[] S_XY = new float[2048];
    /**
     * Kept at half of S_XY's length (one colour per x,y pair). v() doubles both arrays together.
     */
    private static int[] S_COL = new int[1024];
    /**
     * At most one non-pooled instance holds the shared scratch. own() and release() free it.
     */
    private static boolean scratchBusy;
    private final boolean pooled;

    private static final ArrayList<Poly> POOL = new ArrayList<>();
    private static int poolUsed;
    /**
     * Past this count obtain() falls back to non-pooled instances.
     */
    private static final int POOL_MAX = 2048;
    /**
     * Slots 0..3 for submitCached and resubmit.
     */
    private static final Poly[] LAST = new Poly[4];

    private Poly(GuiGraphicsExtractor g) {
        // Copied, so later pose changes on g do not move this batch.
        this.pose = new Matrix3x2f(g.pose());
        this.scissor0 = g.scissorStack.peek();
        this.pooled = false;
        // The first live instance borrows the shared scratch. One created while it is busy gets
        // its own 256 floats and 128 colours.
        if (!scratchBusy) {
            scratchBusy = true;
            scratch = true;
            xy = S_XY;
            col = S_COL;
        } else {
            xy = new float[16 * (SEG + 1) * 2];
            col = new int[128];
        }
    }

    /** Pooled per-frame instance: buffers are grown in place, never shared. */
    private Poly() {
        // Placeholder; obtain() overwrites it with set() on each use.
        this.pose = new Matrix3x2f();
        this.scissor0 = null;
        this.pooled = true;
        // Same 2:1 float-to-colour ratio that v() relies on when growing.
        this.xy = new float[64];
        this.col = new int[32];
    }

    /*
     * {@link #newFrame} rewinds the pool at the top of each extraction
     * pass; {@link #obtain} hands out a recycled instance with its buffers
     * already grown, falling back to a fresh instance once the pool is full.
     */
    public static void newFrame() {
        // Call once per frame before any shape is drawn. Instances from earlier frames are handed
        // out again after this.
        poolUsed = 0;
    }

    private static Poly obtain(GuiGraphicsExtractor g) {
        // Overflow instances are non-pooled and may take the shared scratch if it is free.
        if (poolUsed >= POOL_MAX) return new Poly(g);
        Poly p;
        if (poolUsed < POOL.size()) {
            p = POOL.get(poolUsed);
        } else {
            p = new Poly();
            POOL.add(p);
        }
        poolUsed++;
        // Every per-batch field is reset. Clearing pn drops a half-collected add() quad.
        p.pose.set(g.pose());
        p.pScissor = g.scissorStack.peek();
        p.n = 0;
        p.pn = 0;
        p.bounds = null;
        p.minX = p.minY = Float.MAX_VALUE;
        p.maxX = p.maxY = -Float.MAX_VALUE;
        return p;
    }

    // Scissor of a pooled instance, captured in obtain().
    private ScreenRectangle pScissor;

    public void buildVertices(VertexConsumer vc) {
        Matrix3x2f m = this.pose;
        // Affine 3x2 transform: x' = m00·x + m10·y + m20 and y' = m01·x + m11·y + m21. Vertices
        // are emitted at z = 0.
        float a = m.m00, b = m.m01, c = m.m10, d = m.m11, e = m.m20, f = m.m21;
        float[] p = this.xy;
        int[] k = this.col;
        // bounded by n: the grow-only pooled buffers hold spare capacity
        for (int i = 0; i < this.n; i++) {
            float x = p[2 * i], y = p[2 * i + 1];
            vc.addVertex(a * x + c * y + e, b * x + d * y + f, 0f).setColor(k[i]);
        }
    }

    public RenderPipeline pipeline() {
        return RenderPipelines.GUI;
    }

    public TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }

    public ScreenRectangle scissorArea() {
        return scissor();
    }

    private ScreenRectangle scissor() {
        // A pooled instance's scissor0 is always null, so pooled instances read pScissor instead.
        return this.pooled ? this.pScissor : this.scissor0;
    }

    public ScreenRectangle bounds() {
        return this.bounds;
    }

    private void v(float x, float y, int argb) {
        // Doubles both arrays together. A scratch holder publishes the grown arrays back, so the
        // next borrower starts with the larger size. Example: 2048 floats fill at 1024 vertices,
        // then grow to 4096.
        if (2 * n + 2 > this.xy.length) {
            this.xy = Arrays.copyOf(this.xy, this.xy.length * 2);
            this.col = Arrays.copyOf(this.col, this.col.length * 2);
            if (scratch) {
                // Only the scratch holder writes the statics, so the arrays in S_XY and S_COL
                // never belong to two live batches.
                S_XY = this.xy;
                S_COL = this.col;
            }
        }
        this.xy[2 * n] = x;
        this.xy[2 * n + 1] = y;
        this.col[n++] = argb;
        if (x < this.minX) this.minX = x;
        if (x > this.maxX) this.maxX = x;
        if (y < this.minY) this.minY = y;
        if (y > this.maxY) this.maxY = y;
    }

    /** A quad in any winding; reverse-wound quads are emitted flipped. */
    private void quad(float ax, float ay, int ac, float bx, float by, int bc,
                      float cx, float cy, int cc, float dx, float dy, int dc) {
        // Shoelace sum, equal to twice the signed area. Quads are re-ordered so every emitted quad
        // has the same winding.
        float area = ax * by - bx * ay + (bx * cy - cx * by) + (cx * dy - dx * cy) + (dx * ay - ax * dy);
        // Zero-area quads, for example a fan triangle whose points are collinear, add no vertices.
        if (area == 0f) return; // degenerate quad
        if (area < 0) {
            this.v(ax, ay, ac);
            this.v(bx, by, bc);
            this.v(cx, cy, cc);
            this.v(dx, dy, dc);
        } else {
            this.v(ax, ay, ac);
            this.v(dx, dy, dc);
            this.v(cx, cy, cc);
            this.v(bx, by, bc);
        }
    }

    /** Detach the geometry from the shared static scratch, or trim oversized buffers. */
    private void own() {
        if (this.pooled) return; // pooled buffers persist across the instance
        if (scratch) {
            // A submitted batch is drawn after extraction, so it must stop pointing at the shared
            // scratch. Copying exactly n vertices frees the scratch for the next instance.
            this.xy = Arrays.copyOf(this.xy, 2 * this.n);
            this.col = Arrays.copyOf(this.col, this.n);
            scratch = false;
            scratchBusy = false;
        } else if (this.xy.length > 2 * n + 64) {
            this.xy = Arrays.copyOf(this.xy, 2 * this.n);
            this.col = Arrays.copyOf(this.col, this.n);
        }
    }

    /** Drop the geometry entirely (nothing visible this frame). */
    private void release() {
        if (this.pooled) return;
        if (scratch) {
            scratch = false;
            scratchBusy = false;
        }
        // A released non-pooled instance has no buffers and must not be drawn or filled again.
        this.xy = null;
        this.col = null;
    }

    private ScreenRectangle computeBounds() {
        // Local bounds are floored and ceiled to whole pixels with at least 1×1, then mapped
        // through the pose. Example: x from 2.3 to 5.1 gives x0 2 and width 4.
        int x0 = (int) Math.floor(this.minX), y0 = (int) Math.floor(this.minY);
        ScreenRectangle b = new ScreenRectangle(x0, y0,
                Math.max(1, (int) Math.ceil(this.maxX) - x0),
                Math.max(1, (int) Math.ceil(this.maxY) - y0))
                .transformMaxBounds(this.pose);
        ScreenRectangle sc = scissor();
        // A null intersection means the batch is fully clipped.
        if (sc != null) b = sc.intersection(b);
        return b;
    }

    /** Submit for this frame; empty or fully clipped batches are dropped. */
    public void submit(GuiGraphicsExtractor g) {
        if (n == 0) {
            // Empty batches still give back the shared scratch.
            this.release();
            return;
        }
        ScreenRectangle b = computeBounds();
        if (b == null) {
            this.release();
            return;
        }
        // own() must run before the instance is queued, since rendering happens later.
        own();
        this.bounds = b;
        g.guiRenderState.addGuiElement(this);
    }

    /**
     * Cached path: when the geometry, pose and scissor match the slot's
     * previous batch exactly, the cached instance is resubmitted as-is;
     * any change replaces this slot's cache entry.
     */
    public void submitCached(GuiGraphicsExtractor g, int slot) {
        Poly last = LAST[slot];
        if (n == 0) {
            this.release();
            LAST[slot] = null;
            return;
        }
        // Hit only when vertex count, pose, scissor and every coordinate and colour match exactly.
        // The new batch is then discarded and the cached one is queued again with its old bounds.
        if (last != null && last.n == n && last.pose.equals(this.pose)
                && Objects.equals(last.scissor(), this.scissor())
                && Arrays.equals(last.xy, 0, 2 * n, this.xy, 0, 2 * n)
                && Arrays.equals(last.col, 0, n, this.col, 0, n)) {
            this.release();
            if (last.bounds != null) g.guiRenderState.addGuiElement(last);
            return;
        }
        // On a miss the new batch replaces the slot's entry, even when it is clipped away.
        ScreenRectangle b = computeBounds();
        if (b == null) {
            this.release();
            LAST[slot] = null;
            return;
        }
        own();
        this.bounds = b;
        LAST[slot] = this;
        g.guiRenderState.addGuiElement(this);
    }

    /**
     * Re-submit the slot's cached geometry without rebuilding. Returns
     * false when the slot has no cached geometry.
     */
    public static boolean resubmit(GuiGraphicsExtractor g, int slot) {
        Poly last = LAST[slot];
        if (last != null && last.bounds != null) {
            g.guiRenderState.addGuiElement(last);
            return true;
        }
        return false;
    }

    /** A fresh, non-pooled batch, e.g. for {@link #submitCached}. */
    public static Poly begin(GuiGraphicsExtractor g) {
        return new Poly(g);
    }

    // Vertices passed to add() until four make up a quad.
    private final float[] pend = new float[8];
    private final int[] pendC = new int[4];
    private int pn;

    /** Add a vertex; every fourth call emits a quad, skipped if fully transparent. */
    public void add(float x, float y, int c) {
        pend[2 * pn] = x;
        pend[2 * pn + 1] = y;
        pendC[pn] = c;
        if (++pn == 4) {
            pn = 0;
            // pn has already been reset, so an all-transparent quad is discarded without breaking
            // the grouping of later calls.
            if (((pendC[0] | pendC[1] | pendC[2] | pendC[3]) >>> 24) == 0) return;
            this.quad(pend[0], pend[1], pendC[0], pend[2], pend[3], pendC[1],
                    pend[4], pend[5], pendC[2], pend[6], pend[7], pendC[3]);
        }
    }

    /** GUI pixel -> physical pixel. */
    static float scale() {
        // GUI scale is at least 1. 1/scale is one physical pixel in GUI units.
        return (float) Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
    }

    /**
     * Arc segment count per corner for a radius in physical pixels, so the
     * polygon stays within about 0.3px of the true arc.
     */
    private static int segs(float rPx) {
        // Radii below about a third of a pixel use square corners. Up to 1.2px, a single chord is
        // used.
        if (rPx < 0.35f) return 0;
        if (rPx < 1.2f) return 1;
        // A chord spanning 2θ on radius r bows r(1 - cos θ) away from the arc. Solving for 0.3px
        // gives θ, and (PI/2)/(2θ) chords fill a quarter circle. Example: r 4 gives θ ≈ 0.39, so 3
        // segments.
        double half = Math.acos(Math.max(-1.0, 1.0 - 0.3 / rPx)); // 0.3px apex target
        return Math.max(1, Math.min(SEG, (int) Math.ceil((Math.PI / 4) / half)));
    }

    /**
     * The rounded-rect contour: seg+1 points per corner starting at the
     * top-left corner's leftmost point, clockwise in screen space.
     * {@code buf} selects one of four scratch buffers so several contours
     * can be in use at once.
     */
    private static final float[][] CT = new float[4][64];
    /**
     * Point count of the last contour() call. All contours of one shape use the same seg, so one
     * length serves them all.
     */
    private static int ctLen;

    private static float[] contour(int buf, float x, float y, float w, float h, float r, int seg) {
        // Radius is limited to half the shorter side, so opposite arcs never cross.
        r = Math.max(0f, Math.min(r, Math.min(w, h) / 2f));
        float[] cs = COS[seg], sn = SIN[seg], pts = CT[buf];
        ctLen = cs.length;
        int per = seg + 1, k = 0;
        for (int c = 0; c < 4; c++) {
            // Corner order 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, matching the
            // angle tables.
            float ccx = (c == 0 || c == 3) ? x + r : x + w - r;
            float ccy = c < 2 ? y + r : y + h - r;
            for (int i = 0; i < per; i++, k += 2) {
                pts[k] = ccx + cs[c * per + i] * r;
                pts[k + 1] = ccy + sn[c * per + i] * r;
            }
        }
        return pts;
    }

    private void band(float[] a, int ca, float[] b, int cb, int m) {
        for (int i = 0; i < m; i++) {
            // Wraps the last point to the first to close the loop.
            int j = i + 1 == m ? 0 : i + 1;
            this.quad(a[2 * i], a[2 * i + 1], ca, a[2 * j], a[2 * j + 1], ca,
                    b[2 * j], b[2 * j + 1], cb, b[2 * i], b[2 * i + 1], cb);
        }
    }

    /**
     * Fills the contour with triangles from the centre, each emitted as a
     * quad with a repeated vertex.
     */
    private void fan(float[] a, float cx, float cy, int c, int m) {
        for (int i = 0; i < m; i++) {
            int j = i + 1 == m ? 0 : i + 1;
            this.quad(cx, cy, c, a[2 * i], a[2 * i + 1], c,
                    a[2 * j], a[2 * j + 1], c, a[2 * j], a[2 * j + 1], c);
        }
    }

    static void fill(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, float r, int c) {
        float w = x1 - x0, h = y1 - y0;
        // Fully transparent colours and empty or inverted rects draw nothing.
        if ((c >>> 24) == 0 || w <= 0 || h <= 0) return;
        float s = scale(), px = 1f / s;
        float half = px / 2;
        r = Math.max(0f, Math.min(r, Math.min(w, h) / 2f));
        // The inner contour sits half a physical pixel inside the edge and the outer one half a
        // pixel outside. Coverage therefore fades across one physical pixel centred on the true
        // edge. Example: at scale 2, r 3 gives ri 2.75 and ro 3.25.
        float ri = Math.max(0f, r - half), ro = r + half;
        int seg = segs(ro * s);

        Poly p = obtain(g);
        float[] in = contour(0, x0 + half, y0 + half, w - px, h - px, ri, seg);
        // Uses a different CT buffer than `in`, since both must stay valid until the band is
        // built.
        float[] out = contour(1, x0 - half, y0 - half, w + px, h + px, ro, seg);
        int m = ctLen;
        // flat centre (skipped when the rect is a physical pixel or less across)
        if (w > px && h > px) p.fan(in, x0 + w / 2f, y0 + h / 2f, c, m);
        // anti-aliased edge fading to transparent at ro
        p.band(in, c, out, c & 0xFFFFFF, m);
        p.submit(g);
    }

    static void ring(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, float r, float t, int c) {
        float w = x1 - x0, h = y1 - y0;
        if ((c >>> 24) == 0 || w <= 0 || h <= 0) return;
        float s = scale(), px = 1f / s;
        float half = px / 2;
        // When the ring is too thick to leave a hole, it is drawn as a filled rounded rect.
        if (w <= 2 * t + px || h <= 2 * t + px) {
            fill(g, x0, y0, x1, y1, r, c);
            return;
        }
        r = Math.max(0f, Math.min(r, Math.min(w, h) / 2f));
        int seg = segs((r + half) * s);

        Poly p = obtain(g);
        float[] o2 = contour(0, x0 - half, y0 - half, w + px, h + px, r + half, seg);
        float[] o1 = contour(1, x0 + half, y0 + half, w - px, h - px, Math.max(0f, r - half), seg);
        // ti and tj straddle the inner edge at distance t by half a physical pixel each.
        float ti = t - half, tj = t + half;
        float[] i1 = contour(2, x0 + ti, y0 + ti, w - 2 * ti, h - 2 * ti, Math.max(0f, r - ti), seg);
        float[] i2 = contour(3, x0 + tj, y0 + tj, w - 2 * tj, h - 2 * tj, Math.max(0f, r - tj), seg);
        int m = ctLen;
        p.band(o1, c, o2, c & 0xFFFFFF, m); // outer anti-alias fade
        // The opaque body is drawn only when it has width, that is, when t exceeds one physical
        // pixel. Otherwise the two fades meet directly.
        if (ti > half) p.band(i1, c, o1, c, m); // opaque body
        p.band(i2, c & 0xFFFFFF, i1, c, m); // opaque edge to transparent into the hole
        p.submit(g);
    }
}
