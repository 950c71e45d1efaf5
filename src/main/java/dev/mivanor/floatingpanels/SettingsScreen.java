package dev.mivanor.floatingpanels;

import dev.mivanor.floatingpanels.compat.Compat;
import dev.mivanor.floatingpanels.gui.FpWidgets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

/**
 * Settings screen: the chosen container renders live on the left, a
 * tabbed options card on the right.
 */
public class SettingsScreen extends Screen {

    /** Remembers the last-opened tab across opens. */
    private static int lastTab = 0;
    /**
     * Order matters: the index of each key is the tab number that init's switch builds, so 0 is
     * Look and 7 (the default branch) is Keys; devTab, Ctrl+Tab cycling and the tab row all take
     * their range from this length.
     */
    private static final String[] TABS = {"fp.tab.look", "fp.tab.floating", "fp.tab.spatial", "fp.tab.hybrid", "fp.tab.behavior", "fp.tab.hotbar", "fp.tab.profiles", "fp.tab.keys"};
    /**
     * Null shows plain Export/Import labels; otherwise it holds one of "exported", "imported" or
     * "importFailed", which status() turns into a suffix on the matching button.
     */
    private static String shareStatus; // last export/import outcome, kept across tab rebuilds

    private final Screen parent;
    private final Screen target; // container previewed live behind the card
    /**
     * Starts from the remembered tab so reopening the screen lands where the user left off.
     */
    private int tab = lastTab;
    private int cardX, cardY, cardW, cardH;
    private int listTop, listBottom, headerSep, footerSep, rowH;
    /**
     * scroll is the offset actually drawn; scrollTarget is where the mouse wheel wants to be, and
     * scroll glides toward it once per rendered frame.
     */
    private double scroll, scrollTarget;
    private long tabNanos = System.nanoTime(); // start of the fade-in for the newly opened tab
    /**
     * Zero until the first frame is drawn, which makes that frame's time step zero.
     */
    private long lastNanos;
    private float listOffset; // transient slide of the open-fade (px), eases 10 → 0
    private final List<net.minecraft.client.gui.components.AbstractWidget> listWidgets = new ArrayList<>();
    private final List<FpWidgets.FpButton> tabButtons = new ArrayList<>();
    private int contentH;

    /**
     * baseY is the unscrolled y the row was laid out at; reset and isDefault are null for rows
     * without a reset button, and desc holds the composed tooltip text.
     */
    private record Entry(net.minecraft.client.gui.components.AbstractWidget widget, int baseY,
                         Component desc, net.minecraft.client.gui.components.AbstractWidget reset,
                         java.util.function.Supplier<Boolean> isDefault) {}
    /**
     * Rebuilt from scratch on every init, so it only ever describes the widgets of the current
     * tab.
     */
    private final List<Entry> entries = new ArrayList<>();
    /** Section headers, positioned like entries and drawn during rendering. */
    private record Header(Component text, int baseY) {}
    private final List<Header> headers = new ArrayList<>();

    /** The stand-in preview screen while its {@code init()} runs from this
     * screen's {@code init()}; null otherwise. */
    private static Object initPreview;

    /**
     * The preview target is fixed here for the lifetime of the screen; init only resizes it.
     */
    public SettingsScreen(Screen parent) {
        super(Component.translatable("fp.settings.title"));
        Minecraft mc = Minecraft.getInstance();
        this.parent = parent;
        // Container screens preview themselves; otherwise the player's
        // inventory stands in while a world is loaded.
        if (parent instanceof AbstractContainerScreen<?>) {
            this.target = parent;
        } else {
            this.target = (mc.player != null && mc.level != null) ? new InventoryScreen(mc.player) : null;
        }
    }

    /** The screen previewed behind the card, or null when there is none. */
    public Screen previewTarget() {
        return target;
    }

    /** Seeds the tab for the next open, clamped to the valid range. */
    static void devTab(int t) {
        // Example: t = 12 stores 7 and t = -3 stores 0, so the next init never indexes outside
        // TABS.
        lastTab = Math.max(0, Math.min(TABS.length - 1, t));
    }

    /** True when {@code screen} is the stand-in preview currently being initialised. */
    public static boolean isPreviewScreen(Object screen) {
        return initPreview == screen;
    }

    private static Component t(String key) {
        return Component.translatable(key);
    }

    private static Component onOff(String key, boolean v) {
        // Produces a label such as "Name: On" by joining the translated key with the translated on
        // or off word.
        return Component.empty().append(t(key)).append(": ").append(t(v ? "fp.on" : "fp.off"));
    }

    private static java.util.function.DoubleFunction<String> pct() {
        // Formats a fraction as a whole percentage, e.g. 0.35 becomes "35%" and 1.2 becomes
        // "120%".
        return v -> Math.round(v * 100) + "%";
    }

    @Override
    protected void init() {
        // Re-initialise the preview for the current size.
        if (target != null) {
            initPreview = (target == parent) ? null : target; // only a stand-in screen is flagged as preview
            try {
                // Passing this screen's size re-lays out the preview whenever this screen is
                // initialised or resized.
                target.init(width, height);
            } finally {
                initPreview = null;
            }
        }
        // rebuildWidgets runs init again, so these per-tab lists must be emptied first or old rows
        // would stay clickable and be drawn twice.
        entries.clear();
        headers.clear();
        listWidgets.clear();
        tabButtons.clear();
        // Guards a remembered tab that is out of range by falling back to the first tab.
        if (lastTab >= TABS.length) {
            lastTab = 0;
            tab = 0;
        }

        boolean side = target != null;
        // Short windows (under 300 px) get 16 px rows instead of 20 px to fit more options.
        boolean roomy = height >= 300;
        rowH = roomy ? 20 : 16;
        // With a preview the card takes the right side, e.g. width 854 gives cardW 250 and cardX
        // 598; without one it is centred, e.g. width 400 gives cardW 310 and cardX 45.
        cardW = side ? Math.min(250, width / 2 - 4) : Math.min(310, width - 16);
        cardX = side ? width - cardW - 6 : (width - cardW) / 2;
        cardY = 6;
        cardH = height - 12;

        // x and w are the card's inner column after 8 px padding on each side.
        int x = cardX + 8;
        int w = cardW - 16;

        int tabH = roomy ? 20 : 18;
        int ty = cardY + 19;
        // Tabs wrap into as many rows as their natural widths need; each row
        // shares the card width in proportion to its labels.
        int natural = 0;
        // Natural width is each label plus 12 px padding, summed over every tab.
        for (String k : TABS) natural += font.width(t(k)) + 12;
        // Ceiling division gives the row count, at least one; e.g. natural 500 over w 234 gives 3
        // rows.
        int rows = Math.max(1, (natural + w - 1) / w);
        // Tabs are spread evenly, so 8 tabs in 3 rows gives perRow 3 and rows of 3, 3 and 2; the
        // loop can end up with fewer rows than computed, e.g. rows 5 gives perRow 2 and only four
        // rows.
        int perRow = (TABS.length + rows - 1) / rows;
        for (int r0 = 0; r0 < TABS.length; r0 += perRow) {
            int n = Math.min(perRow, TABS.length - r0);
            int sum = 0;
            for (int i = r0; i < r0 + n; i++) sum += font.width(t(TABS[i])) + 12;
            int tx = x, used = 0;
            for (int i = r0; i < r0 + n; i++) {
                // An effectively final copy of i, captured by the label and click lambdas.
                int idx = i;
                int nat = font.width(t(TABS[i])) + 12;
                // Each button gets a width in proportion to its label, and the last one takes
                // whatever is left so the row fills w exactly: natural widths 40, 50, 60 over w
                // 234 give 62, 78 and 94.
                int bw = (i == r0 + n - 1) ? w - used : Math.round((float) nat * w / sum);
                FpWidgets.FpButton b = new FpWidgets.FpButton(tx, ty, bw, tabH, () -> t(TABS[idx]), () -> switchTab(idx));
                b.tab = true;
                tabButtons.add(b);
                // Marks the button of the tab currently shown.
                b.selected = (i == tab);
                b.setTooltip(net.minecraft.client.gui.components.Tooltip.create(t(TABS[i] + ".desc")));
                addRenderableWidget(b);
                tx += bw;
                used += bw;
            }
            ty += tabH;
        }

        // The list starts below the last tab row: a 2 px separator plus a 5 px gap.
        headerSep = ty;
        listTop = headerSep + 2 + 5;
        int btnH = rowH;
        // The footer buttons sit 5 px above the card bottom; the footer separator is 6 px above
        // them and the list ends 3 px above that. With cardY 6, cardH 468 and rowH 20 this gives
        // by 449, footerSep 443 and listBottom 440.
        int by = cardY + cardH - btnH - 5;
        footerSep = by - 6;
        listBottom = footerSep - 3;

        FloatingPanels fp = FloatingPanels.INSTANCE;

        // Build the scrolling list for the current tab.
        Row row = new Row(x, listTop, w - 9); // leave room for the scrollbar
        // Each case matches the same index in TABS.
        switch (tab) {
            case 0 -> { // Look: mode, theme, glass and details
                row.header("fp.sec.mode");
                row.modes();
                row.header("fp.sec.theme");
                row.themes();
                row.toggle("fp.opt.themeFx", () -> fp.themeFx, v -> fp.themeFx = v, "fp.desc.themeFx", Settings.THEME_FX.def);
                row.nightTheme();
                row.header("fp.sec.glass");
                // opacity sliders are shown as transparency
                row.slider("fp.opt.panelOpacity", 0.0, 1.0, 0.05, () -> 1.0 - fp.panelOpacity, v -> fp.panelOpacity = 1.0F - v.floatValue(), pct(),
                        "fp.desc.panelOpacity", 1.0 - Settings.PANEL_OPACITY.def);
                // Transparency caps at 70%, so this opacity never drops below 0.3 through this
                // slider.
                row.slider("fp.opt.uiOpacity", 0.0, 0.7, 0.05, () -> 1.0 - fp.uiOpacity, v -> fp.uiOpacity = 1.0F - v.floatValue(), pct(),
                        "fp.desc.uiOpacity", 1.0 - Settings.UI_OPACITY.def);
                row.slider("fp.opt.dim", 0.0, 1.5, 0.05, () -> (double) fp.dimStrength, v -> fp.dimStrength = v.floatValue(), pct(), "fp.desc.dim", Settings.DIM.def);
                row.slider("fp.opt.shadows", 0.0, 2.0, 0.05, () -> (double) fp.shadowStrength, v -> fp.shadowStrength = v.floatValue(), pct(), "fp.desc.shadows", Settings.SHADOWS.def);
                row.slider("fp.opt.glow", 0.0, 2.0, 0.05, () -> (double) fp.glowStrength, v -> fp.glowStrength = v.floatValue(), pct(), "fp.desc.glow", Settings.GLOW.def);
                row.slider("fp.opt.scale", 0.4, 1.6, 0.05, () -> (double) fp.baseScale, v -> fp.baseScale = v.floatValue(), pct(), "fp.desc.scale", Settings.SCALE.def);
                row.header("fp.sec.details");
                row.smoothing();
                row.toggle("fp.opt.slotHighlight", () -> fp.slotHighlight, v -> fp.slotHighlight = v, "fp.desc.slotHighlight", Settings.SLOT_HIGHLIGHT.def);
                row.toggle("fp.opt.decorations", () -> fp.decorations, v -> fp.decorations = v, "fp.desc.decorations", Settings.DECORATIONS.def);
                row.toggle("fp.opt.widgetCards", () -> fp.widgetCards, v -> fp.widgetCards = v, "fp.desc.widgetCards", Settings.WIDGET_CARDS.def);
                row.header("fp.sec.blockColors");
                row.toggle("fp.opt.tintShulker", () -> fp.tintShulker, v -> fp.tintShulker = v, "fp.desc.tintShulker", Settings.TINT_SHULKER.def);
                row.toggle("fp.opt.tintEnder", () -> fp.tintEnder, v -> fp.tintEnder = v, "fp.desc.tintEnder", Settings.TINT_ENDER.def);
                row.toggle("fp.opt.tintCopper", () -> fp.tintCopper, v -> fp.tintCopper = v, "fp.desc.tintCopper", Settings.TINT_COPPER.def);
                // Per-theme visibility in the swatch row above.
                row.header("fp.sec.themeList");
                for (Theme th : Theme.selectable()) row.themeShown(th);
            }
            case 1 -> { // Floating: depth and motion of the scene in 3D
                row.header("fp.sec.depth");
                row.slider("fp.opt.face", 0.0, 1.0, 0.05, () -> (double) fp.faceCamera, v -> fp.faceCamera = v.floatValue(), pct(), "fp.desc.face", Settings.FACE_CAMERA.def);
                row.slider("fp.opt.tilt", 0.0, 1.0, 0.05, () -> (double) fp.tiltAmount, v -> fp.tiltAmount = v.floatValue(), pct(), "fp.desc.tilt", Settings.TILT_AMOUNT.def);
                row.slider("fp.opt.spread", 0.0, 0.2, 0.01, () -> (double) fp.spread, v -> fp.spread = v.floatValue(), pct(), "fp.desc.spread", Settings.SPREAD.def);
                // Shown in degrees with one decimal, e.g. 2.5 becomes "2.5°".
                row.slider("fp.opt.parallax", 0.0, 8.0, 0.5, () -> (double) fp.parallax, v -> fp.parallax = v.floatValue(), v -> String.format("%.1f°", v), "fp.desc.parallax", Settings.PARALLAX.def);
                row.header("fp.sec.movement");
                row.slider("fp.opt.bob", 0.0, 2.0, 0.05, () -> (double) fp.bobStrength, v -> fp.bobStrength = v.floatValue(), pct(), "fp.desc.bob", Settings.BOB.def);
                // Shown as a whole number, e.g. 7.
                row.slider("fp.opt.lift", 0.0, 20.0, 1.0, () -> (double) fp.hoverLift, v -> fp.hoverLift = v.floatValue(), v -> String.valueOf(Math.round(v)), "fp.desc.lift", Settings.HOVER_LIFT.def);
                row.header("fp.sec.block");
                row.toggle("fp.opt.anchor", () -> fp.anchorToBlock, v -> fp.anchorToBlock = v, "fp.desc.anchor", Settings.ANCHOR_TO_BLOCK.def);
                row.slider("fp.opt.anchorSize", 0.4, 2.0, 0.05, () -> (double) fp.anchorWidth, v -> fp.anchorWidth = v.floatValue(), v -> String.format("%.2f m", v), "fp.desc.anchorSize", Settings.ANCHOR_WIDTH.def);
            }
            case 2 -> { // Spatial: style, arrangement and camera of the 3D stage
                row.spStyle();
                row.header("fp.sec.layout");
                // The same slider group is also built by the Hybrid tab, with both bound to the
                // same fields.
                spatialLayout(row, fp);
                row.header("fp.sec.camera");
                spatialCamera(row, fp);
                row.header("fp.sec.links");
                row.toggle("fp.opt.tether", () -> fp.tether, v -> fp.tether = v, "fp.desc.tether", Settings.TETHER.def);
                row.toggle("fp.opt.backdrop", () -> fp.backdrop, v -> fp.backdrop = v, "fp.desc.backdrop", Settings.BACKDROP.def);

                // One button resets the whole spatial stage.
                row.button(() -> t("fp.opt.spReset"), () -> {
                    fp.resetSpatial();
                    // Sliders read their value only when built, so a rebuild is needed for them to
                    // show the reset values.
                    rebuildWidgets();
                }, "fp.desc.spReset");
            }
            case 3 -> { // Hybrid: look of the hybrid panels
                row.header("fp.sec.hybridLook");
                row.slider("fp.opt.hybridTint", 0.0, 1.0, 0.05, () -> (double) fp.hybridTint, v -> fp.hybridTint = v.floatValue(), pct(), "fp.desc.hybridTint", Settings.HYBRID_TINT.def);
                row.slider("fp.opt.hybridGlow", 0.0, 1.0, 0.05, () -> (double) fp.hybridGlow, v -> fp.hybridGlow = v.floatValue(), pct(), "fp.desc.hybridGlow", Settings.HYBRID_GLOW.def);
                row.slider("fp.opt.hybridDim", 0.0, 1.0, 0.05, () -> (double) fp.hybridDim, v -> fp.hybridDim = v.floatValue(), pct(), "fp.desc.hybridDim", Settings.HYBRID_DIM.def);
                row.toggle("fp.opt.tether", () -> fp.tether, v -> fp.tether = v, "fp.desc.tether", Settings.TETHER.def);
                row.toggle("fp.opt.backdrop", () -> fp.backdrop, v -> fp.backdrop = v, "fp.desc.backdrop", Settings.BACKDROP.def);
                // Layout and camera are shared with the Spatial tab.
                row.header("fp.sec.layoutShared");
                spatialLayout(row, fp);
                row.header("fp.sec.camera");
                spatialCamera(row, fp);
            }
            case 4 -> { // Behavior: master switch, animations, performance, per-screen rules
                row.toggle("fp.opt.enabled", () -> fp.enabled, v -> fp.enabled = v, "fp.desc.enabled", Settings.ENABLED.def);
                row.header("fp.sec.anims");
                row.toggle("fp.opt.openAnim", () -> fp.openAnimation, v -> fp.openAnimation = v, "fp.desc.openAnim", Settings.OPEN_ANIMATION.def);
                row.toggle("fp.opt.sheen", () -> fp.sheenSweep, v -> fp.sheenSweep = v, "fp.desc.sheen", Settings.SHEEN_SWEEP.def);
                row.slider("fp.opt.speed", 0.5, 2.0, 0.05, () -> (double) fp.animSpeed, v -> fp.animSpeed = v.floatValue(), pct(), "fp.desc.speed", Settings.ANIM_SPEED.def);
                // Triggers an action without changing settings, so no rebuild follows.
                row.button(() -> t("fp.opt.replay"), fp::replayOpen, "fp.desc.replay");
                row.header("fp.sec.perf");
                row.toggle("fp.opt.autoPerf", () -> fp.autoPerf, v -> fp.autoPerf = v, "fp.desc.autoPerf", Settings.AUTO_PERF.def);
                row.header("fp.sec.hud");
                row.toggle("fp.opt.hideHud", () -> fp.hideHudBars, v -> fp.hideHudBars = v, "fp.desc.hideHud", Settings.HIDE_HUD_BARS.def);
                row.header("fp.sec.screens");
                // One cycling button per screen kind, in the enum's declared order.
                for (ScreenRules.Kind k : ScreenRules.Kind.values()) row.screenRule(k);
            }
            case 5 -> { // Hotbar
                row.toggle("fp.opt.customHotbar", () -> fp.customHotbar, v -> fp.customHotbar = v, "fp.desc.customHotbar", Settings.CUSTOM_HOTBAR.def);
                row.toggle("fp.opt.vanillaHotbar", () -> fp.vanillaHotbar, v -> fp.vanillaHotbar = v, "fp.desc.vanillaHotbar", Settings.VANILLA_HOTBAR.def);
                row.toggle("fp.opt.floatHotbar", () -> fp.floatingHotbar, v -> fp.floatingHotbar = v, "fp.desc.floatHotbar", Settings.FLOATING_HOTBAR.def);
                row.toggle("fp.opt.hotbarAnim", () -> fp.hotbarTransition, v -> fp.hotbarTransition = v, "fp.desc.hotbarAnim", Settings.HOTBAR_TRANSITION.def);
                // The same field also appears on the Behavior tab; both rows edit one value.
                row.toggle("fp.opt.hideHud", () -> fp.hideHudBars, v -> fp.hideHudBars = v, "fp.desc.hideHud", Settings.HIDE_HUD_BARS.def);
            }
            case 6 -> { // Profiles: presets + share
                row.header("fp.sec.presets");
                for (Settings.Preset pr : Settings.Preset.values()) {
                    row.button(() -> t(pr.key()), () -> {
                        // A preset rewrites many fields at once, so the whole list is rebuilt to
                        // show the new values.
                        Settings.applyPreset(fp, pr);
                        // Clearing the share status drops the outcome suffix from the Export and
                        // Import labels.
                        shareStatus = null;
                        rebuildWidgets();
                    }, pr.key() + ".desc");
                }
                row.header("fp.sec.share");
                row.button(() -> status("fp.opt.export", "exported"), () -> {
                    // The whole configuration is turned into a string and placed on the system
                    // clipboard.
                    minecraft.keyboardHandler.setClipboard(Settings.exportString(fp));
                    // No rebuild here; the button's label supplier reads shareStatus through
                    // status().
                    shareStatus = "exported";
                }, "fp.desc.export");
                row.button(() -> status("fp.opt.import", "imported", "importFailed"), () -> {
                    // importString reports success as a boolean; only a successful import
                    // rebuilds, so every row shows the loaded values, while a failure changes only
                    // the Import label.
                    boolean ok = Settings.importString(fp, minecraft.keyboardHandler.getClipboard());
                    shareStatus = ok ? "imported" : "importFailed";
                    if (ok) rebuildWidgets();
                }, "fp.desc.import");
            }
            default -> { // Keys: current bindings; each row opens the vanilla controls screen
                // Entries in the key list can be null; they are skipped, so no row is made for
                // them.
                for (net.minecraft.client.KeyMapping k : FloatingPanelsClient.keys()) {
                    if (k == null) continue;
                    row.button(() -> Component.empty().append(t(k.getName())).append(": ")
                        .append(k.getTranslatedKeyMessage()), this::openKeyBinds, k.getName() + ".desc");
                }
                row.button(() -> t("fp.keys.change"), this::openKeyBinds, "fp.desc.keysChange");
            }
        }
        // row.y has been advanced past the last row, so this is the full height of the tab's
        // content.
        contentH = row.y - listTop;
        // Content can shrink after a reset or import, and the viewport changes on resize, so the
        // offsets are clamped before the first layout.
        scroll = Math.min(scroll, maxScroll());
        scrollTarget = Math.min(scrollTarget, maxScroll());
        applyScroll();

        // Two footer buttons with a 4 px gap; Done takes the remainder, so w 235 gives Reset 115
        // and Done 116.
        int bw = (w - 4) / 2;
        addRenderableWidget(new FpWidgets.FpButton(x, by, bw, btnH, () -> t("fp.reset"), () -> {
            // Resets every setting, then rebuilds so all rows reflect the defaults.
            fp.resetSettings();
            rebuildWidgets();
        }).tooltip(t("fp.desc.resetAll")));
        addRenderableWidget(new FpWidgets.FpButton(x + bw + 4, by, w - bw - 4, btnH, () -> t("fp.done"), this::onClose));
    }

    private void openKeyBinds() {
        Config.save(); // persist pending settings before the screen swap
        // This screen is passed as the key binds screen's parent, so leaving that screen comes
        // back here.
        Compat.setScreen(minecraft, new net.minecraft.client.gui.screens.options.controls.KeyBindsScreen(this, minecraft.options));
    }

    /** The reset button shows only while its row is visible and off its default. */
    private void updateReset(Entry e) {
        // Called from applyScroll, so it runs each frame and the button appears as soon as a value
        // leaves its default.
        e.reset.visible = e.widget.visible && !e.isDefault.get();
    }

    private int maxScroll() {
        // Example: 600 px of content in a 380 px viewport can scroll 220 px; content that fits
        // gives 0.
        return Math.max(0, contentH - (listBottom - listTop));
    }

    private void addList(net.minecraft.client.gui.components.AbstractWidget w) {
        // addWidget registers input and focus without adding to the renderables, so list widgets
        // are drawn by hand inside the scissor in extractRenderState.
        addWidget(w);
        listWidgets.add(w);
    }

    private void switchTab(int idx) {
        // Re-clicking the open tab keeps its scroll position instead of rebuilding.
        if (idx == tab) return;
        tab = idx;
        lastTab = idx;
        scrollTarget = 0;
        scroll = 0;
        // Restarts the open-fade so the new tab's list slides and fades in.
        tabNanos = System.nanoTime();
        rebuildWidgets();
    }

    /** Switches tab and moves keyboard focus onto its tab button. */
    private void switchTabByKey(int idx) {
        switchTab(idx);
        // The index is checked against the built buttons before setting focus.
        if (idx < tabButtons.size()) setFocused(tabButtons.get(idx));
    }

    /** Position the list from the scroll offset; hiding rows outside the viewport prevents clicks on them. */
    private void applyScroll() {
        // Both offsets are clamped here because maxScroll depends on the content and viewport of
        // the current build.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        scrollTarget = Math.max(0, Math.min(maxScroll(), scrollTarget));
        // The open-fade slide is added to every row as a whole number of pixels.
        int off = Math.round(listOffset);
        for (Entry e : entries) {
            int y = e.baseY - (int) Math.round(scroll) + off;
            e.widget.setY(y);
            // A row counts as visible when its bottom is below listTop, its top is above
            // listBottom, and it sticks out at most 9 px past listBottom. With listTop 60,
            // listBottom 440 and rowH 20, y 45 is visible, y 430 is visible (bottom 450 ≤ 449
            // fails, so hidden) — precisely, y 429 is the lowest visible row and y 430 is hidden.
            e.widget.visible = y + e.widget.getHeight() > listTop && y < listBottom && y + e.widget.getHeight() <= listBottom + 9;
            if (e.reset != null) {
                e.reset.setY(y);
                // Must follow the visibility assignment, because the reset button copies the row's
                // visibility.
                updateReset(e);
            }
        }
    }

    /** The stage-arrangement sliders, shared by the Spatial and Hybrid tabs. */
    private void spatialLayout(Row row, FloatingPanels fp) {
        row.slider("fp.opt.turn", 0.0, 1.0, 0.05, () -> (double) fp.spatialTurn, v -> fp.spatialTurn = v.floatValue(), pct(), "fp.desc.turn", Settings.SPATIAL_TURN.def);
        row.slider("fp.opt.spYawTilt", 0.0, 35.0, 1.0, () -> (double) fp.spYawTilt, v -> fp.spYawTilt = v.floatValue(), v -> Math.round(v) + "°", "fp.desc.spYawTilt", Settings.SP_YAW_TILT.def);
        row.slider("fp.opt.spPitchTilt", -10.0, 20.0, 1.0, () -> (double) fp.spPitchTilt, v -> fp.spPitchTilt = v.floatValue(), v -> Math.round(v) + "°", "fp.desc.spPitchTilt", Settings.SP_PITCH_TILT.def);
        // Shown as a signed percentage of v times 50, e.g. 0.5 becomes "+25%" and -0.3 becomes
        // "-15%".
        row.slider("fp.opt.spMenuX", -0.3, 0.5, 0.02, () -> (double) fp.spMenuX, v -> fp.spMenuX = v.floatValue(), v -> String.format("%+d%%", Math.round(v * 50)), "fp.desc.spMenuX", Settings.SP_MENU_X.def);
        row.slider("fp.opt.spScale", 0.6, 1.4, 0.05, () -> (double) fp.spScale, v -> fp.spScale = v.floatValue(), pct(), "fp.desc.spScale", Settings.SP_SCALE.def);
        row.slider("fp.opt.spParallax", 0.0, 2.0, 0.1, () -> (double) fp.spParallax, v -> fp.spParallax = v.floatValue(), pct(), "fp.desc.spParallax", Settings.SP_PARALLAX.def);
        row.slider("fp.opt.spWorldLight", 0.0, 1.0, 0.05, () -> (double) fp.spWorldLight, v -> fp.spWorldLight = v.floatValue(), pct(), "fp.desc.spWorldLight", Settings.SP_WORLD_LIGHT.def);
    }

    /** The camera options, shared by the Spatial and Hybrid tabs. */
    private void spatialCamera(Row row, FloatingPanels fp) {
        row.toggle("fp.opt.thirdPerson", () -> fp.thirdPerson, v -> fp.thirdPerson = v, "fp.desc.thirdPerson", Settings.THIRD_PERSON.def);
        // The whole range is negative, so values show as e.g. "-45%" for -0.9 and "-5%" for -0.1.
        row.slider("fp.opt.spPlayerX", -0.9, -0.1, 0.02, () -> (double) fp.spPlayerX, v -> fp.spPlayerX = v.floatValue(), v -> String.format("%d%%", Math.round(v * 50)), "fp.desc.spPlayerX", Settings.SP_PLAYER_X.def);
        row.slider("fp.opt.spCamDist", 1.5, 4.0, 0.1, () -> (double) fp.spCamDist, v -> fp.spCamDist = v.floatValue(), v -> String.format("%.1f m", v), "fp.desc.spCamDist", Settings.SP_CAM_DIST.def);
        row.slider("fp.opt.spCamHeight", 0.0, 1.2, 0.05, () -> (double) fp.spCamHeight, v -> fp.spCamHeight = v.floatValue(), v -> String.format("%.2f m", v), "fp.desc.spCamHeight", Settings.SP_CAM_HEIGHT.def);
        row.slider("fp.opt.spCamPitch", 0.0, 30.0, 1.0, () -> (double) fp.spCamPitch, v -> fp.spCamPitch = v.floatValue(), v -> Math.round(v) + "°", "fp.desc.spCamPitch", Settings.SP_CAM_PITCH.def);
        row.slider("fp.opt.spTransition", 0.1, 1.0, 0.05, () -> (double) fp.spTransition, v -> fp.spTransition = v.floatValue(), v -> String.format("%.2f s", v), "fp.desc.spTransition", Settings.SP_TRANSITION.def);
    }

    private Component status(String key, String... mine) {
        Component c = t(key);
        // The suffix appears only when shareStatus is one of this button's own outcomes, so a
        // failed import leaves the Export label plain.
        for (String m : mine) if (m.equals(shareStatus)) return Component.empty().append(c).append(" — ").append(t("fp.share." + m));
        return c;
    }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent ev) {
        // Ctrl (+Shift) with Tab cycles the tabs forward (backward);
        // checked before super so focused widgets don't swallow it.
        if (ev.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_TAB && ev.hasControlDown()) {
            // Shift steps by TABS.length - 1, which is one step back modulo the tab count: from
            // tab 0 it lands on tab 7.
            switchTabByKey((tab + (ev.hasShiftDown() ? TABS.length - 1 : 1)) % TABS.length);
            return true;
        }
        return super.keyPressed(ev);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The wheel scrolls the list only over the card's list band and only when there is
        // overflow; otherwise the event goes to super.
        if (mx >= cardX && mx < cardX + cardW && my >= listTop && my < listBottom && maxScroll() > 0) {
            // Each wheel notch moves the target 24 px, with upward scrolling (positive sy) moving
            // toward the top: a target of 100 with sy 1 becomes 76.
            scrollTarget = Math.max(0, Math.min(maxScroll(), scrollTarget - sy * 24));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    /** Layout cursor for the scrolling column: sections, sliders, toggles. */
    private final class Row {
        /**
         * x and w are fixed for the column; y advances as rows and headers are added and ends as
         * the content bottom.
         */
        final int x, w;
        int y;

        Row(int x, int y, int w) {
            this.x = x;
            this.y = y;
            this.w = w;
        }

        /** Widget width, leaving room for the reset button. */
        int rowW() {
            // Leaves a square of rowH on the right for the reset button plus a 2 px gap.
            return w - rowH - 2;
        }

        /** Section header; only its position is recorded here, it is drawn while rendering. */
        void header(String key) {
            // The header sitting at the very top of the list gets no gap above it.
            if (y > listTop) {
                y += 4; // a gap above every section header after the first
            }
            headers.add(new Header(t(key), y));
            // 13 px of vertical space is reserved for the header text.
            y += 13;
        }

        /** Adds a row widget with its tooltip and, when {@code reset} is given, a reset button. */
        void add(net.minecraft.client.gui.components.AbstractWidget wd, String desc, Component def, Runnable reset, java.util.function.Supplier<Boolean> isDefault) {
            Component tip = desc == null ? null : t(desc);
            // When a default is known, the tooltip gains a blank line and the default value in
            // gray.
            if (tip != null && def != null) tip = Component.empty().append(tip).append("\n\n").append(Component.translatable("fp.default", def).withStyle(net.minecraft.ChatFormatting.GRAY));
            if (tip != null) wd.setTooltip(net.minecraft.client.gui.components.Tooltip.create(tip));
            addList(wd);
            net.minecraft.client.gui.components.AbstractWidget rb = null;
            if (reset != null) {
                // The reset button is a square rowH wide, aligned to the right edge of the column
                // at the same y as its row.
                rb = new FpWidgets.FpResetButton(x + w - rowH, y, rowH, () -> {
                    reset.run();
                    // Rebuilding refreshes the widget, whose displayed value was captured when it
                    // was built.
                    rebuildWidgets();
                });
                rb.setTooltip(net.minecraft.client.gui.components.Tooltip.create(t("fp.resetOne")));
                addList(rb);
            }
            // The current y is stored as the row's unscrolled baseY for applyScroll.
            entries.add(new Entry(wd, y, tip, rb, isDefault));
            // Rows advance by their height plus a 2 px gap.
            y += rowH + 2;
        }

        void slider(String key, double min, double max, double step, java.util.function.Supplier<Double> get, java.util.function.Consumer<Double> set, java.util.function.DoubleFunction<String> fmt, String desc, double def) {
            // The slider gets the current value once at construction, which is why external
            // changes need a rebuild.
            add(new FpWidgets.FpSlider(x, y, rowW(), rowH, t(key), min, max, step, get.get(), set, fmt), desc,
                Component.literal(fmt.apply(def)), () -> set.accept(def), () -> Math.abs(get.get() - def) < step / 2);
        }

        void toggle(String key, java.util.function.Supplier<Boolean> get, java.util.function.Consumer<Boolean> set, String desc, boolean def) {
            // Clicking reads the current value and writes its negation, so the label flips on the
            // next read.
            add(new FpWidgets.FpButton(x, y, rowW(), rowH, () -> onOff(key, get.get()), () -> set.accept(!get.get())), desc,
                t(def ? "fp.on" : "fp.off"), () -> set.accept(def), () -> get.get() == def);
        }

        void button(java.util.function.Supplier<Component> label, Runnable action, String desc) {
            add(new FpWidgets.FpButton(x, y, rowW(), rowH, label, action), desc, null, null, null);
        }

        /** Cycles the night theme through off and every selectable theme. */
        void nightTheme() {
            FloatingPanels fp = FloatingPanels.INSTANCE;
            add(new FpWidgets.FpButton(x, y, rowW(), rowH,
                () -> {
                    Theme n = fp.nightThemeOrNull();
                    return Component.empty().append(t("fp.opt.nightTheme")).append(": ")
                        .append(n == null ? t("fp.nightTheme.off") : Component.literal(n.displayName()));
                }, () -> {
                    Theme[] ts = Theme.selectable();
                    Theme n = fp.nightThemeOrNull();
                    // Finds the current night theme's position, or -1 when none is set; a theme
                    // not in the selectable list also gives -1.
                    int i = n == null ? -1 : java.util.Arrays.asList(ts).indexOf(n);
                    // Steps to the next selectable theme; after the last one it writes an empty
                    // string, so with 5 themes index 4 moves back to the off step.
                    Settings.NIGHT_THEME.set(fp, i + 1 >= ts.length ? "" : ts[i + 1].name());
                }), "fp.desc.nightTheme", t("fp.nightTheme.off"),
                () -> Settings.NIGHT_THEME.reset(fp), () -> Settings.NIGHT_THEME.isDefault(fp));
        }

        void smoothing() {
            FloatingPanels fp = FloatingPanels.INSTANCE;
            // Cycles through 0, 1 and 2; the label key is built from the number, and 1 is shown as
            // the default.
            add(new FpWidgets.FpButton(x, y, rowW(), rowH, () -> Component.empty().append(t("fp.opt.smoothing")).append(": ").append(t("fp.smoothing." + fp.smoothing)), () -> fp.smoothing = (fp.smoothing + 1) % 3), "fp.desc.smoothing",
                t("fp.smoothing.1"), () -> Settings.SMOOTHING.reset(fp), () -> Settings.SMOOTHING.isDefault(fp));
        }

        void spStyle() {
            FloatingPanels fp = FloatingPanels.INSTANCE;
            // Cycles the spatial style through 0, 1 and 2, with 0 shown as the default.
            add(new FpWidgets.FpButton(x, y, rowW(), rowH, () -> Component.empty().append(t("fp.opt.spStyle")).append(": ").append(t("fp.spStyle." + fp.spStyle)), () -> fp.spStyle = (fp.spStyle + 1) % 3), "fp.desc.spStyle",
                t("fp.spStyle.0"), () -> Settings.SP_STYLE.reset(fp), () -> Settings.SP_STYLE.isDefault(fp));
        }

        /** Cycles the rule for one kind of screen. */
        void screenRule(ScreenRules.Kind k) {
            FloatingPanels fp = FloatingPanels.INSTANCE;
            // Each screen kind has its own setting; the button cycles it through Rule.next().
            Settings.E<ScreenRules.Rule> st = ScreenRules.setting(k);
            add(new FpWidgets.FpButton(x, y, rowW(), rowH,
                    () -> {
                        ScreenRules.Rule r = st.get(fp);
                        return Component.empty().append(t(k.key())).append(": ").append(t(r.key()));
                    },
                    () -> st.set(fp, st.get(fp).next())), "fp.desc.screenRule",
                t(ScreenRules.Rule.DEFAULT.key()), () -> st.reset(fp), () -> st.isDefault(fp));
        }

        /** One button per mode in a single row; the description is the hover tooltip. */
        void modes() {
            FloatingPanels fp = FloatingPanels.INSTANCE;
            FloatingPanels.Mode[] ms = FloatingPanels.Mode.values();
            // Width per mode after 2 px gaps, e.g. rowW 203 and 4 modes gives 49, and the last
            // button takes the rest (50) so the row fills exactly.
            int sw = (rowW() - 2 * (ms.length - 1)) / ms.length;
            for (int i = 0; i < ms.length; i++) {
                FloatingPanels.Mode m = ms[i];
                FpWidgets.FpButton b = new FpWidgets.FpButton(x + i * (sw + 2), y, i == ms.length - 1 ? rowW() - i * (sw + 2) : sw, rowH,
                    // short labels keep all modes readable on one row
                    () -> t("fp.mode.short." + m.name().toLowerCase()), () -> {
                        fp.setMode(m);
                        // Rebuilding moves the selected highlight to the new mode.
                        rebuildWidgets(); // refresh the selected state
                    });
                b.selected = fp.mode == m;
                b.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                    Component.empty()
                        .append(Component.literal(m.displayName()).withStyle(net.minecraft.ChatFormatting.BOLD))
                        .append("\n").append(t("fp.desc.mode." + m.name().toLowerCase()))));
                addList(b);
                // Recorded as an Entry without reset so it scrolls and hides with the list.
                entries.add(new Entry(b, y, null, null, null));
            }
            y += rowH + 2;
        }

        /** Shows or hides one theme's swatch in {@link #themes}. */
        void themeShown(Theme th) {
            FloatingPanels fp = FloatingPanels.INSTANCE;
            add(new FpWidgets.FpButton(x, y, rowW(), rowH,
                    () -> Component.empty().append(Component.literal(th.displayName()))
                        .append(": ").append(t(fp.hiddenThemeSet().contains(th) ? "fp.themeHidden" : "fp.themeShown")),
                    () -> {
                        // Toggles the theme's hidden flag, then rebuilds so the swatch row above
                        // drops or regains it.
                        fp.setThemeHidden(th, !fp.hiddenThemeSet().contains(th));
                        rebuildWidgets();
                    }), "fp.desc.themeShown", t("fp.themeShown"),
                () -> fp.setThemeHidden(th, false), () -> !fp.hiddenThemeSet().contains(th));
        }

        /** One swatch per selectable theme that is not hidden. */
        void themes() {
            FloatingPanels fp = FloatingPanels.INSTANCE;
            java.util.EnumSet<Theme> hidden = fp.hiddenThemeSet();
            // Only themes not hidden get a swatch.
            Theme[] ts = java.util.Arrays.stream(Theme.selectable()).filter(t -> !hidden.contains(t)).toArray(Theme[]::new);
            // Swatch width after 2 px gaps, e.g. rowW 203 and 6 themes gives 32.
            int gap = 2, sw = (rowW() - gap * (ts.length - 1)) / ts.length;
            for (int i = 0; i < ts.length; i++) {
                Theme th = ts[i];
                // Swatches are inset 1 px and made 1 px narrower, and their Entry keeps the same 1
                // px offset.
                FpWidgets.FpSwatch b = new FpWidgets.FpSwatch(x + 1 + i * (sw + gap), y + 1, sw - 1, rowH, th, () -> {
                    fp.setTheme(th);
                    rebuildWidgets();
                });
                addList(b);
                entries.add(new Entry(b, y + 1, null, null, null));
            }
            // The swatch row takes 3 px more than a normal row.
            y += rowH + 5;
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Live preview of the target behind the card.
        if (target != null) {
            // Without a container the preview gets a pointer position far off screen.
            int mx = -1000, my = -1000;
            if (target instanceof AbstractContainerScreen<?> cs) {
                dev.mivanor.floatingpanels.mixin.AbstractContainerScreenAccessor acc =
                    (dev.mivanor.floatingpanels.mixin.AbstractContainerScreenAccessor) cs;
                // For a container, the pointer passed to the preview is a fixed offset from the
                // container's left and top positions.
                mx = acc.fp$leftPos() + 51;
                my = acc.fp$topPos() - 40;
            }
            FloatingPanels.INSTANCE.extractPreview(target, mx, my, a);
        } else {
            super.extractBackground(g, mouseX, mouseY, a); // nothing to preview — keep the vanilla background
        }
        int x0 = cardX, y0 = cardY, x1 = cardX + cardW, y1 = cardY + cardH;
        boolean world = minecraft.level != null;
        // A 1 px translucent border first, then the dark card fill on top.
        g.fill(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0x60000000);
        g.fill(x0, y0, x1, y1, 0xb0101010);
        // Vanilla menu chrome: its own list background between the separators, its own separator blits.
        net.minecraft.resources.Identifier listBg = net.minecraft.resources.Identifier.withDefaultNamespace(
            world ? "textures/gui/inworld_menu_list_background.png" : "textures/gui/menu_list_background.png");
        // The vanilla list texture is tiled only between the header and footer separators.
        Screen.extractMenuBackgroundTexture(g, listBg, x0, headerSep, 0f, 0f, cardW, footerSep - headerSep);
        g.fill(x0, headerSep, x1, footerSep, 0x40000000); // light dim over the list background
        // Separators are 2 px high, tiled across the card width from a 32×2 texture.
        g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
            world ? Screen.INWORLD_HEADER_SEPARATOR : Screen.HEADER_SEPARATOR, x0, headerSep, 0f, 0f, cardW, 2, 32, 2);
        g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
            world ? Screen.INWORLD_FOOTER_SEPARATOR : Screen.FOOTER_SEPARATOR, x0, footerSep, 0f, 0f, cardW, 2, 32, 2);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // The version is drawn only when it fits beside the centred title.
        String ver = FloatingPanelsClient.version();
        int tw = font.width(title), vw = font.width(ver);
        // The version is drawn only if the title plus the version width and 8 px on both sides
        // fits: title 100 and version 40 fit in a 250 px card (196 ≤ 250).
        boolean verFits = tw + 2 * (vw + 8) <= cardW;
        g.centeredText(font, title, cardX + cardW / 2, cardY + 6, 0xffffffff);
        if (verFits) g.text(font, ver, cardX + cardW - 5 - vw, cardY + 6, 0xff808080, false);
        long now = System.nanoTime();
        // Frame time in seconds, capped at 0.1 so a stall cannot jump the animation.
        float dt = lastNanos == 0 ? 0 : Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        // Covers 1 - e^(-18·dt) of the remaining distance; at 60 fps that is about 26% per frame.
        scroll += (scrollTarget - scroll) * (1 - Math.exp(-dt * 18f)); // exponential glide
        // Snaps once within a quarter pixel so the glide ends exactly on target.
        if (Math.abs(scrollTarget - scroll) < 0.25) scroll = scrollTarget;
        // Open-fade: the scrolled column fades in while sliding 10 px up into place.
        float k = Math.min(1f, (now - tabNanos) / 1e9f / 0.22f);
        // Cubic ease-out: at k 0.5 ease is 0.875, leaving an offset of 1.25 px.
        float ease = 1f - (1f - k) * (1f - k) * (1f - k);
        listOffset = (1f - ease) * 10f;
        // Rows are repositioned every frame because scroll and listOffset change each frame.
        applyScroll();
        for (net.minecraft.client.gui.components.AbstractWidget w : listWidgets) w.setAlpha(ease);
        // super draws only renderables, i.e. the tab and footer buttons; list widgets were
        // registered with addWidget and are drawn below.
        super.extractRenderState(g, mouseX, mouseY, a);

        // Scrolled content and scrollbar clipped to the list viewport.
        g.enableScissor(cardX, listTop - 2, cardX + cardW, listBottom + 2);
        for (net.minecraft.client.gui.components.AbstractWidget w : listWidgets) w.extractRenderState(g, mouseX, mouseY, a);
        int max = maxScroll();
        if (max > 0) {
            int trackH = listBottom - listTop;
            int x = cardX + cardW - 6 - 5;
            // Knob height scales with the visible share, at least 16 px: track 380 and max 200
            // give 248, and half-way scroll puts it 66 px down.
            int knobH = Math.max(16, trackH * trackH / (trackH + max));
            int ky = listTop + (int) ((trackH - knobH) * (scroll / max));
            FpWidgets.scrollbar(g, x, listTop, listBottom, ky, knobH);
        }
        // Section headers, faded in with the list.
        int cx = cardX + 8 + (cardW - 16 - 9) / 2;
        for (Header h : headers) {
            int y = h.baseY() - (int) Math.round(scroll) + Math.round(listOffset);
            // Headers wholly outside the viewport are skipped.
            if (y + 11 < listTop || y > listBottom) continue;
            Component c = h.text().copy().withStyle(net.minecraft.ChatFormatting.YELLOW);
            // Header alpha follows the same ease as the list widgets.
            g.centeredText(font, c, cx, y + 2, ((int) (ease * 255) << 24) | 0xFFFFFF);
        }
        g.disableScissor();

        if (target != null) {
            // The key hint lives in the preview column, left of the card.
            String hint = t("fp.settings.keys").getString();
            // The space left of the card, less margins, that the hint must fit in.
            int room = cardX - 16;
            List<String> lines = new ArrayList<>();
            if (font.width(hint) <= room) {
                lines.add(hint);
            } else { // too wide for the strip: wrap at the ' · ' separators
                StringBuilder cur = new StringBuilder();
                for (String part : hint.split(" · ")) {
                    // Greedy wrapping: parts join a line until the next would be too wide, then
                    // start a new one; a single part wider than room still gets a line of its own.
                    String next = cur.length() == 0 ? part : cur + " · " + part;
                    if (cur.length() > 0 && font.width(next) > room) {
                        lines.add(cur.toString());
                        cur = new StringBuilder(part);
                    } else {
                        cur = new StringBuilder(next);
                    }
                }
                if (cur.length() > 0) lines.add(cur.toString());
            }
            // The last line always ends at height - 14; three lines start 20 px higher.
            int hy = height - 14 - 10 * (lines.size() - 1); // bottom-anchored block, growing upward
            for (String l : lines) {
                g.text(font, l, 8, hy, 0xffffffff, true);
                hy += 10;
            }
        } else {
            // No preview: a centred hint at the bottom instead.
            Component hint = t("fp.settings.noPreview");
            // Centred horizontally, 10 px above the bottom edge.
            g.text(font, hint, (width - font.width(hint)) / 2, height - 6 - 4, 0xffb0b0b0, true);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen rather than pausing it.
        return false;
    }

    @Override
    public void onClose() {
        // Saves before returning to the parent, which gets back control and the screen.
        Config.save(); // persist immediately
        Compat.setScreen(minecraft, parent);
    }
}
