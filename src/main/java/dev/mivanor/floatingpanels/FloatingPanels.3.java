package dev.mivanor.floatingpanels;

import dev.mivanor.floatingpanels.compat.Compat;
import dev.mivanor.floatingpanels.gui.FpWidgets;
import dev.mivanor.floatingpanels.gui.Poly;
import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.Ease;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix3x2fStack;
import org.joml.Matrix4f;

public final class FloatingPanels {
    public Mode mode;

    public enum Mode {
        FLOAT, SPATIAL, HYBRID;

        public Mode next() {
            // Cycles in declaration order and wraps from the last mode back to FLOAT.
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
            // An unknown name, or null, falls back to FLOAT.
            return FLOAT;
        }
    }

    /** One floating panel. */
    public static final class Panel {
        final Role role;
        float x, y, w, h;
        float lift;
        float alpha = 1f;
        float glow;
        boolean anchored;
        float[] grid;
        float[] result;
        float dy;
        float dx;
        float sortZ;
        float born = -1f;
        float[] body;
        Panel owner;
        final Matrix4f model = new Matrix4f();
        final Matrix4f inv = new Matrix4f();
        float lx, ly;
        float calm;
        float selX = -1f;
        float morph;

        /** Snapshot of the model matrix at the instant the close animation started. */
        final Matrix4f closeFrom = new Matrix4f();
        /** Snapshot of the alpha at the instant the close animation started. */
        float closeAlpha = 1f;

        final List<float[]> cells = new ArrayList<>();

        Panel(Role role) {
            this.role = role;
        }

        boolean contains(double gx, double gy) {
            return gx >= x && gx < x + w && gy >= y && gy < y + h;
        }
    }

    /**
     * Builds the flat cache key straight into a reused float buffer: the pose, the scissor, the GUI
     * scale, the panel geometry and cells, and the state the flat draw depends on.
     */
    private void buildFlatKey(GuiGraphicsExtractor g, Panel p, boolean selection) {
        flatKeyN = 0;
        Matrix3x2fStack m = g.pose();
        fk(m.m00);
        fk(m.m01);
        fk(m.m10);
        fk(m.m11);
        fk(m.m20);
        fk(m.m21);
        ScreenRectangle sc = g.scissorStack.peek();
        if (sc == null) {
            // A missing scissor writes one value where a present one writes four, so the two cases
            // give keys of different length and can never compare equal.
            fk(-1e9f);
        } else {
            fk(sc.left());
            fk(sc.top());
            fk(sc.width());
            fk(sc.height());
        }
        fk(mc.getWindow().getGuiScale());
        fk(p.x);
        fk(p.y);
        fk(p.w);
        fk(p.h);
        fk(p.selX);
        fk(selection ? 1f : 0f);
        // Each cell adds four values, so the key grows with the cell count and a change in the
        // number of cells also changes its length.
        for (float[] c : p.cells) {
            fk(c[0]);
            fk(c[1]);
            fk(c[2]);
            fk(c[3]);
        }
        fk(hbPulse);
        fk(hoveredSlotIndex);
        fk(slotGlow);
        fk(shulkerTint);
        fk(sm().ordinal());
        keySettings();
    }

    /** Draws a panel flat, resubmitting the cached mesh when nothing in its key has changed. */
    void drawFlat(GuiGraphicsExtractor g, Panel p, boolean selection) {
        // Three cache slots, matching the three stored keys: 1 for the selection, 2 for the HUD's
        // flat panel, 0 for any other panel.
        int slot = selection ? 1 : p == hudFlatOff ? 2 : 0;
        buildFlatKey(g, p, selection);
        float[] prev = flatKeyPrev[slot];
        // The cached mesh is reused only when the slot's last build did not read the clock, the
        // new key matches the old one in length and every value, and Poly accepts the resubmit;
        // otherwise the draw falls through and rebuilds.
        if (!flatTimed[slot] && prev != null && Arrays.equals(prev, 0, prev.length, flatKeyBuf, 0, flatKeyN)
                && Poly.resubmit(g, slot)) return;
        // The stored key is reallocated only when its length changes, and it is copied before the
        // draw, so a draw that throws still leaves the new key in place.
        if (prev == null || prev.length != flatKeyN) flatKeyPrev[slot] = prev = new float[flatKeyN];
        System.arraycopy(flatKeyBuf, 0, prev, 0, flatKeyN);
        // timeUsed is cleared here and read back after the draw, so the slot is marked as timed
        // exactly when this build looked at the clock.
        timeUsed = false;
        drawFlat0(g, p, selection, slot);
        flatTimed[slot] = timeUsed;
    }

    /** Draws the panel with the animated and world-only state neutralised, then restores it. */
    private void drawFlat0(GuiGraphicsExtractor g, Panel p, boolean selection, int slot) {
        int bt = blockTint;
        boolean bo = backdropOn;
        float ot = openT;
        float tf = themeFlash;
        Panel hv = hovered;
        float pg = pxPerGui;
        float aw = aaW;
        // Scale is floored at 1, so the divisor below is never zero or negative.
        float sc = (float) Math.max(1.0, mc.getWindow().getGuiScale());
        pxPerGui = sc;
        // The AA width shrinks as the GUI scale grows, clamped to 0.3 to 1.2: scale 1 gives 1.25,
        // clamped to 1.2; scale 2 gives 0.625; scale 6 gives about 0.21, clamped to 0.3.
        aaW = Math.max(0.3f, Math.min(1.2f, 1.25f / sc));
        blockTint = 0x9c5a3c;
        backdropOn = false;
        openT = 99f;
        themeFlash = 0f;
        hovered = null;
        // The panel's own transform and fade are overwritten for the flat draw; they are not among
        // the fields restored below.
        p.model.identity();
        p.alpha = 1f;
        p.lift = 0f;
        p.glow = 0f;
        sink = Poly.begin(g);
        try {
            if (selection) hotbar.drawSelection(null, p);
            else drawCard(null, p);
            sink.submitCached(g, slot);
        } finally {
            sink = null;
            blockTint = bt;
            backdropOn = bo;
            openT = ot;
            themeFlash = tf;
            hovered = hv;
            pxPerGui = pg;
            aaW = aw;
        }
    }

    public boolean spatialLayout() {
        return sm() != Mode.FLOAT;
    }

    public boolean vanillaStyle() {
        return vanillaUi();
    }

    /** True when the SPATIAL mode is in effect with spatial style 1. */
    public boolean vanillaUi() {
        return sm() == Mode.SPATIAL && spStyle == 1;
    }

    public Theme activeTheme() {
        // In SPATIAL, style 2 uses the dark classic theme and any other style the light one,
        // whatever theme is selected.
        if (sm() == Mode.SPATIAL) return spStyle == 2 ? Theme.CLASSIC_DARK : Theme.CLASSIC;
        return themeNow();
    }

    public Theme themeNow() {
        Theme n = nightThemeOrNull();
        return (n != null && isNight()) ? n : theme;
    }

    /**
     * The selected night theme, or null when none is set or the name matches no selectable theme.
     */
    public Theme nightThemeOrNull() {
        if (nightTheme == null || nightTheme.isEmpty()) return null;
        for (Theme t : Theme.selectable()) if (t.name().equalsIgnoreCase(nightTheme)) return t;
        return null;
    }

    /** Follows the sun when the world has sky light; a world without it is never night. */
    boolean isNight() {
        return mc.level != null && mc.level.dimensionType().hasSkyLight() && mc.level.isDarkOutside();
    }

    public boolean fxOn() {
        return themeFx && !perfLow;
    }

    public boolean sheenOn() {
        return sheenSweep && !perfLow;
    }

    /**
     * Tracks frame rate and trips the low-performance flag with hysteresis: below 25 fps for 3
     * seconds switches the costly effects off, at 40 fps or more for 5 seconds switches them back on.
     * The gap between the two thresholds is what stops the effects flickering at the boundary.
     */
    private void updatePerf(long now) {
        // The first call steps by 0, and a stall counts for at most 0.5s, so one long pause cannot
        // trip the flag on its own.
        float dt = perfLast == 0L ? 0f : Math.min(0.5f, (now - perfLast) / 1e9f);
        perfLast = now;
        // With auto mode off, the flag and both timers are cleared, so turning it back on starts
        // fresh.
        if (!autoPerf) {
            perfLow = false;
            perfOkFor = 0f;
            perfLowFor = 0f;
            return;
        }
        int fps = Minecraft.getInstance().getFps();
        // An fps of 0, meaning not yet measured, never counts as slow. From 25 to 39 fps neither
        // timer changes, so both hold their values.
        if (fps > 0 && fps < 25) {
            perfLowFor += dt;
            perfOkFor = 0f;
        } else if (fps >= 40) {
            perfOkFor += dt;
            perfLowFor = 0f;
        }
        if (!perfLow && perfLowFor > 3f) perfLow = true;
        if (perfLow && perfOkFor > 5f) perfLow = false;
    }

    /** The resolved mode for this frame; falls back to the global mode when none is resolved. */
    Mode sm() {
        return screenMode != null ? screenMode : mode;
    }

    /**
     * The resolved mode for one screen: the global mode unless a per-container-type rule overrides
     * it.
     */
    Mode modeFor(Screen s) {
        // Rules are ignored while the settings screen previews a screen.
        if (s == null || preview) return mode;
        // A rule may resolve to null, which shouldCapture reads as "do not capture this screen".
        return ScreenRules.get(this, ScreenRules.Kind.of(s)).resolve(mode);
    }

    public void setMode(Mode m) {
        mode = m;
        themeFlash = 1f;
        // The active screen may carry a per-type rule that overrides the global mode, so switching
        // the global mode need not even change what is on screen; say which one is in effect.
        screen = null;
        Screen cur = Compat.screen(mc);
        Mode here = (cur instanceof AbstractContainerScreen && !preview) ? modeFor(cur) : m;
        if (here == m) showHint(Component.translatable("floatingpanels.msg.mode", m.displayName()));
        else
            showHint(Component.translatable("floatingpanels.msg.modeOverride", m.displayName(),
                    here == null ? Component.translatable(ScreenRules.Rule.OFF.key()) : Component.literal(here.displayName())));
    }

    public void setTheme(Theme t) {
        theme = t;
        themeFlash = 1f;
        showHint(Component.translatable("floatingpanels.msg.theme", t.displayName()));
    }

    public void showHint(Component text) {
        hint = text;
        hintNanos = System.nanoTime();
    }

    /** True while a captured screen is shown (or previewed), so the hint is drawn inside the UI. */
    public boolean hintVisibleInUi() {
        return frameActive && screen != null && (Compat.screen(mc) == screen || preview);
    }

    public void extractHint(Screen s, GuiGraphicsExtractor g) {
        if (isoState != null && g.guiRenderState == isoState && isCapturing(s)) Perf.stop(6);
        if (hint != null && isCapturing(s) && g.guiRenderState == isoState) {
            // noDecor is set only around the hint draw and is always cleared afterwards, even on a
            // throw.
            noDecor = true;
            try {
                extractHint0(g);
            } finally {
                noDecor = false;
            }
        }
    }

    /** Draws the hint banner: fades in over 0.15s, holds, and fades out between 1.4s and 1.8s. */
    private void extractHint0(GuiGraphicsExtractor g) {
        float age = (System.nanoTime() - hintNanos) / 1e9f;
        if (age > 1.8f) return;
        // Example: age 0.075s gives alpha 0.5 while fading in; age 1.6s gives (1.8 - 1.6) / 0.4 =
        // 0.5 while fading out.
        float alpha = age < 0.15f ? age / 0.15f : age > 1.4f ? (1.8f - age) / 0.4f : 1f;
        // Text width plus 7 pixels of padding on each side, centred; the banner is 15 pixels tall
        // at y 6.
        int w = mc.font.width(hint) + 14;
        int x = guiW / 2 - w / 2;
        int y = 6;
        // The alpha byte is kept at 4 or more and shifted into the top eight bits over the
        // colour's low 24 bits.
        int bg = Math.max(4, Math.round(192f * alpha)) << 24 | theme.glassBottom & 0xffffff;
        int edge = Math.max(4, Math.round(224f * alpha)) << 24 | theme.accent;
        g.fill(x, y, x + w, y + 15, edge);
        g.fill(x + 1, y + 1, x + w - 1, y + 14, bg);
        int txt = Math.max(4, Math.round(255f * alpha)) << 24 | theme.label & 0xffffff;
        g.text(mc.font, hint, x + 7, y + 4, txt, theme.labelShadow);
    }

    private boolean styleCreative(Screen s, GuiGraphicsExtractor g) {
        return decorations && !vanillaStyle() && isCapturing(s) && isoState != null
                && g.guiRenderState == isoState;
    }

    float crCardX0 = Float.NaN;
    float crCardX1;
    float crCardTop;
    float crBarBottom;
    private Role crTopRole, crBotRole;
    /** True while the settings screen is open and previews another screen. */
    private boolean preview;
    private float previewMix;
    private Screen failedScreen;
    private boolean hudFailed;

    /**
     * Makes the creative tab search box match the theme.
     */
    public void styleCreativeSearch(Screen s, GuiGraphicsExtractor g, EditBox box) {
        if (box == null || !box.isVisible() || !styleCreative(s, g)) return;
        Theme t = activeTheme();
        // The themed box extends 3 pixels left, 2 up, and 1 right and down past the edit box.
        int x0 = box.getX() - 3, y0 = box.getY() - 2;
        int x1 = box.getX() + box.getWidth() + 1, y1 = box.getY() + box.getHeight() + 1;
        FpWidgets.round(g, x0, y0, x1, y1, Colors.withAlpha(t.cellBottom | 0xff000000, 0.85f));
        FpWidgets.outline(g, x0, y0, x1, y1, box.isFocused() ? (0xff000000 | t.accent) : Colors.withAlpha(t.rimTop, 0.7f));
    }

    /** Put the SPATIAL sliders back to their defaults, so a bad setup is always recoverable. */
    public void resetSpatial() {
        Settings.resetSpatial(this);
    }

    public boolean isPreview() {
        return preview;
    }

    /** Re-runs the open animation in place. */
    public void replayOpen() {
        openNanos = System.nanoTime();
        animClock = 0f;
    }

    /** Wipes every setting back to its default. */
    public void resetSettings() {
        Settings.resetAll(this);
        distance = 1f;
        screen = null;
        setTheme(theme);
    }

    /**
     * Extracts the previewed screen into the isolated render state while it is the captured screen.
     */
    public void extractPreview(Screen target, int mx, int my, float a) {
        if (!frameActive || target != screen || isoState == null) return;
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc, isoState, mx, my);
        target.extractRenderStateWithTooltipAndSubtitles(g, mx, my, a);
    }

    private boolean shouldCapture(Screen s) {
        return (enabled || preview) && !disabledForSession && s instanceof AbstractContainerScreen
                && s != failedScreen && modeFor(s) != null && !failedClasses.containsKey(s.getClass()) && mc.level != null && mc.player != null;
    }

    private final Map<Class<?>, Integer> failedClasses = new HashMap<>();
    private int failureCount;
    private boolean disabledForSession;
    private static final int MAX_FAILURES = 3;
    long perfNanos;
    long perfMax;
    long perfVerts;
    int perfFrames;
    private boolean overlayHas;
    private boolean anyContent;

    public boolean disabledForSession() {
        return disabledForSession;
    }

    public void beginFrameSafe() {
        // Poly starts its frame before layout. Time is added to the totals even when the layout
        // fails.
        Poly.newFrame();
        long t = System.nanoTime();
        try {
            beginFrame();
        } catch (Throwable t2) {
            fail("layout", t2);
        }
        perfNanos += System.nanoTime() - t;
    }

    public void renderFrameSafe() {
        long t = System.nanoTime();
        try {
            renderFrame();
        } catch (Throwable t2) {
            fail("render", t2);
        }
        long dt = System.nanoTime() - t;
        perfNanos += dt;
        perfFrames++;
        perfMax = Math.max(perfMax, dt);
    }

    private void fail(String where, Throwable t) {
        // A failure with no frame active while the HUD is drawn is put down to the HUD, not to a
        // screen.
        boolean wasHud = hud && !frameActive;
        Screen s = screen != null ? screen : Compat.screen(mc);
        String what = wasHud ? "HUD hotbar" : s == null ? "?" : s.getClass().getName();
        // A class that has already failed logs a warning without the stack trace, so a screen that
        // keeps failing does not flood the log.
        boolean repeat = s != null && !wasHud && failedClasses.containsKey(s.getClass());
        if (repeat) FloatingPanelsClient.LOG.warn("Floatory: {} failed again ({}): {}", where, what, String.valueOf(t));
        else FloatingPanelsClient.LOG.error("Floatory: {} failed ({}), falling back to vanilla", where, what, t);
        if (wasHud) {
            // The HUD is never added to failedClasses; it still counts toward the global counter.
            hudFailed = true;
        } else {
            // The failing instance is skipped as well as its class, so the same screen is not
            // captured again on the next frame.
            failedScreen = s;
            if (s != null) {
                // Remember the failing class so it is no longer captured.
                failedClasses.merge(s.getClass(), 1, Integer::sum);
            }
        }
        // The counter is global across every class, so an endless list of screens that each fail
        // once still disables the mod after three.
        if (++failureCount >= MAX_FAILURES && !disabledForSession) {
            disabledForSession = true;
            FloatingPanelsClient.LOG.error("Floatory: {} failures this session, disabled until restart", failureCount);
            if (mc.player != null) Compat.overlayMessage(mc.player, Component.translatable("floatingpanels.msg.disabled"));
        }
        // All frame state is dropped here, so the next frame starts over on the vanilla path or
        // the HUD check.
        frameActive = false;
        closing = false;
        hud = false;
        screen = null;
        hovered = null;
        panels.clear();
    }

    public void beginFrame() {
        frameStamp++;
        mPoolFrameStart = mPoolI; // this frame's scratch slots start here
        Screen cur = Compat.screen(mc);
        preview = cur instanceof SettingsScreen;
        // In preview the captured screen is the settings screen's target, not the settings screen
        // itself.
        Screen s = preview ? ((SettingsScreen) cur).previewTarget() : cur;
        long now = System.nanoTime();
        updatePerf(now);
        // A captured screen uses its resolved mode; once nothing is open or closing, fall back to
        // the global mode.
        Mode rule = modeFor(s);
        // While a close plays out, screenMode keeps the captured screen's mode, so the close
        // animates in the same layout it opened in.
        if (rule != null && shouldCapture(s)) {
            screenMode = rule;
        } else if (!frameActive && !closing) screenMode = this.mode;
        // The away amount rises over 0.14s and settles over 0.3s, scaled by the animation speed.
        float awayDt = awayLast == 0L ? 0f : Math.max(0f, Math.min(0.1f, (now - awayLast) / 1e9f));
        awayLast = now;
        boolean hudWant = enabled && (shouldCapture(s)
            || (cur != null && !(cur instanceof ChatScreen)));
        if (!openAnimation) hudAway = hudWant ? 1f : 0f;
        else if (closing && hotbarTransition && !hudWant) {
            // During the close the HUD comes back on a smoothstep over close progress 0.68 to 0.98.
            float k = Ease.clamp01((closeProgress - 0.68f) / 0.3f);
            hudAway = Math.min(hudAway, 1f - k * k * (3f - 2f * k));
        } else hudAway = Ease.clamp01(hudAway + (hudWant ? awayDt / 0.14f : -awayDt / 0.3f) * animSpeed);
        // The third-person camera blends in over spTransition seconds while a spatial layout is
        // captured, and back out otherwise.
        float camDt = camLast == 0L ? 0f : Math.max(0f, Math.min(0.1f, (now - camLast) / 1e9f));
        camLast = now;
        boolean camWant = thirdPerson && spatialLayout() && !preview && shouldCapture(s) && mc.player != null;
        // Yaw is taken only when the blend starts from fully out, so a camera that is still partly
        // blended keeps its heading.
        if (camWant && camMix <= 0f && mc.player != null) spYaw = mc.player.getYRot();
        // spTransition is floored at 0.05s so the blend never divides by zero or jumps in a single
        // frame.
        camMix = Ease.clamp01(camMix + (camWant ? 1f : -1f) * camDt / Math.max(0.05f, spTransition));
        if (!shouldCapture(s)) {
            // The screen has closed. Play that out as its own animation from the panels' current
            // state instead of cutting the frame.
            if (frameActive && screen != null && !preview && openAnimation && mc.player != null && !panels.isEmpty()) {
                closing = true;
                closeNanos = now;
                closeClock = 0f;
                closeLast = now;
                closeFrames = 0;
                for (Panel p : panels) {
                    // Each panel's current pose and fade are snapshotted so the close starts from
                    // exactly what was on screen.
                    p.closeFrom.set(p.model);
                    p.closeAlpha = p.alpha;
                }
                // Freeze the camera view the close started from.
                Compat.Cam cam = Compat.cam(mc);
                closeWorld = lastWorld && cam != null && cam.initialized && cam.pos != null && cam.viewRotationMatrix != null;
                if (closeWorld) {
                    closeView.set(cam.viewRotationMatrix);
                    closeCam = cam.pos;
                }
            }
            frameActive = false;
            screen = null;
            hovered = null;
            if (closing) {
                // The first two close frames advance by at most 1/30s and later ones by at most
                // 0.1s, so a hitch at close time does not skip the start of the close.
                float closeDt = Math.min(closeFrames++ < 2 ? 1f / 30f : 0.1f, (now - closeLast) / 1e9f);
                closeClock += closeDt;
                closeLast = now;
                // The close runs on the open's settings: spTransition in a spatial layout,
                // animSpeed otherwise.
                float closeSpeed = spatialLayout() ? (0.504f / Math.max(0.05f, spTransition)) : animSpeed;
                if (closeClock * closeSpeed / 0.5f >= 1f || mc.player == null) closing = false;
                else {
                    updateCamera();
                    updateClosing(closeClock * closeSpeed / 0.5f);
                }
            }
            // The HUD takes over only once the close has finished.
            hud = !closing && shouldHud(cur);
            if (hud) {
                ensureRenderer();
                // The HUD path advances the camera too.
                updateCamera();
                extractHud(now);
            }
            return;
        }
        // If a close was in progress, the open resumes from where the close had got to.
        float resumeFrom = closing ? this.closeProgress : -1f;
        closing = false;
        hud = false; // the HUD path is mutually exclusive with the open-container path
        // A different screen resets all per-screen state; the same screen on later frames keeps
        // it.
        if (s != screen) {
            screen = s;
            openNanos = now;
            lastNanos = now;
            // The clock is set so the open picks up where the close stopped. Example: a close at
            // 0.4 with animSpeed 1 gives (1 - 0.4) * 0.3 / 1 = 0.18s. A progress of 0 or below
            // starts from 0.
            animClock = resumeFrom > 0f && openAnimation
                ? (1f - resumeFrom) * 0.3f / animSpeed : 0f;
            panels.clear();
            decorSeen.clear();
            invLabelSeen = false;
            titleSeen = false;
            screenFrames = 0;
            titleClear = 0;
            titleLabelIdx = -1;
            hoverAnim.clear();
            widthKey[0] = widthKey[1] = null;
            tabSelX = Float.NaN;
            tabSelRow = -1;
            tabSelFade = 0f;
            hovered = null;
            anchor = preview ? null : findAnchor(s);
            fitFrames = 0;
            // Face the player's current yaw unless the camera is still blended in.
            if (mc.player != null && camMix <= 0f) spYaw = mc.player.getYRot();
        }
        frameActive = true;
        screenFrames++;
        ensureRenderer();

        updateCamera();

        Perf.start(0);
        layout((AbstractContainerScreen<?>) s);
        Perf.stop(0);
        float dt = Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        // frameDt is floored at 1ms so code that divides by it never sees zero.
        frameDt = Math.max(0.001f, dt);
        // The first frames advance by at most 1/30s each, so the start of the open is not skipped.
        animClock += Math.min(screenFrames <= 3 ? 1f / 30f : 0.1f, dt);
        Perf.start(1);
        updateTransforms(animClock, dt);
        Perf.stop(1);
    }

    /**
     * Cells are reallocated only when the count changes. Example: n 9, pitch 20, x 0 places cells
     * at 0, 20, ... 160, each 18 wide, with ids id0 down to id0 - 8.
     */
    static void hudSlots(Panel p, float x, float y, int n, int pitch, int id0) {
        if (p.cells.size() != n) {
            p.cells.clear();
            for (int i = 0; i < n; i++) p.cells.add(new float[4]);
        }
        for (int i = 0; i < n; i++) {
            float[] c = p.cells.get(i);
            c[0] = x + i * pitch;
            c[1] = y;
            c[2] = 18;
            c[3] = id0 - i;
        }
    }

    private Mode screenMode;
    public boolean enabled;

    public float distance = 1f;
    public boolean hotbarTransition;
    public Theme theme;
    public float animSpeed;
    public boolean openAnimation;
    public boolean sheenSweep;
    public int spStyle;
    public String nightTheme = "";
    public boolean autoPerf = true;
    public boolean decorations;
    public boolean themeFx;
    public boolean thirdPerson;
    public float spTransition;
    private final HotbarRenderer hotbar = new HotbarRenderer(this);
    final Minecraft mc = Minecraft.getInstance();
    private Screen screen;
    long openNanos;
    private boolean frameActive;
    private GuiRenderState isoState;

    final List<Panel> panels = new ArrayList<>();
    int guiW = 1;
    private long lastNanos;
    Panel hovered;
    /** Slot index currently under the cursor, or -1. */
    int hoveredSlotIndex = -1;
    float openT;
    float slotGlow;
    private Vec3 anchor;
    int blockTint = 0x9c5a3c;
    private boolean backdropOn;

    int shulkerTint = -1;

    private boolean closing;
    private boolean hud;
    private float hudAway;
    private float closeProgress;
    private long awayLast;
    private long closeNanos;
    private long closeLast;
    private float animClock;
    /** Dedicated clock for the close animation. */
    private float closeClock;
    private int closeFrames;

    /** Framebuffer pixels per GUI pixel, so the AA width stays honest under any GUI scale. */
    private float pxPerGui = 3f;
    private float aaW = 0.4f;

    float frameDt = 1f / 60f;
    private final Map<Integer, Float> hoverAnim = new HashMap<>();
    float tabSelX = Float.NaN;
    float tabSelFade;
    int tabSelRow = -1;
    private final List<float[]> decorSeen = new ArrayList<>();
    private boolean titleSeen;
    private boolean invLabelSeen;
    int screenFrames;
    private boolean noDecor;
    float hbPulse;
    Poly sink;
    final Panel hudFlatOff = new Panel(Role.HOTBAR);

    private float[] flatKeyBuf = new float[128];
    private int flatKeyN;
    private final float[][] flatKeyPrev = new float[3][];
    /** Per slot: the cached mesh read the clock while it was built, so it is rebuilt every time. */
    private final boolean[] flatTimed = new boolean[3];
    float themeFlash;
    public boolean perfLow;
    private float perfLowFor;
    private float perfOkFor;
    private long perfLast;

    private Component hint;
    private long hintNanos;
    private boolean closeWorld;
    private boolean lastWorld;
    private Vec3 closeCam;
    private final Matrix4f closeView = new Matrix4f();
    private final Object[] widthKey = new Object[2];

    float spYaw;
    float camMix;
    private long camLast;

    long frameStamp;
    private int fitFrames;
    private int titleClear;

    private int titleLabelIdx = -1;
    private int mPoolI;
    private int mPoolFrameStart;

    /**
     * Set when a flat draw read the clock; such a mesh cannot be resubmitted from the cache.
     */
    private boolean timeUsed;
}
