package dev.mivanor.floatingpanels;

import dev.mivanor.floatingpanels.compat.Compat;
import dev.mivanor.floatingpanels.mixin.CreativeScreenAccessor;
import dev.mivanor.floatingpanels.util.Ease;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Animation and layout controller for the floating panel menu: holds the per-frame panel state
 * and builds the model matrices the panels are drawn with.
 */
public final class FloatingPanels {

    /** One floating panel: a rectangle of the menu that is drawn with its own transform. */
    public static final class Panel {
        final Role role;
        /** Animated screen-space rectangle (GUI px). */
        float x, y, w, h;
        float lift;
        /** Per-panel opacity (0..1). */
        float alpha = 1f;
        float glow;
        /** Placed at the target block instead of floating with the menu. */
        boolean anchored;
        float[] grid;
        float[] result;
        /** Per-panel offsets (GUI px). */
        float dy, dx;
        float sortZ;
        /** Staggered-open start time; -1 = unset. */
        float born = -1f;
        float[] body;
        Panel owner;
        float lx, ly;
        float calm, morph;
        float selX = -1f;
        /** Panel-local model matrix + inverse (for the GUI hit-test). */
        final Matrix4f model = new Matrix4f();
        final Matrix4f inv = new Matrix4f();

        Panel(Role role) { this.role = role; }

        final Matrix4f closeFrom = new Matrix4f();
        /** Opacity of the close overlay; starts at 1. */
        float closeAlpha = 1f;
        final List<float[]> cells = new ArrayList<>();

        /** Hit-test against the animated position in GUI px. */
        boolean contains(double gx, double gy) {
            // This is a half-open test: the right and bottom edges do not hit.
            return gx >= x && gx < x + w && gy >= y && gy < y + h;
        }
    }

    // ---- config ----
    public float distance = 1.0f;
    public float baseScale, baseTilt, parallax, tiltAmount, hoverLift, bobStrength;
    public boolean openAnimation, anchorToBlock;
    public float anchorWidth;
    public float spatialTurn;
    /** Third-person camera mode. */
    public boolean thirdPerson;
    public float spPlayerX, spMenuX, spYawTilt, spPitchTilt, spCamDist, spScale, spWorldLight, spParallax;
    private final SpatialCamera spatialCamera = new SpatialCamera(this);
    final Minecraft mc = Minecraft.getInstance();

    // ---- panels + animated state ----
    final List<Panel> panels = new ArrayList<>();
    /** Free label rects (x, y, w, h). */
    private final List<float[]> freeLabels = new ArrayList<>();
    private final Matrix4f group = new Matrix4f();
    /** Tangent of half the vertical field of view. */
    private float tanY = (float) Math.tan(Math.toRadians(35.0));
    private float aspect = 16f / 9f;
    int guiW = 1, guiH = 1;
    public int titleShiftY;
    private float parX, parY;
    float openT;
    private Vec3 anchor;
    Vector3f anchorView;
    Screen layoutScreen;
    private float spatialMix;

    float frameDt = 0.016666668f;
    private final float[] titleRect = new float[4];
    private boolean preview;
    private float previewMix;
    private boolean lastWorld;

    private final Matrix4f worldGroup = new Matrix4f();
    float camMix;
    boolean goalThird;
    private final Matrix4f faceRot = new Matrix4f(), faceLive = new Matrix4f();
    /** Auto-fit of the world-placed menu, smoothed over frames. */
    private float fitS = 1f, fitX, fitY;
    private int fitFrames;
    private final Matrix4f fitView = new Matrix4f(), fitGroup = new Matrix4f();
    private final float[] fitB = new float[4];

    private final float[] ndcA = new float[4], ndcB = new float[4];
    private double ndcY;

    /**
     * Builds the world-space group transform for the menu, fitting it into a screen rectangle.
     * Returns false if it can't be computed.
     */
    private boolean worldGroup(float open) {
        // Empty panels would leave the bounds at their sentinels.
        if (preview || mc.player == null || panels.isEmpty()) return false;
        Compat.Cam cam = Compat.cam(mc);
        if (cam == null || !cam.initialized || cam.pos == null || cam.viewRotationMatrix == null) return false;
        Vec3 eye = eyePos();
        boolean tp = false;
        Vec3 camFinal = eye;
        if (thirdPerson) {
            camFinal = spatialCamera.cameraGoal(eye);
            tp = goalThird;
        }
        float yawF = tp ? cameraYaw() : mc.player.getYRot();
        float pitchF = tp ? cameraPitch() : mc.player.getXRot();

        fitView.rotationX((float) Math.toRadians(pitchF)).rotateY((float) (Math.toRadians(yawF) - Math.PI));
        float mnx = tp ? spMenuX : 0f, mny = -0.04f, depth = tp ? spCamDist + 0.8f : 1.5f;
        Vec3 a = rayAnchor(camFinal, fitView, mnx, mny, depth);
        Matrix4f frameBase = fitView;
        // The transposed rotation undoes the view rotation; with translation cleared, faceRot is a
        // pure rotation.
        faceRot.set(frameBase).transpose3x3();
        faceRot.m30(0f).m31(0f).m32(0f);
        // Face the camera along the anchor ray, then apply the user's tilt.
        faceRot.rotateY((float) -Math.atan(mnx * tanY * aspect)).rotateX((float) Math.atan(mny * tanY))
                .rotateY((float) Math.toRadians(spYawTilt)).rotateX((float) Math.toRadians(-spPitchTilt));
        // World units per GUI px at this depth, so that guiH px span the vertical view. With depth
        // 1.5, tan(35°)≈0.70 and guiH 240, this gives 2*1.5*0.70/240 ≈ 0.00875 before the scale
        // factors.
        float k1 = 2f * depth * tanY / guiH * baseScale * 0.92f * spScale;
        // The scale grows from 88% to 100% as the menu opens; the fit uses k1, so the opening zoom
        // does not disturb the fit.
        float k = k1 * (0.88f + 0.12f * open);
        // Bounds: union of all panels.
        float x0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y0 = Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (Panel p : panels) {
            x0 = Math.min(x0, p.x + p.dx);
            x1 = Math.max(x1, p.x + p.dx + p.w);
            y0 = Math.min(y0, p.y + p.dy);
            y1 = Math.max(y1, p.y + p.dy + p.h);
        }
        // In third person, the union of the panels is re-centred on the GUI centre.
        float ox = tp ? -((x0 + x1) / 2f - guiW / 2f) : 0f, oy = tp ? ((y0 + y1) / 2f - guiH / 2f) : 0f;
        // Target NDC rect; in third person the left edge starts beside the player.
        float xLo = tp ? spPlayerX + 0.36f : -0.95f, xHi = 0.96f, yLo = -0.93f, yHi = 0.9f;
        float s = 1f, fx = 0f, fy = 0f;
        float lcx = (x0 + x1) / 2f - guiW / 2f, lcy = guiH / 2f - (y0 + y1) / 2f;
        // Each pass rescales to fit the target rect, then slides the menu by the remaining edge
        // error; at most four passes run.
        for (int it = 0; it < 4; it++) {
            buildWorldGroup(fitGroup, fitView, camFinal.x, camFinal.y, camFinal.z, a, k1, ox, oy, s, fx, fy);
            if (!fitBounds(fitGroup, fitB)) break;
            float w = fitB[2] - fitB[0], h = fitB[3] - fitB[1];
            float lo = xLo, c = Math.min((xHi - lo) / w, (yHi - yLo) / h);
            // Third person: rather than shrinking below this floor, widen the rect toward the player.
            float minS = 0.62f;
            if (tp && s * c < minS) {
                lo = Math.min(lo, spPlayerX - 0.05f);
                c = Math.max(c, Math.min(minS / s, Math.min((xHi - lo) / w, (yHi - yLo) / h)));
            }
            // The scale is held in [0.4, 1], so the fit can shrink the menu but never enlarge it.
            float ns = Math.max(0.4f, Math.min(1f, s * c));
            if (Math.abs(ns - s) > 1e-4f) {
                s = ns;
                buildWorldGroup(fitGroup, fitView, camFinal.x, camFinal.y, camFinal.z, a, k1, ox, oy, s, fx, fy);
                if (!fitBounds(fitGroup, fitB)) break;
            }
            // Edge error in NDC, converted to a slide via the local NDC change per unit.
            float dxN = fitB[0] < lo ? (lo - fitB[0]) : (fitB[2] > xHi ? (xHi - fitB[2]) : 0f);
            float dyN = fitB[1] < yLo ? (yLo - fitB[1]) : (fitB[3] > yHi ? (yHi - fitB[3]) : 0f);
            // The fit has converged when both edge errors and the scale ratio are within 0.002.
            if (Math.abs(dxN) < 0.002f && Math.abs(dyN) < 0.002f && Math.abs(c - 1f) < 0.002f) break;
            float[] q0 = fitQ0, qx = fitQX, qy = fitQY;
            // The accumulators are reset to an empty extent before each sample.
            qy[1] = qx[1] = q0[1] = Float.MAX_VALUE;
            qy[0] = qx[0] = q0[0] = Float.MAX_VALUE;
            qy[3] = qx[3] = q0[3] = -Float.MAX_VALUE;
            qy[2] = qx[2] = q0[2] = -Float.MAX_VALUE;
            fitPoint(fitGroup, lcx - ox, lcy - oy, q0);
            fitPoint(fitGroup, lcx - ox + 10f / s, lcy - oy, qx);
            fitPoint(fitGroup, lcx - ox, lcy - oy + 10f / s, qy);
            // This is a finite difference over a 10/s local step, giving NDC change per unit of
            // slide for a Newton-style correction.
            float perX = (qx[0] - q0[0]) / 10f, perY = (qy[1] - q0[1]) / 10f;
            // A near-zero or negative slope would blow up or flip the correction, so that axis is
            // left unchanged.
            if (perX > 1e-5f) fx += dxN / perX;
            if (perY > 1e-5f) fy += dyN / perY;
        }
        // Exponentially smooth the fit; the first two frames take it directly.
        fitFrames++;
        // The first two frames take the fit directly, so the menu does not glide in from the
        // previous or default fit.
        if (fitFrames <= 2) { fitS = s; fitX = fx; fitY = fy; }
        else {
            // This smoothing is frame-rate independent. At 60 fps (dt ≈ 0.0167), e ≈ 0.154 of the
            // remaining gap per frame.
            float e = 1f - (float) Math.exp(-frameDt * 10f);
            fitS += (s - fitS) * e; fitX += (fx - fitX) * e; fitY += (fy - fitY) * e;
        }
        // Live facing = fitted facing plus the parallax nudge.
        faceLive.set(faceRot).rotateY((float) Math.toRadians(parX * spParallax))
                .rotateX((float) Math.toRadians(-parY * 0.75f * spParallax));
        // The fit is solved against the goal view, but the final transform uses the live camera.
        buildWorldGroup(worldGroup, cam.viewRotationMatrix, cam.pos.x, cam.pos.y, cam.pos.z,
                a, k, ox, oy, fitS, fitX, fitY, faceLive);
        updateWorldLight(eye);
        return true;
    }

    private final float[] fitRc = new float[4];
    /** Reusable NDC-corner accumulators for the fit solve. */
    private final float[] fitQ0 = new float[4], fitQX = new float[4], fitQY = new float[4];
    /** Eased light factor for the world-placed menu. */
    private float worldLight = 1f;
    private int titleClear;

    private void updateWorldLight(Vec3 eye) {
        float want = 1f;
        if (mc.level != null && spWorldLight > 0.001f) {
            // Raw light level at the eye position; night vision counts as full light.
            int raw = mc.level.getMaxLocalRawBrightness(BlockPos.containing(eye));
            if (mc.player != null && mc.player.hasEffect(MobEffects.NIGHT_VISION)) raw = 15;
            // For example, raw 7 gives b = 0.467, which smoothsteps to about 0.45.
            float b = raw / 15f; b = b * b * (3f - 2f * b); // smoothstep ease
            // Full darkness with spWorldLight 1 gives 0.55; raw 7 gives 1 - 0.45*0.55 ≈ 0.75.
            want = 1f - spWorldLight * 0.45f * (1f - b);
        }
        // Light eases at rate 3, about 0.049 of the gap per frame at 60 fps, and snaps during the
        // first two fit frames.
        worldLight += (want - worldLight) * (fitFrames <= 2 ? 1f : 1f - (float) Math.exp(-frameDt * 3f));
    }

    /** Effective lighting scale; 1 unless the menu is world-placed. */
    private float lightMul() {
        // The darkening is blended in by spatialMix, so the flat layout keeps full light.
        return lastWorld ? (1f - (1f - worldLight) * spatialMix) : 1f;
    }

    private void spatialModel(Panel p, float se, float bob, float lift, boolean world, Matrix4f dest) {
        spatialModel(p, se, bob, lift, world ? worldGroup : group, dest);
    }

    /** Builds a panel's spatial model matrix (with its per-role offset and turn) into dest. */
    private void spatialModel(Panel p, float se, float bob, float lift, Matrix4f grp, Matrix4f dest) {
        // Panel centre relative to the GUI centre, with y flipped so that up is positive.
        float cx = p.x + p.w / 2f - guiW / 2f, cy = guiH / 2f - (p.y + p.h / 2f);
        float turn = spatialTurn, rx = 0f, ry = 0f, rz = 0f, oz = 0f, ox = 0f, oy = 0f;
        switch (p.role) {
            case CONTAINER -> { rx = 6f; ry = -5f; oz = -6f; oy = 6f; }
            case RESULT -> { rx = 5f; ry = -12f; oz = 4f; ox = 8f; oy = 6f; }
            case HOTBAR -> { rx = -12f; oz = 10f; oy = -4f; }
            case EQUIPMENT -> { ry = 12f; rx = 3f; oz = 4f; ox = -8f; }
            case BOOK -> { ry = 12f; oz = 2f; ox = -10f; }
            case DECOR -> { ry = -8f; oz = 2f; ox = 6f; }
            default -> { }
        }
        rx *= turn; ry *= turn; rz *= turn;
        // At se = 0 the panel sits 30 units lower, 40 units back and at 0.9 scale, without its
        // role turn. At se = 1 all offsets apply fully.
        float rise = (1f - se) * 30f;
        // Translating to the centre and then back by (-cx, -cy) makes the role rotations pivot
        // about the panel centre.
        dest.set(grp).translate(cx + p.dx + ox * se, cy - p.dy + oy * se - rise + bob,
                        oz * se - (1f - se) * 40f + lift)
                .rotateY((float) Math.toRadians(ry * se))
                .rotateX((float) Math.toRadians(rx * se))
                .rotateZ((float) Math.toRadians(rz * se))
                .scale(0.9f + 0.1f * se)
                .translate(-cx, -cy, 0f);
    }

    // ---- title clearance: move the title label up until it clears the panels below it ----
    private int titleLabelIdx = -1;
    private final Vector3f anchorViewV = new Vector3f(), ndcV = new Vector3f(), anchorV = new Vector3f(),
            anchorPos = new Vector3f();
    private final Matrix4f titleG = new Matrix4f(), titleM = new Matrix4f(), anchorFlat = new Matrix4f();
    private Object lastCreativeTab;
    private long tabSwapNanos;
    private float tabSwapDir;

    /** NDC height of a group-local GUI point, or NaN if it lands behind the camera. */
    private float ndcY(Matrix4f m, float gx, float gy) {
        Vector3f q = m.transformPosition(ndcV.set(gx - guiW / 2f, guiH / 2f - gy, 0f));
        // Points with view z above -0.05 are behind or too close to the camera and yield NaN, so
        // callers must test with isNaN or a negated comparison.
        return q.z > -0.05f ? Float.NaN : q.y / (-q.z * tanY);
    }

    private void updateTitleClearance(boolean world) {
        // Once the 40 px budget is spent, the title is not measured again.
        if (titleLabelIdx < 0 || titleLabelIdx >= freeLabels.size() || titleClear >= 40) return;
        float[] l = freeLabels.get(titleLabelIdx);
        float cx = l[0] + l[2] / 2f, by = l[1] + l[3];
        float s1 = 2f * distance * tanY / guiH * baseScale * (1f - 0.18f * previewMix);
        float worst = -Float.MAX_VALUE;
        Matrix4f g1 = titleG, m = titleM;
        // Sample the four parallax extremes and the rest pose.
        for (int corner = 0; corner < 5; corner++) {
            // Corners 0–3 sample (∓parallax, ∓parallax), and corner 4 is the rest pose.
            float px = corner == 4 ? 0f : (corner % 2 == 0 ? -parallax : parallax);
            float py = corner == 4 ? 0f : (corner < 2 ? -parallax : parallax);
            g1.identity().translate(-previewMix * distance * tanY * aspect * 0.42f, 0f, -distance)
                    .rotateY((float) Math.toRadians(px * 0.5f))
                    .rotateX((float) Math.toRadians(baseTilt - py * 0.75f * 0.5f)).scale(s1, s1, s1);
            float yb = ndcY(g1, cx, by);
            float per = ndcY(g1, cx, by - 1f) - yb;
            // The negated test also skips a NaN slope, for example when the label's bottom lands
            // behind the camera.
            if (!(per > 1e-6f)) continue;
            for (Panel p : panels) {
                // Only panels whose vertical centre is at or below the title's bottom and that lie
                // within 4 px horizontally can push the title.
                if (p.anchored || p.y + p.h * 0.5f < by || p.x > l[0] + l[2] + 4f || p.x + p.w < l[0] - 4f) continue;
                if (spatialMix > 0.5f) spatialModel(p, 1f, 0.5f * bobStrength, hoverLift, world, m);
                else floatModel(p, 1f, 0f, 1.2f * bobStrength, hoverLift, s1, g1, m);
                float x0 = Math.max(p.x, l[0] - 4f), x1 = Math.min(p.x + p.w, l[0] + l[2] + 4f);
                for (int k = 0; k < 3; k++) {
                    float x = k == 0 ? x0 : (k == 1 ? (x0 + x1) / 2f : x1);
                    float q = ndcY(m, x, p.y - 2f);
                    if (!Float.isNaN(q)) worst = Math.max(worst, (q - yb) / per);
                }
            }
        }
        // worst is how many GUI px of panel top reach above the title's bottom edge; it stays at
        // the sentinel when every sample was skipped.
        if (worst == -Float.MAX_VALUE) return;
        // A 3 px margin is added, and shifts of half a pixel or less are ignored.
        float need = worst + 3f;
        if (need <= 0.5f) return;
        // The total shift is capped at 40 px across calls, and the label rect, titleRect and
        // titleShiftY all move by the same amount.
        int add = Math.min(40 - titleClear, (int) Math.ceil(need));
        titleClear += add;
        titleShiftY -= add;
        l[1] -= add;
        titleRect[1] -= add;
    }

    /** Places the container panel at the anchor block when it is on screen and overlaps nothing. */
    private void applyBlockAnchor(float t) {
        for (Panel q : panels) q.anchored = false;
        anchorView = null;
        if (!anchorToBlock || anchor == null || preview) return;
        Compat.Cam cam = Compat.cam(mc);
        if (cam == null || !cam.initialized) return;
        Panel p = null;
        for (Panel q : panels) {
            if (q.role == Role.CONTAINER) p = q;
        }
        if (p == null) return;
        Vector3f v = cam.viewRotationMatrix.transformPosition(anchorV.set((float) (anchor.x - cam.pos.x),
                (float) (anchor.y - cam.pos.y), (float) (anchor.z - cam.pos.z)));
        // The anchor must be at least 0.8 units in front of the camera.
        if (v.z > -0.8f) return;
        float sx = v.x / (-v.z * tanY * aspect), sy = v.y / (-v.z * tanY);
        // A 15% margin lets a block just off screen still anchor.
        if (Math.abs(sx) > 1.15f || Math.abs(sy) > 1.15f) return;
        int i = panels.indexOf(p);
        // The stagger matches the panel's list index: a 0.06 delay per index, then 0.45 of
        // easeOutBack, which overshoots.
        float pe = Ease.easeOutBack(Ease.clamp01((t - 0.06f * (i + 1)) / 0.45f));
        float flatK = 2f * -v.z * tanY / guiH * baseScale;
        // The block-width scale is held within 90–115% of the flat on-screen scale.
        float k = Math.max(flatK * 0.9f, Math.min(flatK * 1.15f, anchorWidth / p.w));
        if (isStorage(layoutScreen)) k = flatK * (1f - 0.06f * spatialMix);
        float bob = (float) Math.sin(t * 1.6) * 0.015f * bobStrength;
        // The panel is raised by half its height so its bottom sits at the anchor; while opening
        // it starts 0.35 lower.
        Vector3f pos = anchorPos.set(v.x, v.y + p.h * k * 0.5f - (1f - pe) * 0.35f + bob, v.z);
        // This keeps the previous model so that a failed placement can restore it.
        Matrix4f flat = anchorFlat.set(p.model);
        // Nudge the panel onto the screen and above any panel it overlaps.
        for (int iter = 0; iter < 5; iter++) {
            buildAnchoredModel(p, pos, k, pe);
            float[] b = ndcBounds(p, ndcA);
            float m = 0.96f, dx = 0f, dy = 0f;
            // A panel wider than the margin window is not pushed sideways.
            if (b[2] - b[0] < 2f * m) {
                if (b[0] < -m) dx = -m - b[0];
                else if (b[2] > m) dx = m - b[2];
            }
            float topOthers = -Float.MAX_VALUE;
            for (Panel o : panels) {
                if (o == p || o.alpha <= 0.01f || o.role == Role.LABEL) continue;
                float[] ob = ndcBounds(o, ndcB);
                boolean overlapX = ob[0] < b[2] && ob[2] > b[0];
                if (overlapX && ob[3] > b[1] && ob[1] < b[3]) topOthers = Math.max(topOthers, ob[3]);
            }
            // The panel is lifted so its bottom sits 0.03 NDC above the highest overlapping panel;
            // the screen clamp below can override this lift.
            if (topOthers > -Float.MAX_VALUE) dy = topOthers + 0.03f - b[1];
            if (b[3] - b[1] < 2f * m) {
                if (b[1] + dy < -m) dy = -m - b[1];
                else if (b[3] + dy > m) dy = m - b[3];
            }
            if (Math.abs(dx) < 0.001f && Math.abs(dy) < 0.001f) break;
            // The NDC delta is converted to view-space units at the panel's depth.
            pos.x += dx * -pos.z * tanY * aspect;
            pos.y += dy * -pos.z * tanY;
        }
        float[] fb = ndcBounds(p, ndcA);
        // If the panel is still more than 2% off screen after five nudges, it reverts to the flat
        // model and stays unanchored.
        if (fb[0] < -1.02f || fb[2] > 1.02f || fb[1] < -1.02f || fb[3] > 1.02f) {
            p.model.set(flat);
            p.model.invert(p.inv);
            return;
        }
        for (Panel o : panels) {
            if (o == p || o.alpha <= 0.01f || o.role == Role.LABEL) continue;
            float[] ob = ndcBounds(o, ndcB);
            // Overlap is tested with a 0.01 NDC tolerance, so touching edges do not cancel the
            // anchor.
            if (ob[0] < fb[2] - 0.01f && ob[2] > fb[0] + 0.01f && ob[3] > fb[1] + 0.01f && ob[1] < fb[3] - 0.01f) {
                p.model.set(flat);
                p.model.invert(p.inv);
                return;
            }
        }
        p.model.invert(p.inv);
        p.anchored = true;
        // This records the anchor point 0.12 below the block's anchor in view space.
        anchorView = cam.viewRotationMatrix.transformPosition(anchorViewV.set((float) (anchor.x - cam.pos.x),
                (float) (anchor.y - 0.12 - cam.pos.y), (float) (anchor.z - cam.pos.z)));
    }

    private void buildAnchoredModel(Panel p, Vector3f pos, float k, float pe) {
        float cx = p.x + p.w / 2f - guiW / 2f, cy = guiH / 2f - (p.y + p.h / 2f);
        // The yaw and pitch turn the panel toward the camera in spatial mode; the flat mode keeps
        // a fixed tilt of -8° times tiltAmount.
        float yaw = (float) Math.atan2(pos.x, -pos.z);
        float pitch = (float) Math.atan2(pos.y, -pos.z);
        p.model.identity().translate(pos).rotateY(-yaw * spatialMix)
                .rotateX((float) Math.toRadians(-8f * tiltAmount) * (1f - spatialMix) + pitch * spatialMix)
                .scale(k * (0.6f + 0.4f * pe)).translate(-cx, -cy, p.lift * 0.6f);
    }

    private float overlayFade() {
        // In third-person spatial mode, overlays stay hidden until camMix passes 0.8 and reach
        // full opacity at 1.
        float cam = spatialLayout() && thirdPerson && goalThird ? Ease.clamp01((camMix - 0.8f) / 0.2f) : 1f;
        // The negated test also covers NaN. Overlays smoothstep in between openT 0.28 and 0.44,
        // and after 5 the animation is bypassed.
        if (openAnimation && !(openT > 5f)) {
            float u = Ease.clamp01((openT - 0.28f) / 0.16f);
            return u * u * (3f - 2f * u) * cam;
        }
        return cam;
    }

    /** Records the direction and time of a creative tab change. */
    private void creativeTabSwap() {
        // Leaving the creative screen clears the tab, so reopening it does not count as a swap.
        if (!(layoutScreen instanceof CreativeModeInventoryScreen)) {
            lastCreativeTab = null;
            return;
        }
        CreativeModeTab tab = CreativeScreenAccessor.fp$selectedTab();
        if (tab == null) return;
        // The first tab seen is only recorded.
        if (lastCreativeTab == null) {
            lastCreativeTab = tab;
            return;
        }
        if (tab != lastCreativeTab) {
            List<CreativeModeTab> all = CreativeModeTabs.allTabs();
            int a = all.indexOf(lastCreativeTab);
            int b = all.indexOf(tab);
            // Direction follows tab order; a tab missing from the list has index -1.
            tabSwapDir = b >= a ? 1f : -1f;
            tabSwapNanos = System.nanoTime();
            lastCreativeTab = tab;
        }
    }
}
