package dev.mivanor.floatingpanels;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.renderpearl.api.GpuFormat;

import dev.mivanor.floatingpanels.compat.Compat;
import dev.mivanor.floatingpanels.compat.VertexStage;
import dev.mivanor.floatingpanels.mixin.GameRendererAccessor;
import dev.mivanor.floatingpanels.mixin.GuiGraphicsExtractorAccessor;
import dev.mivanor.floatingpanels.mixin.GuiRendererAccessor;
import dev.mivanor.floatingpanels.util.Ease;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

/**
 * Floating-inventory effect: renders the screen's GUI into offscreen targets and draws its
 * panels as posed, floating quads.
 */
public final class FloatingPanels {

    /** One floating inventory panel. */
    public static final class Panel {
        final Role role;
        float x, y, w, h;
        float lift, alpha = 1.0f, glow;
        boolean anchored; float[] grid; float[] result; float dy, dx;
        float sortZ;                                              // depth-sort key
        float born = -1f;                                         // -1 = not yet born
        float[] body;
        Panel owner;
        float lx, ly; float calm;
        float selX = -1f;                                         // hotbar: selection box x
        float morph;
        final Matrix4f closeFrom = new Matrix4f();                // pose at close start
        float closeAlpha = 1f;
        final List<float[]> cells = new ArrayList<>();
        final Matrix4f model = new Matrix4f();
        final Matrix4f inv = new Matrix4f();

        Panel(Role role) { this.role = role; }

        boolean contains(double gx, double gy) {
            return gx >= x && gx < x + w && gy >= y && gy < y + h;
        }
    }

    public boolean floatingHotbar;
    public boolean hotbarTransition;

    final Minecraft mc = Minecraft.getInstance();
    private Screen screen;
    private boolean frameActive;

    private GuiRenderState isoState;
    private GuiRenderer isoRenderer;
    private TextureTarget target;                      // the screen target
    private GuiRenderState overlayState;
    private GuiRenderer overlayRenderer;
    private TextureTarget overlayTarget;
    private VertexStage buffer;
    private Compat.ProjBuffer projectionBuffer;

    final List<Panel> panels = new ArrayList<>();
    float baseAlpha = 1f;
    int guiW = 1, guiH = 1;
    float openT;
    private boolean closing;
    private boolean hud;
    private float closeProgress;


    // flat HUD slot bar + offhand
    private final List<Panel> hudPanels = new ArrayList<>();
    private final Panel hudBar = new Panel(Role.HOTBAR);
    private final Panel hudOff = new Panel(Role.EQUIPMENT);
    private float hudSel = -1f;                        // eased hotbar selection x
    private long hudNanos, hudLast;
    private float pivX, pivY;
    private int mouseGX = -1000, mouseGY = -1000;
    private boolean overlayHas;                        // overlay state has anything to render
    private boolean anyContent;
    long frameStamp;
    private int mPoolI, mPoolFrameStart;


    private void ensureRenderer() {
        if (isoRenderer == null) {
            isoState = new GuiRenderState();
            GuiRenderer main = ((GameRendererAccessor) mc.gameRenderer).fp$guiRenderer();
            // Both renderers share one snapshot of the main renderer's picture-in-picture
            // renderers.
            List<PictureInPictureRenderer<?>> pips = List.copyOf(((GuiRendererAccessor) main).fp$pipRenderers().values());
            isoRenderer = Compat.newGuiRenderer(mc, isoState, main, pips);
            overlayState = new GuiRenderState();
            overlayRenderer = Compat.newGuiRenderer(mc, overlayState, main, pips);
            // Everything here is created together on the first call, which is why a null
            // isoRenderer stands for all of it.
            buffer = new VertexStage("Floatory");
            projectionBuffer = new Compat.ProjBuffer("Floatory projection");
        }
    }

    /** Redirect the screen's GUI extraction onto the iso state, with the mouse mapped into panel space. */
    public GuiGraphicsExtractor redirectGraphics(GuiGraphicsExtractor original) {
        // Graphics are redirected only while a frame is being captured for this same screen;
        // otherwise the original is returned unchanged.
        if (!frameActive || Compat.screen(mc) != screen) return original;
        double[] m = mapMouse(mc.mouseHandler.xpos(), mc.mouseHandler.ypos());
        // When mapMouse finds no mapping, -1000 puts the mouse far off-screen so nothing is
        // hovered.
        int mx = m == null ? -1000 : (int) m[0], my = m == null ? -1000 : (int) m[1];
        mouseGX = mx; mouseGY = my;
        Perf.start(6);
        return new GuiGraphicsExtractor(mc, isoState, mx, my);
    }

    /** Render-target swap point for the iso and overlay renderers. */
    public RenderTarget redirectTarget(GuiRenderer r, RenderTarget original) {
        // redirect the iso + overlay passes to their per-frame targets
        if (r == isoRenderer && target != null) return target;
        if (r == overlayRenderer && overlayTarget != null) return overlayTarget;
        return original;
    }

    /** Run the action with the graphics temporarily extracting into the overlay state. */
    public void withOverlay(Screen s, GuiGraphicsExtractor g, Runnable r) {
        // If the graphics are not extracting into the iso state, the action runs as it is, without
        // a state swap.
        if (!isCapturing(s) || overlayState == null || g.guiRenderState != isoState) { r.run(); return; }
        GuiGraphicsExtractorAccessor acc = (GuiGraphicsExtractorAccessor) g;
        acc.fp$setRenderState(overlayState);
        // The finally block restores the iso state even if the action throws.
        try { r.run(); } finally { acc.fp$setRenderState(isoState); }
    }

    // creates the target on first use, resizes it when the window size changed
    private TextureTarget sized(TextureTarget t, String name, int w, int h) {
        // A new target has RGBA8 colour and 32-bit float depth. An existing one is resized only
        // when its size differs.
        if (t == null) return new TextureTarget(name, w, h, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        if (t.width != w || t.height != h) t.resize(w, h);
        return t;
    }

    public long frameStamp() { return frameStamp; }

    /** Renders the captured GUI into the offscreen targets and draws the panels. */
    public void renderFrame() {
        // The pool start is recorded before any early return.
        mPoolFrameStart = mPoolI;
        if (isoRenderer == null || (!frameActive && !closing && !hud)) return;
        // zero-sized while minimized
        int w = mc.getWindow().getWidth(), h = mc.getWindow().getHeight();
        if (w <= 0 || h <= 0) return;
        if (closing) { // closing reuses the last captured target; a resized window ends the close
            // Closing never re-renders the GUI. It redraws the last capture, which only fits a
            // window of the same size.
            if (target == null || target.width != w || target.height != h) { closing = false; return; }
            drawPanels(panels, true, false);
            return;
        }
        if (hud) {
            target = sized(target, "Floatory screen", w, h);
            Compat.clearColorAndDepth(target.getColorTexture(), target.getDepthTexture());
            Compat.renderGui(mc, isoRenderer);
            Compat.endFrame(isoRenderer);
            overlayTarget = sized(overlayTarget, "Floatory overlay", w, h);
            drawPanels(hudPanels, false, false);
            return;
        }
        target = sized(target, "Floatory screen", w, h);
        overlayTarget = sized(overlayTarget, "Floatory overlay", w, h);
        Compat.clearColorAndDepth(target.getColorTexture(), target.getDepthTexture());
        overlayHas = hasContent(overlayState);
        // The overlay target is cleared and rendered only when the overlay state holds something.
        if (overlayHas) Compat.clearColorAndDepth(overlayTarget.getColorTexture(), overlayTarget.getDepthTexture());
        collectContent();

        Perf.start(2);
        Compat.renderGui(mc, isoRenderer);
        Compat.endFrame(isoRenderer);
        if (overlayHas) {
            Compat.renderGui(mc, overlayRenderer);
        }
        Compat.endFrame(overlayRenderer);
        Perf.stop(2);

        drawPanels(panels, true, overlayHas);
    }

    // content bounds of the captured GUI, 4 floats {left, top, right, bottom} per entry
    private float[] contentR = new float[1024];
    private int contentN;
    private boolean contentAll;
    private boolean collectOverlay;
    private float ovX0, ovY0, ovX1, ovY1; // union of the overlay content bounds
    private final Consumer<GuiElementRenderState> cElem = e -> addContent(e.bounds());
    private final Consumer<GuiItemRenderState> cItem = e -> addContent(e.bounds());
    private final Consumer<GuiTextRenderState> cText = e -> addContent(e.bounds());
    private final Consumer<PictureInPictureRenderState> cPip = e -> addContent(e.bounds());

    private void addContent(ScreenRectangle b) {
        if (collectOverlay) {
            // Overlay bounds are a single union rather than a list, so one unknown rectangle
            // widens it to cover the whole screen.
            if (b == null) { ovX0 = ovY0 = -1e6f; ovX1 = ovY1 = 1e6f; } // unknown bounds: cover everything
            else { ovX0 = Math.min(ovX0, b.left()); ovY0 = Math.min(ovY0, b.top()); ovX1 = Math.max(ovX1, b.right()); ovY1 = Math.max(ovY1, b.bottom()); }
            return;
        }
        if (contentAll) return;
        // unknown bounds or too many entries: treat everything as content
        if (b == null || contentN >= 8192) { contentAll = true; return; }
        // empty bounds add nothing
        if (b.width() <= 0 || b.height() <= 0) return;
        // The array doubles when the next 4 floats would not fit, so growth is amortized, e.g.
        // 1024 becomes 2048 at the 257th entry.
        if (4 * contentN + 4 > contentR.length) contentR = Arrays.copyOf(contentR, contentR.length * 2);
        float[] r = contentR; int k = 4 * contentN++;
        r[k] = b.left(); r[k + 1] = b.top(); r[k + 2] = b.right(); r[k + 3] = b.bottom();
    }

    /** Gathers the content bounds of the iso state and, if it has content, the overlay bounds. */
    private void collectContent() {
        contentN = 0; contentAll = false; collectOverlay = false;
        // Any RuntimeException while walking the states falls back to "everything is content" with
        // full overlay bounds, so no panel loses its contents.
        try {
        isoState.forEachElement(cElem, GuiRenderState.TraverseRange.ALL);
        isoState.forEachItem(cItem);
        isoState.forEachText(cText);
        isoState.forEachPictureInPicture(cPip);
        // The overlay union starts out inverted and stays that way when the overlay has no
        // content.
        ovX0 = ovY0 = Float.MAX_VALUE; ovX1 = ovY1 = -Float.MAX_VALUE;
        if (overlayHas) { collectOverlay = true;
            overlayState.forEachElement(cElem, GuiRenderState.TraverseRange.ALL);
            overlayState.forEachItem(cItem); overlayState.forEachText(cText); overlayState.forEachPictureInPicture(cPip); }
        } catch (RuntimeException ignored) { contentAll = true; ovX0 = ovY0 = -1e6f; ovX1 = ovY1 = 1e6f; }
        finally { collectOverlay = false; }
    }

    /** out {x,y,w,h}: bounds of touching content pieces +-1, clipped to the piece; false = no touch. */
    private boolean clipToContent(float[] piece, float[] out) {
        float px0 = piece[0], py0 = piece[1], px1 = piece[0] + piece[2], py1 = piece[1] + piece[3];
        if (contentAll) { out[0] = px0; out[1] = py0; out[2] = piece[2]; out[3] = piece[3]; return true; }
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        float[] r = contentR;
        int n = 4 * contentN;
        for (int i = 0; i < n; i += 4) {
            // Each content rectangle is padded by 1 on every side, so a piece that touches content
            // only at an edge still counts as touching.
            float a = r[i] - 1, b = r[i + 1] - 1, c = r[i + 2] + 1, d = r[i + 3] + 1;
            if (c <= px0 || a >= px1 || d <= py0 || b >= py1) continue; // no overlap with the piece
            if (a < x0) x0 = a; if (b < y0) y0 = b; if (c > x1) x1 = c; if (d > y1) y1 = d;
        }
        // If nothing overlapped, x0 is still Float.MAX_VALUE and x1 is -Float.MAX_VALUE, so this
        // test means "no content touched the piece".
        if (x1 <= x0) return false;
        x0 = Math.max(x0, px0); y0 = Math.max(y0, py0); x1 = Math.min(x1, px1); y1 = Math.min(y1, py1);
        if (x1 <= x0 || y1 <= y0) return false;
        out[0] = x0; out[1] = y0; out[2] = x1 - x0; out[3] = y1 - y0;
        return true;
    }

    // scratch {x,y,w,h}
    private final float[] clipR = new float[4];

    /**
     * Checking stops after the first category that has content, though that category is still
     * walked to its end.
     */
    private boolean hasContent(GuiRenderState st) {
        anyContent = false;
        st.forEachElement(e -> anyContent = true, GuiRenderState.TraverseRange.ALL);
        if (!anyContent) st.forEachItem(e -> anyContent = true);
        if (!anyContent) st.forEachText(e -> anyContent = true);
        if (!anyContent) st.forEachPictureInPicture(e -> anyContent = true);
        return anyContent;
    }

    /** Animate the close: set the panel poses and alphas from the close progress. */
    private void updateClosing(float c) {
        c = Ease.clamp01(c);
        closeProgress = c;
        float e = Ease.flightEase(c);
        // oc reaches 1 at 80% of the close, so the sink and fade finish early while the flight
        // ease runs to the end.
        float oc = Ease.clamp01(c / 0.8f);
        float m = Ease.easeOutCubic(oc);
        // At oc = 0.5 the fade is 0.5, with a zero slope at both ends.
        float fade = oc * oc * (3 - 2 * oc);      // smoothstep
        baseAlpha = 1 - fade;
        openT = 99f;
        Matrix4f hudM = closeHud;
        // world-locked close: correct the captured poses for camera movement since the close began
        boolean wl = false;
        if (closeWorld) {
            Compat.Cam cam = Compat.cam(mc);
            if (cam != null && cam.initialized && cam.pos != null && cam.viewRotationMatrix != null) {
                // closeFix equals the current view rotation, times the camera offset since the
                // close began, times the inverse of the view at close start. It carries the
                // captured poses into the current view.
                closeFix.set(cam.viewRotationMatrix)
                    .translate((float) (closeCam.x - cam.pos.x), (float) (closeCam.y - cam.pos.y), (float) (closeCam.z - cam.pos.z))
                    .mul(closeViewInv.set(closeView).invert());
                wl = true;
            }
        }
        for (Panel p : panels) {
            p.glow = Math.max(0f, p.glow - 0.10f);
            // closeTmp is shared scratch and is overwritten for each panel. "from" is used before
            // the next iteration.
            Matrix4f from = wl ? closeTmp.set(closeFix).mul(p.closeFrom) : p.closeFrom;
            if (p.role == Role.HOTBAR && hotbarTransition) {
                // the hotbar flies back into its HUD pose
                hudPose(p, floatingHotbar, (System.nanoTime() - hudNanos) / 1e9f, hudM);
                if (canMorph(p))
                    barPivot(p);
                else
                    { pivX = p.x + p.w / 2 - guiW / 2f; pivY = guiH / 2f - (p.y + p.h / 2); }
                blendPose(from, hudM, e, pivX, pivY, 1f, p.model);
                // The morph starts at e = 0.1 and reaches 1 at e = 0.95.
                p.morph = Ease.clamp01((e - 0.1f) / 0.85f);
                p.glow *= 1 - e;
                p.alpha = p.closeAlpha;
                continue;
            }
            // These are centre-relative coordinates with y pointing up. Each panel sinks 18 down,
            // moves 10 back and shrinks by 8% around its own centre.
            float cx = p.x + p.w / 2 - guiW / 2f, cy = guiH / 2f - (p.y + p.h / 2);
            p.model.set(from)
                .translate(cx, cy - 18 * m, -10 * m)
                .scale(1 - 0.08f * m)
                .translate(-cx, -cy, 0);
            p.morph = 0f;
            p.alpha = p.closeAlpha * (1 - fade);
        }
    }


    private final Matrix4f flyFrom = new Matrix4f(); private boolean closeWorld, lastWorld;
    private Vec3 closeCam;
    private final Matrix4f closeView = new Matrix4f(), closeViewInv = new Matrix4f(), closeFix = new Matrix4f(), closeTmp = new Matrix4f(), closeHud = new Matrix4f();

    /** Feed the flat slot bar + offhand: capture the slot items, ease the selection, pose the panels. */
    private void extractHud(long now) {
        // A gap of more than 0.5 s restarts the HUD clock, so the pose animation does not jump
        // after a stall.
        if (hudNanos == 0 || now - hudLast > 500_000_000L) hudNanos = now; // fresh/stalled: reset
        // dt is capped at 0.1 s so that a long frame cannot overshoot the eased selection.
        float dt = Math.min(0.1f, (now - hudLast) / 1e9f); hudLast = now;
        float time = (now - hudNanos) / 1e9f;
        LocalPlayer player = mc.player;
        // The bar is 168 wide and centred, e.g. guiW = 320 gives x = 76. Its top sits 25 above the
        // bottom edge.
        hudBar.w = 168; hudBar.h = 24; hudBar.x = guiW / 2f - 84; hudBar.y = guiH - 23F - 2; hudBar.alpha = 1f;
        if (hudBar.cells.size() != 9) { hudBar.cells.clear(); for (int i = 0; i < 9; i++) hudBar.cells.add(new float[4]); }
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc, isoState, -1000, -1000); // capture slots into iso
        for (int i = 0; i < 9; i++) {
            // There are nine 18-wide cells starting 3 in: 3 + 9 * 18 + 3 = 168, the bar width.
            float cx = hudBar.x + 3 + i * 18, cy = hudBar.y + 3;
            float[] hc = hudBar.cells.get(i); hc[0] = cx; hc[1] = cy; hc[2] = 18; hc[3] = -100 - i;
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) { g.item(player, stack, (int) cx + 1, (int) cy + 1, i + 1); g.itemDecorations(mc.font, stack, (int) cx + 1, (int) cy + 1); }
        }
        int sel = player.getInventory().getSelectedSlot();
        float target = hudBar.x + 3 + sel * 18;
        // frame-rate independent exponential approach
        hudSel = hudSel < 0 ? target : hudSel + (target - hudSel) * (1 - (float) Math.exp(-dt * 18));
        hudBar.selX = hudSel;
        hudPose(hudBar, true, time, hudBar.model);
        hudPanels.clear(); hudPanels.add(hudBar);
        ItemStack off = player.getOffhandItem();
        if (!off.isEmpty()) {
            // The offhand panel sits 6 to the left of the bar, so its x is bar.x - 30.
            hudOff.w = 24; hudOff.h = 24; hudOff.x = hudBar.x - 6 - 24; hudOff.y = hudBar.y; hudOff.alpha = 1f;
            if (hudOff.cells.size() != 1) { hudOff.cells.clear(); hudOff.cells.add(new float[4]); }
            var oc = hudOff.cells.get(0); oc[0] = hudOff.x + 3; oc[1] = hudOff.y + 3; oc[2] = 18; oc[3] = -200;
            g.item(player, off, (int) hudOff.x + 4, (int) hudOff.y + 4, 10);
            g.itemDecorations(mc.font, off, (int) hudOff.x + 4, (int) hudOff.y + 4);
            // The 0.4 s time offset keeps the offhand from moving in lockstep with the bar.
            hudPose(hudOff, true, time + 0.4f, hudOff.model); // phase-shifted against the bar
            hudPanels.add(hudOff);
        }
        openT = 99f; baseAlpha = 1f;
    }


    /** Name-based detection of result slots. */
    static boolean isResultName(String simpleName) { return simpleName.contains("Result") || simpleName.contains("Output"); }
    private static Role roleOf(Slot slot) {
        // result slots by type, by container, or by class name
        if (slot instanceof ResultSlot || slot instanceof FurnaceResultSlot || slot.container instanceof ResultContainer
                || isResultName(slot.getClass().getSimpleName())) return Role.RESULT;
        // Inventory slot indices 0-8 are the hotbar, 9-35 the main grid, and anything from 36 up
        // counts as equipment.
        if (slot.container instanceof Inventory) { int idx = slot.getContainerSlot(); return idx < 9 ? Role.HOTBAR : idx < 36 ? Role.INVENTORY : Role.EQUIPMENT; }
        return Role.CONTAINER;
    }

}
