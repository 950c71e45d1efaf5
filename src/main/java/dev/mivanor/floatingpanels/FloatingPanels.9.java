package dev.mivanor.floatingpanels;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mivanor.floatingpanels.compat.Compat;
import dev.mivanor.floatingpanels.compat.VertexStage;
import dev.mivanor.floatingpanels.gui.Poly;
import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.Rects;
import it.unimi.dsi.fastutil.ints.IntList;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public final class FloatingPanels {

    /** One panel's placed, animated state. */
    public static final class Panel {
        final Role role;
        float x, y, w, h;
        float lift, alpha = 1f, glow = 0f, born = -1f;
        float lx, ly;
        float selX = -1f;
        float[] grid;
        float[] result;
        float dy, dx, sortZ;
        float[] body;
        Panel owner;
        float calm, morph;
        final Matrix4f closeFrom = new Matrix4f();
        float closeAlpha = 1f;
        final List<float[]> cells = new ArrayList<>();
        final Matrix4f model = new Matrix4f();
        final Matrix4f inv = new Matrix4f();
        boolean anchored;

        Panel(Role role) {
            this.role = role;
        }

        boolean contains(double gx, double gy) {
            // Bounds are half-open, so a point on the right or bottom edge is outside.
            return gx >= x && gx < x + w && gy >= y && gy < y + h;
        }
    }

    final List<Panel> panels = new ArrayList<>();

    public enum Mode {
        FLOAT,
        SPATIAL,
        HYBRID;

        public Mode next() {
            // Cycles FLOAT → SPATIAL → HYBRID → FLOAT.
            return values()[(ordinal() + 1) % values().length];
        }

        public String key() {
            return "fp.mode." + name().toLowerCase(Locale.ROOT);
        }

        public String displayName() {
            return Component.translatable(key()).getString();
        }

        public static Mode byName(String s) {
            for (Mode m : values()) if (m.name().equalsIgnoreCase(s)) return m;
            // Unknown names fall back to FLOAT, and so does null, since equalsIgnoreCase(null) is
            // false.
            return FLOAT;
        }
    }

    /** Flips the V texture coordinate of textured quads. */
    public boolean flipV = true;
    public float hybridTint;
    final Minecraft mc = Minecraft.getInstance();

    // ----- Screen / frame state -----

    private Screen screen;
    private boolean frameActive;

    private final Matrix4f baseInv = new Matrix4f();
    private float tanY = (float) Math.tan(Math.toRadians(35));
    private float aspect = 16f / 9f;
    int guiW = 1, guiH = 1;
    int blockTint = 10246716;

    private boolean backdropOn;

    Screen layoutScreen;

    int shulkerTint = -1;

    /** On-screen pixels per GUI unit, used to pick corner tessellation. */
    private float pxPerGui = 3f;
    private float aaW = 0.4f;
    /** When set, vtx() collects transformed gui points here instead of emitting vertices. */
    Poly sink;
    long perfVerts;

    // ----- Panel geometry -----

    /** NDC bounding box {minX, minY, maxX, maxY} of the panel's corners in front of the camera. */
    private float[] ndcBounds(Panel p, float[] b) {
        // Bounds start inverted. If every corner is skipped, min stays greater than max, which
        // marks an empty box.
        b[1] = b[0] = Float.MAX_VALUE;
        b[3] = b[2] = -Float.MAX_VALUE;
        float hw = guiW / 2f, hh = guiH / 2f;
        Matrix4f m = p.model;
        for (int i = 0; i < 4; i++) {
            // Bit 0 picks the left or right edge; i < 2 picks the top edge.
            float X = (i & 1) == 0 ? p.x - hw : p.x + p.w - hw;
            float Y = i < 2 ? hh - p.y : hh - (p.y + p.h);
            float qx = m.m00() * X + m.m10() * Y + m.m30();
            float qy = m.m01() * X + m.m11() * Y + m.m31();
            float qz = m.m02() * X + m.m12() * Y + m.m32();
            // Corners nearer than 0.05 in front of the camera are skipped too, which keeps the
            // divide below away from zero.
            if (qz > -0.05f) continue; // behind the camera
            // Perspective divide: view x over -z·tanY·aspect gives NDC x, and view y over -z·tanY
            // gives NDC y.
            float nx = qx / (-qz * tanY * aspect), ny = qy / (-qz * tanY);
            b[0] = Math.min(b[0], nx); b[1] = Math.min(b[1], ny);
            b[2] = Math.max(b[2], nx); b[3] = Math.max(b[3], ny);
        }
        return b;
    }

    private final float[] ndcA = new float[4], ndcB = new float[4];

    // ----- Input mapping -----

    private double ndcX, ndcY;
    private double hitGx, hitGy, hitT;

    /** A ray hit: gui coordinates, the panel hit (null for the base plane) and the ray distance. */
    private static record Hit(double gx, double gy, Panel panel, double t) {}

    private void ndc(double rawX, double rawY) {
        // Clamped to 1 so a zero-sized window cannot divide by zero.
        double sw = Math.max(1, mc.getWindow().getScreenWidth());
        double sh = Math.max(1, mc.getWindow().getScreenHeight());
        // For example, on a 1920-wide window, raw 960 maps to 0. The y axis is flipped because
        // window rows grow downward.
        ndcX = 2.0 * rawX / sw - 1.0;
        ndcY = 1.0 - 2.0 * rawY / sh;
    }

    /** View ray → the plane z=0 of the inverse-transformed space → gui units. */
    private boolean intersect(Matrix4f inv, double ndcX, double ndcY) {
        float ox = inv.m30(), oy = inv.m31(), oz = inv.m32();
        // The view ray through the cursor points down -z. With tanY = tan 35° ≈ 0.700 and aspect
        // 16/9, ndcX = 1 gives vx ≈ 1.245.
        float vx = (float) (ndcX * tanY * aspect), vy = (float) (ndcY * tanY), vz = -1f;
        float dx = inv.m00() * vx + inv.m10() * vy + inv.m20() * vz;
        float dy = inv.m01() * vx + inv.m11() * vy + inv.m21() * vz;
        float dz = inv.m02() * vx + inv.m12() * vy + inv.m22() * vz;
        // The ray is parallel to the plane, so there is no intersection.
        if (Math.abs(dz) < 1e-7f) return false;
        double t = -oz / dz;
        // The plane lies behind the camera, or the ray starts on it.
        if (t <= 0) return false;
        double lx = ox + t * dx, ly = oy + t * dy;
        // Moves from centre-origin y-up coordinates to gui coordinates with the origin top-left
        // and y down. With guiW 480, lx = -240 gives gx = 0.
        hitGx = lx + guiW / 2.0;
        hitGy = guiH / 2.0 - ly;
        hitT = t;
        return true;
    }

    /** The nearest hit panel; failing that, the base plane. */
    private Hit pick(double rawX, double rawY) {
        ndc(rawX, rawY);
        double nx = ndcX, ny = ndcY;
        Panel best = null;
        double bx = 0, by = 0, bt = 0;
        int n = panels.size();
        for (int i = 0; i < n; i++) {
            Panel p = panels.get(i);
            // hitGx, hitGy and hitT are overwritten by every intersect call, so they are read
            // right after this test.
            if (!intersect(p.inv, nx, ny) || !p.contains(hitGx, hitGy)) continue;
            // Strict less-than keeps the earlier panel in the list on equal distance. A NaN
            // distance never replaces a hit.
            if (best != null && !(hitT < bt)) continue;
            best = p; bx = hitGx; by = hitGy; bt = hitT;
        }
        if (best != null) return new Hit(bx, by, best, bt);
        if (intersect(baseInv, nx, ny)) return new Hit(hitGx, hitGy, null, hitT);
        return null;
    }

    /** Raw cursor → gui coords, hit-tested against the panels. Memoized per raw position and pose
     *  version; null when no frame of the current screen is active. */
    public double[] mapMouse(double rawX, double rawY) {
        // Also null once the open screen differs from the one the frame was set up for.
        if (!frameActive || screen == null || Compat.screen(mc) != screen) return null;
        // Returns the same shared array on every call. Callers must copy the two values before
        // calling again, because the next miss overwrites them in place.
        if (mapValid && rawX == mapRawX && rawY == mapRawY && mapVersion == poseVersion) return mapCache;
        Hit h = pick(rawX, rawY);
        // -1000 puts the cursor far outside every panel and the gui, so nothing reacts when the
        // ray misses everything.
        mapCache[0] = h == null ? -1000 : h.gx;
        mapCache[1] = h == null ? -1000 : h.gy;
        mapValid = true; mapRawX = rawX; mapRawY = rawY; mapVersion = poseVersion;
        return mapCache;
    }

    private final double[] mapCache = new double[2];
    private boolean mapValid;
    private double mapRawX, mapRawY;
    private int mapVersion, poseVersion;

    // ----- Bounding box tracking -----

    static boolean bbOn, bbAll;
    static float bbX0, bbY0, bbX1, bbY1;

    void quad(VertexConsumer vc, Matrix4f m, float gx, float gy, float gw, float gh, int color, boolean uv) {
        float hw = guiW / 2f, hh = guiH / 2f;
        float x0 = gx - hw, x1 = gx + gw - hw;
        float y0 = hh - gy, y1 = hh - (gy + gh); // GUI y-down → view y-up
        // U and V place the quad within a full-gui texture. With guiW 480, gx 120 gives u = 0.25.
        float u0 = gx / guiW, u1 = (gx + gw) / guiW;
        float v0 = gy / guiH, v1 = (gy + gh) / guiH;
        if (flipV) { v0 = 1 - v0; v1 = 1 - v1; }
        if (uv) {
            pos(vc, m, x0, y0).setUv(u0, v0).setColor(color);
            pos(vc, m, x0, y1).setUv(u0, v1).setColor(color);
            pos(vc, m, x1, y1).setUv(u1, v1).setColor(color);
            pos(vc, m, x1, y0).setUv(u1, v0).setColor(color);
        } else {
            pos(vc, m, x0, y0).setColor(color);
            pos(vc, m, x0, y1).setColor(color);
            pos(vc, m, x1, y1).setColor(color);
            pos(vc, m, x1, y0).setColor(color);
        }
    }

    // ----- Verts + shape math -----

    /** View-space z of the panel's centre. */
    private float viewZ(Panel p) {
        float x = p.x + p.w / 2 - guiW / 2f, y = guiH / 2f - (p.y + p.h / 2);
        Matrix4f m = p.model;
        return m.m02() * x + m.m12() * y + m.m32();
    }

    /** Gui-space vertex through the model matrix; goes to the sink instead when one is set. */
    void vtx(VertexConsumer vc, Matrix4f m, float gx, float gy, int color) {
        // Sink mode keeps only x and y, mapped back to gui coordinates. Z is dropped, and nothing
        // is counted or tracked for the bounding box.
        if (sink != null) {
            float X = gx - guiW / 2f, Y = guiH / 2f - gy;
            float px = m.m00() * X + m.m10() * Y + m.m30();
            float py = m.m01() * X + m.m11() * Y + m.m31();
            sink.add(px + guiW / 2f, guiH / 2f - py, color);
            return;
        }
        perfVerts++;
        float X = gx - guiW / 2f, Y = guiH / 2f - gy;
        float vx = m.m00() * X + m.m10() * Y + m.m30();
        float vy = m.m01() * X + m.m11() * Y + m.m31();
        float vz = m.m02() * X + m.m12() * Y + m.m32();
        if (bbOn) track(vx, vy, vz);
        vc.addVertex(vx, vy, vz).setColor(color);
    }

    private static final Matrix4f bbProj = new Matrix4f();

    /** Grows the NDC bounding box by a projected view-space point. */
    static void track(float x, float y, float z) {
        Matrix4f p = bbProj;
        float w = p.m03() * x + p.m13() * y + p.m23() * z + p.m33();
        if (w <= 0.0001f) {
            // bbAll marks the box as covering everything; the bounds are left untouched.
            bbAll = true; // a point behind the camera projects past infinity
            return;
        }
        float nx = (p.m00() * x + p.m10() * y + p.m20() * z + p.m30()) / w;
        float ny = (p.m01() * x + p.m11() * y + p.m21() * z + p.m31()) / w;
        if (nx < bbX0) bbX0 = nx;
        if (nx > bbX1) bbX1 = nx;
        if (ny < bbY0) bbY0 = ny;
        if (ny > bbY1) bbY1 = ny;
    }

    /** Centre-relative corner through the model matrix, tracked for the bounding box when enabled. */
    private static VertexConsumer pos(VertexConsumer vc, Matrix4f m, float x, float y) {
        float vx = m.m00() * x + m.m10() * y + m.m30();
        float vy = m.m01() * x + m.m11() * y + m.m31();
        float vz = m.m02() * x + m.m12() * y + m.m32();
        if (bbOn) track(vx, vy, vz);
        return vc.addVertex(vx, vy, vz);
    }

    // Reused contour point/color buffers shared by roundRect and ring.
    private final float[] ptA = new float[64];
    private final float[] ptB = new float[64];
    private final int[] colA = new int[32];
    private final int[] colB = new int[32];

    // ----- Backdrop, ring -----

    /** Segment count per corner for a corner of radius r in GUI units. */
    private int segsFor(float r) {
        float rp = r * pxPerGui;
        if (rp < 0.35f) return 0; // tiny corner — straight miter
        if (rp < 1.2f) return 1;  // small corner — one mid vertex
        // Full arc: the fewest segments whose chord sag stays within 0.3px, capped at 7.
        double half = Math.acos(Math.max(-1, 1 - (0.3 / rp)));
        return Math.max(1, Math.min(7, (int) Math.ceil(Math.PI / 4 / half)));
    }

    /** Filled rounded rect with a vertical top→bottom gradient, drawn as a quad fan over its contour. */
    void roundRect(VertexConsumer vc, Matrix4f m, float x, float y, float w, float h, float r, int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        // Both ends fully transparent means there is nothing to draw.
        if (top >>> 24 == 0 && bottom >>> 24 == 0) return;
        float[] c = ptA;
        int n = Rects.contour(c, segsFor(Math.min(r, Math.min(w, h) / 2f)), x, y, w, h, r);
        int[] col = colA;
        boolean flat = top == bottom;
        // drop consecutive duplicate points, then a closing point equal to the first
        int k = 0;
        for (int i = 0; i < n; i++) {
            float px = c[2 * i], py = c[2 * i + 1];
            // The first point is always kept. Later points are kept only if they differ from the
            // last kept one.
            if (k <= 0 || c[2 * k - 2] != px || c[2 * k - 1] != py) {
                c[2 * k] = px;
                c[2 * k + 1] = py;
                k++;
            }
        }
        // Removing the closing copy avoids a zero-area quad at the seam.
        if (k > 1 && c[0] == c[2 * k - 2] && c[1] == c[2 * k - 1]) k--;
        n = k;
        if (n < 3) return;
        for (int i = 0; i < n; i++) {
            // The factor runs from 0 at the top edge to 1 at the bottom edge.
            col[i] = flat ? top : Colors.lerpColor(top, bottom, (c[2 * i + 1] - y) / h);
        }
        // This is a fan anchored at point 0, stepping back two points per quad. For n = 5 it draws
        // 0,4,3,2 and then 0,2,1,1, where the repeated point turns the last quad into a triangle.
        for (int i = n - 1; i >= 2; i -= 2) {
            int i1 = i, i2 = i - 1, i3 = i >= 3 ? i - 2 : i - 1;
            vtx(vc, m, c[0], c[1], col[0]);
            vtx(vc, m, c[2 * i1], c[2 * i1 + 1], col[i1]);
            vtx(vc, m, c[2 * i2], c[2 * i2 + 1], col[i2]);
            vtx(vc, m, c[2 * i3], c[2 * i3 + 1], col[i3]);
        }
    }

    /** Width of the anti-aliasing fringe in GUI units. */
    float aaWidth() {
        return aaW;
    }

    /** An outward ring of aaWidth() fading from the edge colors to transparent. */
    void fringe(VertexConsumer vc, Matrix4f m, float x, float y, float w, float h, float r, int top,
            int bottom) {
        if (w <= 0 || h <= 0) return;
        ring(vc, m, x, y, w, h, r, aaWidth(), top, bottom, Colors.withAlpha(top, 0f),
                Colors.withAlpha(bottom, 0f));
    }

    /** Solid rounded rect plus outward transparent fringe. */
    void aaRound(VertexConsumer vc, Matrix4f m, float x, float y, float w, float h, float r, int top,
            int bottom) {
        roundRect(vc, m, x, y, w, h, r, top, bottom);
        fringe(vc, m, x, y, w, h, r, top, bottom);
    }

    /**
     * A band of width `t` around a rounded rect (negative `t` goes inward), with vertical gradients
     * on its inner and outer edges. Both contours use the same segment count, so their points pair up
     * one-to-one into quads.
     */
    void ring(VertexConsumer vc, Matrix4f m, float x, float y, float w, float h, float r, float t, int inTop,
            int inBottom, int outTop, int outBottom) {
        if (w <= 0 || h <= 0 || t == 0) return;
        if (inTop >>> 24 == 0 && inBottom >>> 24 == 0 && outTop >>> 24 == 0 && outBottom >>> 24 == 0) return;
        // The segment count comes from the larger of the inner and outer radii, so the finer
        // contour decides it.
        int seg = segsFor(Math.max(Math.min(r, Math.min(w, h) / 2f), r + t));
        float[] in = ptA, out = ptB;
        int n = Rects.contour(in, seg, x, y, w, h, r);
        Rects.contour(out, seg, x - t, y - t, w + 2 * t, h + 2 * t, Math.max(0, r + t));
        // The gradient spans the outer box. The height is floored at 1 so the division cannot be
        // by zero.
        float y0 = Math.min(y, y - t), hh = Math.max(1, h + 2 * Math.abs(t));
        int[] ci = colA, co = colB;
        boolean fi = inTop == inBottom, fo = outTop == outBottom;
        for (int i = 0; i < n; i++) {
            ci[i] = fi ? inTop : Colors.lerpColor(inTop, inBottom, (in[2 * i + 1] - y0) / hh);
            co[i] = fo ? outTop : Colors.lerpColor(outTop, outBottom, (out[2 * i + 1] - y0) / hh);
        }
        for (int i = 0; i < n; i++) {
            // The last point wraps to the first, which closes the band.
            int j = i + 1 == n ? 0 : i + 1;
            if (t < 0) { // inward band: reverse the winding
                vtx(vc, m, in[2 * i], in[2 * i + 1], ci[i]);
                vtx(vc, m, out[2 * i], out[2 * i + 1], co[i]);
                vtx(vc, m, out[2 * j], out[2 * j + 1], co[j]);
                vtx(vc, m, in[2 * j], in[2 * j + 1], ci[j]);
            } else {
                vtx(vc, m, in[2 * i], in[2 * i + 1], ci[i]);
                vtx(vc, m, in[2 * j], in[2 * j + 1], ci[j]);
                vtx(vc, m, out[2 * j], out[2 * j + 1], co[j]);
                vtx(vc, m, out[2 * i], out[2 * i + 1], co[i]);
            }
        }
    }

    /** Tint strength for this panel: the shulker tint if it applies, else the HYBRID backdrop tint
     *  (full on container and result panels, half on the hotbar). */
    float tintFor(Panel p) {
        float sk = shulkerK(p);
        if (sk > 0) return sk;
        if (sm() != Mode.HYBRID || !backdropOn || hybridTint <= .001f) return 0;
        if (p.role == Role.CONTAINER || p.role == Role.RESULT) return hybridTint;
        // Every other role gets no tint.
        return p.role == Role.HOTBAR ? hybridTint * .5f : 0;
    }

    /** 1 for container panels of a shulker box or chest screen while a shulker tint is set, else 0. */
    float shulkerK(Panel p) {
        if (shulkerTint < 0 || !(layoutScreen instanceof ShulkerBoxScreen
            || layoutScreen instanceof ContainerScreen)) return 0;
        return p.role == Role.CONTAINER ? 1f : 0f;
    }

    /** The shulker tint scaled by k, fully opaque. */
    int shulkerDark(float k) {
        int c = shulkerTint;
        // Each channel is scaled by k. With tint 0x804020 and k = 0.5, the result is 0xff402010.
        return 0xff000000 | ((int) (((c >> 16) & 0xff) * k) << 16) | ((int) (((c >> 8) & 0xff) * k) << 8)
            | (int) ((c & 0xff) * k);
    }

    /** Blends toward the shulker tint, then lifts colors whose luminance falls below a floor scaled
     *  by the source's red channel relative to the vanilla GUI grey (198). Keeps the source alpha. */
    private int shulkerShade(int argb, float k) {
        int c = Colors.lerpColor(argb | 0xff000000, 0xff000000 | shulkerTint, k);
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        float lum = (.299f * r + .587f * g + .114f * b) / 255f;
        // With the source red at 198 the floor is 0.12; with red at 99 it is 0.06.
        float floor = .12f * (((argb >> 16) & 0xff) / 198f);
        // -1 is opaque white. The divisor is floored at .05 so very bright colors don't blow up
        // the blend factor.
        if (lum < floor) c = Colors.lerpColor(c, -1, (floor - lum) / Math.max(.05f, 1f - lum));
        return argb & ~0xffffff | c & 0xffffff;
    }

    /** Blends the color toward blockTint by k, keeping its alpha. */
    int tint(int argb, float k) {
        if (k <= 0) return argb;
        int rgb = Colors.lerpColor(argb | 0xff000000, 0xff000000 | blockTint, k) & 0xffffff;
        return argb & ~0xffffff | rgb;
    }

    final Matrix4f cellM1 = new Matrix4f();
    final Matrix4f cellM2 = new Matrix4f();
    private final Matrix4f[] mPool = new Matrix4f[256];
    private int mPoolI;
    private int mPoolFrameStart;
    private boolean mPoolWarned;
    private final float[] cardRect;
    final float[] gridX;
    final float[] gridY;
    final float[] frameX;
    final float[] frameY;
    final float[] octP;
    final float[] octQ;
    private boolean timeUsed;
    private final List<VertexStage.Draw> drawList;
    private final IntList kindList;
    private final List<float[]> pillList;
    private final List<Panel> orderList;
    private VertexStage.Info[] infoArr;

    /** A temporary copy of src from a ring pool; warns once when a frame takes more than the pool holds. */
    Matrix4f tm(Matrix4f src) {
        // Only the count since mPoolFrameStart is checked, and the flag limits this to a single
        // warning per instance.
        if (mPoolI - mPoolFrameStart >= mPool.length && !mPoolWarned) {
            mPoolWarned = true;
            FloatingPanelsClient.LOG.warn("Floatory: more than {} temporary matrices in one frame, the pool may alias",
                    Integer.valueOf(mPool.length));
            assert false : "matrix pool overflow";
        }
        // The mask 0xff matches the 256-slot pool, so the index wraps. A matrix handed out here is
        // overwritten after 256 further calls, so callers must not hold it that long.
        return mPool[mPoolI++ & 0xff].set(src);
    }
}
