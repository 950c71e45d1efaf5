package dev.mivanor.floatingpanels;
import dev.mivanor.floatingpanels.util.Ease;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class FloatingPanels {

    public static final class Panel {
        final Role role;
        float x, y, w, h;
        float lift;
        float alpha = 1f;
        float glow;
        boolean anchored;
        float[] grid;
        float[] result;
        float dy, dx, sortZ;
        float born = -1f;
        float[] body;
        Panel owner;
        float lx, ly;
        /** 0 idle, 1 hovered. Damps the per-panel bob. */
        float calm;
        float selX = -1f;
        /** Hotbar blend: 0 = free card, 1 = at its bar position. */
        float morph;
        final Matrix4f closeFrom = new Matrix4f();
        float closeAlpha = 1f;
        /** Content cells {x, y, size, slot index} in panel gui space. */
        final List<float[]> cells = new ArrayList<>();
        /** Panel gui space -> view space, refreshed each frame. */
        final Matrix4f model = new Matrix4f();
        final Matrix4f inv = new Matrix4f();

        Panel(Role role) {
            this.role = role;
        }

        /**
         * Half-open on the right and bottom, so panels that share an edge do not both contain it.
         */
        boolean contains(double gx, double gy) {
            return gx >= x && gx < x + w && gy >= y && gy < y + h;
        }
    }

    public float distance = 1f;
    public float baseScale;
    public float baseTilt;
    public float parallax;
    public float tiltAmount;
    public float faceCamera;
    public float spread;
    public boolean floatingHotbar;
    public boolean hotbarTransition;
    public float hoverLift;
    public float bobStrength;
    public float animSpeed;
    public boolean openAnimation;
    public float spPlayerX;
    public float spCamDist;
    public float spCamPitch;
    public float spTransition;
    private final SpatialCamera spatialCamera = new SpatialCamera(this);
    private final CardStyles cardStyles = new CardStyles(this);
    final Minecraft mc = Minecraft.getInstance();

    final List<Panel> panels = new ArrayList<>();
    private final List<float[]> basePieces = new ArrayList<>();
    private final Matrix4f base = new Matrix4f();
    private final Matrix4f baseInv = new Matrix4f();
    private final Matrix4f group = new Matrix4f();
    float baseAlpha = 1f;
    private float tanY = (float) Math.tan(Math.toRadians(35.0));
    private float aspect = 16f / 9f;
    int guiW = 1, guiH = 1;
    private float parX, parY;
    Panel hovered;
    int hoveredSlotIndex = -1;
    float openT;
    float slotGlow;
    private int lastGlowSlot = -1;
    Screen layoutScreen;
    /** Eased hit point and alpha of the content spotlight, in panel gui space. */
    float spotX, spotY, spotA;
    /** 0 flat, 1 spatial, eased. */
    private float spatialMix;
    private long hudNanos;
    /** Pivot of the hotbar flight, centred gui space. */
    private float pivX, pivY;
    float themeFlash;
    public boolean perfLow;

    private boolean preview;
    private float previewMix;

    private final Matrix4f flyFrom = new Matrix4f();
    /** Whether the last frame used the world group. */
    private boolean lastWorld;

    private final float[] fitRc = new float[4];
    private double ndcX, ndcY;

    /**
     * A pick: a point in panel gui space, the panel hit and the ray depth.
     */
    private record Hit(double gx, double gy, Panel panel, double t) {}

    private int poseVersion;

    /**
     * Cuts the gui area along every panel edge and keeps the cells no panel covers, joined into
     * horizontal runs per row. Because every panel edge is a cut, a cell lies wholly inside or
     * wholly outside each panel, so testing its centre is enough. Pieces come from the arena and
     * stay valid only until arenaN is reset.
     */
    private void computeBasePieces() {
        basePieces.clear();
        int n = panels.size() * 2 + 2;
        // Two cuts per panel plus the two screen edges; the arrays grow to twice that so they are
        // not regrown every frame.
        if (cutX.length < n) {
            cutX = new float[n * 2];
            cutY = new float[n * 2];
        }
        float[] X = cutX, Y = cutY;
        int nx = 0, ny = 0;
        X[nx++] = 0;
        X[nx++] = guiW;
        Y[ny++] = 0;
        Y[ny++] = guiH;
        for (Panel p : panels) {
            X[nx++] = p.x;
            X[nx++] = p.x + p.w;
            Y[ny++] = p.y;
            Y[ny++] = p.y + p.h;
        }
        nx = sortUnique(X, nx);
        ny = sortUnique(Y, ny);
        for (int j = 0; j + 1 < ny; j++) {
            float y0 = Y[j], y1 = Y[j + 1];
            if (y1 <= y0) continue;
            float runStart = Float.NaN, runEnd = 0;
            for (int i = 0; i + 1 < nx; i++) {
                float x0 = X[i], x1 = X[i + 1];
                if (x1 <= x0) continue;
                float cx = (x0 + x1) / 2f, cy = (y0 + y1) / 2f;
                boolean covered = false;
                for (Panel p : panels) {
                    if (p.contains(cx, cy)) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) {
                    if (Float.isNaN(runStart)) runStart = x0;
                    runEnd = x1;
                } else if (!Float.isNaN(runStart)) {
                    basePieces.add(f4(runStart, y0, runEnd - runStart, y1 - y0));
                    runStart = Float.NaN;
                }
            }
            if (!Float.isNaN(runStart)) {
                basePieces.add(f4(runStart, y0, runEnd - runStart, y1 - y0));
            }
        }
    }

    private float[] cutX = new float[32], cutY = new float[32];
    /** Last measured text width per slot, keyed by component identity. */
    private final Object[] widthKey = new Object[2];
    private final int[] widthVal = new int[2];

    private int textWidth(Component c, int slot) {
        // Compared by identity: an equal but distinct Component is measured again. The slot must
        // be 0 or 1.
        if (widthKey[slot] != c) {
            widthKey[slot] = c;
            widthVal[slot] = mc.font.width(c);
        }
        return widthVal[slot];
    }

    /** Sorts the first n values, drops duplicates and returns the new count. */
    private static int sortUnique(float[] a, int n) {
        Arrays.sort(a, 0, n);
        int k = 0;
        for (int i = 0; i < n; i++) {
            // After sorting, duplicates sit next to each other, so comparing with the last kept
            // value is enough: {3, 1, 3, 0} becomes {0, 1, 3} and 3 is returned.
            if (k == 0 || a[i] != a[k - 1]) a[k++] = a[i];
        }
        return k;
    }

    private float[][] arena = new float[128][];
    private int arenaN;
    private final Map<Role, float[]> lBodies = new EnumMap<>(Role.class);
    private final Map<Role, float[]> lBoxes = new EnumMap<>(Role.class);
    private final Map<Role, List<float[]>> lCells = new EnumMap<>(Role.class);
    private final List<?>[] cellLists = new List[Role.values().length];
    private final List<Panel> nextPanels = new ArrayList<>();
    private final List<Panel> ownerList = new ArrayList<>();

    /** A float[4] taken from the arena and reused once arenaN is reset. */
    float[] f4(float a, float b, float c, float d) {
        // Doubling copies only references, so arrays already handed out stay the same objects.
        if (arenaN == arena.length) arena = Arrays.copyOf(arena, arenaN * 2);
        float[] r = arena[arenaN];
        // Each slot is allocated once and overwritten on every later use.
        if (r == null) arena[arenaN] = r = new float[4];
        arenaN++;
        r[0] = a;
        r[1] = b;
        r[2] = c;
        r[3] = d;
        return r;
    }

    private float[] copy4(float[] v) {
        return f4(v[0], v[1], v[2], v[3]);
    }

    /**
     * Takes the minimum of the first two entries and the maximum of the last two, which gives a
     * union for boxes stored as {minX, minY, maxX, maxY}.
     */
    private float[] union4(float[] a, float[] b) {
        return f4(Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                Math.max(a[2], b[2]), Math.max(a[3], b[3]));
    }

    /**
     * One list per role is reused, and each call clears what the last call returned.
     */
    private List<float[]> cellList(Role r) {
        @SuppressWarnings("unchecked")
        List<float[]> l = (List<float[]>) cellLists[r.ordinal()];
        if (l == null) cellLists[r.ordinal()] = l = new ArrayList<>();
        l.clear();
        return l;
    }

    private void updateTransforms(float t, float dt) {
        t *= animSpeed;
        // Spatial layout: scale the clock by the configured transition time.
        if (spatialLayout() && !preview) {
            // The multiplier is held in [0.5, 4]. For spTransition 0.36 and animSpeed 1 it is 1.4.
            // For spTransition 0.05 it would be 10.08, so it is clamped to 4.
            t *= Math.max(0.5f, Math.min(4f,
                    (0.36f / Math.max(0.05f, spTransition)) / Math.max(0.5f, animSpeed) * 1.4f));
        }
        // No open animation: start past the entrance.
        if (!openAnimation) t += 5f;
        // Rate-based smoothing that does not depend on frame rate: at dt = 1/60, a rate of 10
        // closes about 15% of the gap per frame.
        previewMix += ((preview ? 1f : 0f) - previewMix) * (1f - (float) Math.exp(-dt * 10f));
        spatialMix += ((spatialLayout() ? 1f : 0f) - spatialMix) * (1f - (float) Math.exp(-dt * 8f));

        ndc(mc.mouseHandler.xpos(), mc.mouseHandler.ypos());
        float k = 1f - (float) Math.exp(-dt * 8f);
        float parK = perfLow ? 0f : parallax;
        parX += ((float) ndcX * parK - parX) * k;
        parY += ((float) ndcY * parK - parY) * k;

        float open = Ease.easeOutCubic(Ease.clamp01(t / 0.35f));
        baseAlpha = open;
        openT = t;
        // World height of one gui pixel at the panel depth. With distance 1, tan 35° ≈ 0.700 and
        // guiH 270, this is about 0.00519.
        float unit = 2f * distance * tanY / guiH;
        // The scale grows from 0.85 to 1 as the open curve eases in.
        float s = unit * baseScale * (0.85f + 0.15f * open);
        // Preview: shrink the arrangement and shift it left.
        s *= 1f - 0.18f * previewMix;

        base.identity().translate(-previewMix * distance * tanY * aspect * 0.42f, 0, -distance)
                .rotateY((float) Math.toRadians(parX * 0.5f))
                .rotateX((float) Math.toRadians(baseTilt - parY * 0.75f * 0.5f))
                .scale(s, s, s);
        base.invert(baseInv);

        // Flat group: the same pose as base.
        group.identity().translate(-previewMix * distance * tanY * aspect * 0.42f, 0, -distance)
                .rotateY((float) Math.toRadians(parX * 0.5f))
                .rotateX((float) Math.toRadians(baseTilt - parY * 0.75f * 0.5f))
                .scale(s, s, s);
        boolean world = spatialMix > 0.001f && worldGroup(open);
        lastWorld = world;
        Matrix4f sm = spatialScratch;

        for (int i = 0; i < panels.size(); i++) {
            Panel p = panels.get(i);
            // A panel seen during the first 0.3 of the clock gets born 0 and enters staggered by
            // index. A later panel enters from its own birth time.
            if (p.born < 0f) p.born = t < 0.3f ? 0f : t;
            // Panels added later in the creative screen appear at once.
            boolean quiet = p.born > 0f && layoutScreen instanceof CreativeModeInventoryScreen;
            // Stagger of 0.06 per index over 0.4: index 2 starts at 0.18 and is done at 0.58.
            float pt = (p.born == 0f) ? Ease.clamp01((t - 0.06f * (i + 1)) / 0.4f)
                    : quiet ? 1.0f : Ease.clamp01((t - p.born) / 0.35f);
            float pe = Ease.easeOutBack(pt);
            // Alpha reaches full at half of the panel's entrance.
            p.alpha = (quiet ? 1.0f : Ease.clamp01(pt * 2.0f)) * open;

            Role r = p.role;
            boolean flyHotbar = r == Role.HOTBAR && hotbarTransition && !preview;
            // Hovered panels calm their bob.
            p.calm += ((hovered == p ? 1f : 0f) - p.calm) * (1f - (float) Math.exp(-dt * 6f));
            float still = 1f - 0.9f * p.calm;
            float bob = (float) Math.sin(t * 1.6 + i * 1.3) * 1.2f * bobStrength * still;
            // The rise is clamped at 0, so a pe above 1 never lifts the panel upward.
            floatModel(p, pe, flyHotbar ? 0f : Math.max(0f, (1f - pe) * 40f), bob, p.lift, s, group, p.model);
            if (spatialMix > 0.001f) {
                spatialModel(p, Ease.easeOutCubic(pt),
                        (float) Math.sin(t * 1.3 + i * 1.1) * 0.5f * bobStrength * still,
                        p.lift, world, sm);
                // Above 0.999 the spatial pose replaces the model; below that the matrices are
                // blended entry by entry.
                if (spatialMix >= 0.999f) p.model.set(sm);
                else p.model.lerp(sm, spatialMix);
            }

            // The hotbar flies from its HUD pose to its card pose.
            if (flyHotbar) {
                float u = Ease.clamp01((t - 0.07f) / 0.6f);
                float ht = Ease.flightEase(u);
                Matrix4f from = hudPose(p, floatingHotbar, (System.nanoTime() - hudNanos) / 1e9f, flyFrom);
                // Morphable bars pivot on their bar, others on their own centre.
                if (canMorph(p)) barPivot(p);
                else {
                    pivX = p.x + p.w / 2f - guiW / 2f;
                    pivY = guiH / 2f - (p.y + p.h / 2f);
                }
                // The HUD-to-card blend runs only until u reaches 1; after that the card pose
                // stands alone.
                if (u < 1f) blendPose(from, p.model, ht, pivX, pivY, 1f, p.model);
                // Morph starts at 1 and reaches 0 once ht passes 1/1.15, about 0.87.
                p.morph = 1f - Ease.clamp01(ht * 1.15f);
                // The flying hotbar stays fully opaque and overrides the entrance fade.
                p.alpha = 1f;
            } else p.morph = 0f;
            p.model.invert(p.inv);
        }

        applyBlockAnchor(t);
        creativeTabSwap();
        followOwners();
        // Bumped after all pose steps and before picking, so the pick sees this frame's poses.
        poseVersion++;
        Hit h = pick(mc.mouseHandler.xpos(), mc.mouseHandler.ypos());
        hovered = (h == null) ? null : h.panel;
        // The spotlight chases the hit point and jumps there while faded out.
        float sk = 1f - (float) Math.exp(-dt * 18f);
        if (h != null && h.panel != null) {
            // Jumps straight to the hit point when faded, so the spotlight never slides in from a
            // stale spot.
            if (spotA < 0.02f) { spotX = (float) h.gx; spotY = (float) h.gy; }
            spotX += ((float) h.gx - spotX) * sk;
            spotY += ((float) h.gy - spotY) * sk;
            spotA += (1f - spotA) * (1f - (float) Math.exp(-dt * 8f));
        } else {
            spotA += (0f - spotA) * (1f - (float) Math.exp(-dt * 8f));
        }
        hoveredSlotIndex = -1;
        if (h != null && h.panel != null) {
            for (float[] c : h.panel.cells) {
                // Cells are squares of side c[2]; if cells overlap, the last match wins.
                if (h.gx >= c[0] && h.gx < c[0] + c[2] && h.gy >= c[1] && h.gy < c[1] + c[2]) {
                    hoveredSlotIndex = (int) c[3];
                }
            }
        }
        // Ease hover lift and glow.
        for (Panel p : panels) {
            // There is no hover lift while the vanilla UI is shown.
            float targetLift = (p == hovered && !vanillaUi()) ? hoverLift : 0f;
            float e = 1f - (float) Math.exp(-dt * 14f);
            p.lift += (targetLift - p.lift) * e;
            p.glow += ((p == hovered ? 1f : 0f) - p.glow) * e;
        }
        themeFlash = Math.max(0f, themeFlash - dt * 1.6f);
        // A new slot restarts its glow from 0, so each slot fades in on its own.
        if (hoveredSlotIndex != lastGlowSlot) {
            slotGlow = 0f;
            lastGlowSlot = hoveredSlotIndex;
        }
        slotGlow += ((hoveredSlotIndex >= 0 ? 1f : 0f) - slotGlow) * (1f - (float) Math.exp(-dt * 20f));
    }

    /** Scratch pose for the spatial model. */
    private final Matrix4f spatialScratch = new Matrix4f();

    private static final float PARALLAX_K = 0.5f;

    private static final float TILT_K = 0.6f;

    private void floatModel(Panel p, float pe, float rise, float bob, float lift, float s,
                             Matrix4f grp, Matrix4f dest) {
        float cx = p.x + p.w / 2f - guiW / 2f;
        float cy = guiH / 2f - (p.y + p.h / 2f);
        Role r = p.role;
        // Tilt shrinks for large panels and stays in [0.35, 1] before the tilt factors: a panel
        // 220 wide gets 0.5.
        float rk = Math.max(0.35f, Math.min(1f, 110f / Math.max(p.w, p.h)))
                * tiltAmount * TILT_K;
        float sc = 1f + spread;
        float faceY = -(float) Math.atan2(cx * sc * s, distance) * faceCamera;
        float faceX = (float) Math.atan2(cy * sc * s, distance) * faceCamera;
        dest.set(grp)
                .translate((cx + p.dx) * sc + r.ox * pe, (cy - p.dy) * sc + r.oy * Math.min(1f, pe) - rise + bob,
                        r.oz * pe + lift)
                .rotateY(faceY * pe + (float) Math.toRadians(r.ry * rk * pe))
                .rotateX(faceX * pe + (float) Math.toRadians(r.rx * rk * pe))
                .translate(-cx, -cy, 0f);
    }

    private final Matrix4f worldGroup = new Matrix4f();

    float spYaw;

    float camMix;
    private long camLast;

    Vec3 camEye, goalEye, goalPos;

    public SpatialCamera camera() { return spatialCamera; }

    public float cameraMix() { return camMix; }

    /** The camera's yaw, compensated for how far off-centre the view sits. */
    public float cameraYaw() {
        float tanH = tanY * aspect;
        // Only a negative spPlayerX shifts the view. The result is the yaw still needed after the
        // sideways camera offset is taken into account.
        double want = Math.atan(Math.max(0f, -spPlayerX) * tanH);
        double have = Math.atan2(spatialCamera.camSide(), spCamDist);
        return spYaw + (float) Math.toDegrees(want - have);
    }

    public float cameraPitch() { return spCamPitch; }

    float goalYaw = Float.NaN;

    long goalStamp = -1L;

    long frameStamp;

    boolean goalThird;

    public void noteCameraEye(Vec3 eye) { camEye = eye; }

    /** The noted camera eye while it is near the player's eye, else the player's eye. */
    private Vec3 eyePos() {
        if (camEye != null && mc.player != null
                && camEye.distanceToSqr(mc.player.getEyePosition()) < 4.0) return camEye;
        float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        return mc.player.getEyePosition(pt);
    }

    /** Whether the eye is behind the head rather than at it. */
    public boolean cameraThird() { return goalThird; }

    /**
     * The direction is not normalised, so depth is a distance along the view's -z, not along the
     * ray. The transposed 3x3 undoes the view rotation only while that part is a pure rotation.
     */
    private Vec3 rayAnchor(Vec3 cam, Matrix4f view, float nx, float ny, float depth) {
        Vector3f d = rayDir.set(nx * tanY * aspect, ny * tanY, -1f);
        rayInv.set(view).transpose3x3().transformDirection(d);
        d.mul(depth);
        return cam.add(d.x, d.y, d.z);
    }

    private final Vector3f rayDir = new Vector3f();
    private final Matrix4f rayInv = new Matrix4f();

    private final Matrix4f faceRot = new Matrix4f();

    private final Matrix4f faceLive = new Matrix4f();
    private float fitS = 1f, fitX, fitY;
    private int fitFrames;
    private final Matrix4f fitView = new Matrix4f();
    private final Matrix4f fitGroup = new Matrix4f();
    private final Matrix4f fitModel = new Matrix4f();
    private final Vector3f fitV = new Vector3f();
    private final float[] fitB = new float[4];

    /** Builds the world group with faceRot as the face rotation. */
    private void buildWorldGroup(Matrix4f dest, Matrix4f viewRot, double cx, double cy, double cz,
                                  Vec3 a, float k, float ox, float oy, float fs, float fx, float fy) {
        buildWorldGroup(dest, viewRot, cx, cy, cz, a, k, ox, oy, fs, fx, fy, faceRot);
    }

    private void buildWorldGroup(Matrix4f dest, Matrix4f viewRot, double cx, double cy, double cz,
                                  Vec3 a, float k, float ox, float oy, float fs, float fx, float fy,
                                  Matrix4f face) {
        // The steps apply in order: anchor relative to the camera, face rotation, scale k, offset
        // fx/fy, scale fs, offset ox/oy. So ox/oy are in fs-scaled units and fx/fy in k-scaled
        // units.
        dest.set(viewRot)
            .translate((float) (a.x - cx), (float) (a.y - cy), (float) (a.z - cz))
            .mul(face)
            .scale(k)
            .translate(fx, fy, 0f)
            .scale(fs)
            .translate(ox, oy, 0f);
    }

    /** Turns a gui-space point into a projection-plane position, and folds it into a box. */
    private void fitPoint(Matrix4f m, float px, float py, float[] b) {
        m.transformPosition(fitV.set(px, py, 0f));
        // Points at or near the eye plane are skipped, so the division below never approaches
        // zero.
        if (fitV.z > -0.05f) return;     // behind the eye: contributes nothing
        // Divides by the view half-extent at that depth, so -1..1 spans the visible width and
        // height.
        float nx = fitV.x / (-fitV.z * tanY * aspect);
        float ny = fitV.y / (-fitV.z * tanY);
        if (nx < b[0]) b[0] = nx;
        if (ny < b[1]) b[1] = ny;
        if (nx > b[2]) b[2] = nx;
        if (ny > b[3]) b[3] = ny;
    }

    /** Projection-plane bounds of all panels in group g; false when nothing lies in front of the eye. */
    private boolean fitBounds(Matrix4f g, float[] b) {
        // Starts inverted so the first point sets the box; if no point is added, the check at the
        // end fails.
        b[0] = b[1] = Float.MAX_VALUE;
        b[2] = b[3] = -Float.MAX_VALUE;
        float hw = guiW / 2f, hh = guiH / 2f;
        // The vision theme draws a rotated diamond past the body; its corners are fitted too.
        boolean vision = activeTheme().fx == Theme.Fx.VISION;
        for (Panel p : panels) {
            // Labels take their owner's pose.
            Panel q = p.role == Role.LABEL && p.owner != null ? p.owner : p;
            // Fitted with full hover lift, so a hovered panel still fits.
            spatialModel(q, 1f, 0f, hoverLift, g, fitModel);
            // The 2-unit margin keeps edges and outlines inside the fit.
            float x0 = p.x - 2f, y0 = p.y - 2f, x1 = p.x + p.w + 2f, y1 = p.y + p.h + 2f;
            fitPoint(fitModel, x0 - hw, hh - y0, b);
            fitPoint(fitModel, x1 - hw, hh - y0, b);
            fitPoint(fitModel, x0 - hw, hh - y1, b);
            fitPoint(fitModel, x1 - hw, hh - y1, b);
            if (vision && p.role != Role.LABEL && cardStyles.showDiamond(p)) {
                float[] rc = p.body;
                if (rc == null) { rc = fitRc; rc[0] = p.x; rc[1] = p.y; rc[2] = p.w; rc[3] = p.h; }
                float cx = rc[0] + rc[2] / 2f - hw, cy = hh - (rc[1] + rc[3] / 2f);
                // Half side of the diamond: a 100 x 40 body gives (108 + 12) / 2 = 60.
                float half = (Math.max(rc[2], rc[3]) * 1.08f + 12f) / 2f;
                double c = Math.cos(Math.toRadians(22)), sn = Math.sin(Math.toRadians(22));
                for (int i = 0; i < 4; i++) {
                    float ux = (i == 0 || i == 3) ? -half : half;
                    float uy = i < 2 ? -half : half;
                    fitPoint(fitModel, cx + (float) (ux * c - uy * sn),
                             cy + (float) (ux * sn + uy * c), b);
                }
            }
        }
        return b[0] <= b[2] && b[1] <= b[3];
    }

}
