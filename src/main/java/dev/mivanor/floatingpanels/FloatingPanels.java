package dev.mivanor.floatingpanels;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.renderpearl.api.GpuFormat;

import dev.mivanor.floatingpanels.compat.Compat;
import dev.mivanor.floatingpanels.compat.VertexStage;
import dev.mivanor.floatingpanels.util.Ease;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.DispenserScreen;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CopperChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Panels, render pipeline, and the HUD layer. */
public final class FloatingPanels {
    private boolean preview;
    private boolean hudFailed;
    private boolean disabledForSession;
    private final Matrix4f[] mPool = new Matrix4f[256];
    private final float[] cardRect;
    final float[] gridX;
    final float[] gridY;
    final float[] frameX;
    final float[] frameY;
    final float[] octP;
    final float[] octQ;
    private final List<VertexStage.Draw> drawList;
    private final IntList kindList;
    private final List<float[]> pillList;
    private final List<Panel> orderList;
    private VertexStage.Info[] infoArr;
    private final Matrix4f resolveM;
    private int resolveIdx;
    private int dimIdx;
    private final Vector4f lightVec;

    public static final FloatingPanels INSTANCE = new FloatingPanels();

    public boolean inLabels;
    public boolean hideInventoryLabel;
    public boolean hideTitle;
    public int titleShiftY;
    public int titleShiftX;

    public enum Role {
        CONTAINER(4.0f, 10.0f, 0.0f, 0.0f, 0.0f, 16.0f),
        RESULT(0.0f, -12.0f, 0.0f, 0.0f, 0.0f, 24.0f),
        INVENTORY(-8.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10.0f),
        HOTBAR(-14.0f, 0.0f, 0.0f, 0.0f, 0.0f, 14.0f),
        EQUIPMENT(4.0f, 12.0f, 0.0f, 0.0f, 0.0f, 14.0f),
        BOOK(0.0f, 10.0f, 0.0f, 0.0f, 0.0f, 8.0f),
        DECOR(2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 8.0f),
        LABEL(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);

        /** Per-role rotation and offset values. */
        final float rx, ry, rz, ox, oy, oz;

        Role(float rx, float ry, float rz, float ox, float oy, float oz) {
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
        }
    }

    /** Cached {@link Role#values()}. */
    private static final Role[] ROLES = Role.values();

    public Mode mode;

    public static final class Panel {
        final Role role;
        float x, y, w, h;
        float lift, alpha = 1.0f, glow;
        boolean anchored;
        float[] grid;
        float[] result;
        float dy, dx;
        float sortZ;
        float born = -1f;
        float[] body;
        Panel owner;
        float lx, ly;
        float calm;
        // X of the hotbar selection; <0 = unset.
        float selX = -1f;
        // Hotbar morph progress; 0 = plain bar.
        float morph;
        final org.joml.Matrix4f closeFrom = new org.joml.Matrix4f();
        float closeAlpha = 1f;
        final java.util.List<float[]> cells = new java.util.ArrayList<>();
        final Matrix4f model = new Matrix4f();
        final Matrix4f inv = new Matrix4f();

        Panel(Role role) {
            this.role = role;
        }

        boolean contains(double gx, double gy) {
            // Half-open bounds: the right and bottom edges are excluded, so adjacent panels never
            // both claim a point.
            return gx >= x && gx < x + w && gy >= y && gy < y + h;
        }
    }

    public enum Mode {
        FLOAT,
        SPATIAL,
        HYBRID;

        public Mode next() {
            Mode[] v = values();
            // Wraps from the last mode back to the first.
            return v[(ordinal() + 1) % v.length];
        }

        public String key() {
            return "fp.mode." + name().toLowerCase(Locale.ROOT);
        }

        public String displayName() {
            return Component.translatable(key()).getString();
        }

        public static Mode byName(String s) {
            for (Mode m : values()) {
                if (m.name().equalsIgnoreCase(s)) return m;
            }
            // Unknown or null names fall back to FLOAT.
            return FLOAT;
        }
    }

    public String hiddenThemes = "";
    public ScreenRules.Rule ruleInventory, ruleCreative, ruleStorage, ruleCrafting, ruleFurnace, ruleOther;
    private Mode screenMode;
    public boolean enabled;

    public EnumSet<Theme> hiddenThemeSet() {
        return Theme.parseSet(hiddenThemes);
    }

    /**
     * Hide/un-hide a theme from the selector; the live theme is rotated away
     * if hidden; refuses to hide the last selectable one. Returns false if it
     * would have hidden everything.
     */
    public boolean setThemeHidden(Theme t, boolean hide) {
        EnumSet<Theme> set = hiddenThemeSet();
        if (hide) {
            set.add(t);
            // Returns before hiddenThemes is written, so a refused hide leaves the stored set
            // unchanged.
            if (set.size() >= Theme.selectable().length) return false;
        } else set.remove(t);
        hiddenThemes = Theme.formatSet(set);
        // Rotates after the new set is stored, so next() skips every hidden theme including t.
        if (hide && theme == t) setTheme(theme.next(set));
        return true;
    }

    public float distance = 1.0f;
    public float baseScale, baseTilt, parallax, tiltAmount;
    /**
     * 0 = world-fixed, 1 = always face the camera.
     */
    public float faceCamera;
    public float spread;
    public boolean floatingHotbar, hotbarTransition;
    public Theme theme;
    public boolean customHotbar, vanillaHotbar;
    public float panelOpacity, uiOpacity, dimStrength, shadowStrength, glowStrength, hoverLift, bobStrength, animSpeed;
    public boolean openAnimation, slotHighlight;
    public int smoothing = 1;
    public boolean sheenSweep, widgetCards, hideHudBars;
    public boolean flipV = true;
    public boolean anchorToBlock;
    public float anchorWidth, spatialTurn;
    /**
     * Spatial look.
     */
    public int spStyle;
    public static final int SP_CLASSIC = 0, SP_VANILLA = 1, SP_CLASSIC_DARK = 2;
    public float hybridTint, hybridGlow = 0.60f, hybridDim = 0.55f;
    /**
     * Tint per container kind.
     */
    public boolean tintShulker = true, tintEnder = true, tintCopper = true;
    public String nightTheme = "";
    public boolean autoPerf = true;
    public boolean tether;
    public boolean backdrop;
    public boolean decorations;
    public boolean themeFx;
    public boolean thirdPerson;
    public float spPlayerX;
    public float spMenuX;
    public float spYawTilt;
    public float spPitchTilt;
    public float spCamDist, spCamHeight, spCamPitch;
    public float spScale;
    public float spTransition;
    public float spWorldLight;
    public float spParallax;
    private final SpatialCamera spatialCamera = new SpatialCamera(this);
    private final SpriteStyler sprites = new SpriteStyler(this);
    private final CardStyles cardStyles = new CardStyles(this);
    private final HotbarRenderer hotbar = new HotbarRenderer(this);
    private final ScreenDecor screenDecor = new ScreenDecor(this);

    final Minecraft mc = Minecraft.getInstance();
    private Screen screen;
    long openNanos;
    private boolean frameActive;
    private GuiRenderState isoState;
    private GuiRenderer isoRenderer;
    private TextureTarget target;
    private GuiRenderState overlayState;
    private GuiRenderer overlayRenderer;
    private TextureTarget overlayTarget;
    private TextureTarget ssTarget, ssHalf;
    private Compat.ProjBuffer resolveProjection;
    private static final Vector4f CLEAR0 = new Vector4f(0f, 0f, 0f, 0f);
    private VertexStage buffer;
    private Compat.ProjBuffer projectionBuffer;

    // Creates the target when null; otherwise resizes it only when its size differs from w×h.
    private TextureTarget sizedColor(TextureTarget surf, String label, int w, int h) {
        if (surf == null) return new TextureTarget(label, w, h, GpuFormat.RGBA8_UNORM, null);
        if (surf.width != w || surf.height != h) surf.resize(w, h);
        return surf;
    }

    final java.util.List<Panel> panels = new java.util.ArrayList<>();
    private final java.util.List<float[]> basePieces = new java.util.ArrayList<>();
    private final java.util.List<float[]> freeLabels = new java.util.ArrayList<>();
    private final java.util.List<float[]> widgetRects = new java.util.ArrayList<>();
    private final Matrix4f base = new Matrix4f(), baseInv = new Matrix4f();
    private final Matrix4f group = new Matrix4f();
    private final Matrix4f proj = new Matrix4f();
    float baseAlpha = 1f;

    private float tanY = (float) Math.tan(Math.toRadians(35.0));
    private float aspect = 16f / 9f;
    int guiW = 1, guiH = 1;

    private float parX, parY;
    private long lastNanos;
    Panel hovered;
    int hoveredSlotIndex = -1;
    float openT;
    float slotGlow;
    private int lastGlowSlot = -1;
    private Vec3 anchor;
    int blockTint = 10246716;
    private boolean backdropOn;
    private BlockPos pendingBlock;
    Vector3f anchorView;
    Screen layoutScreen;
    float spotX;
    float spotY;
    float spotA;
    int originX;
    int originY;
    private long pendingBlockNanos;
    // How long a block click stays eligible as the anchor of the next opened screen.
    private static final long BLOCK_CLICK_WINDOW_NS = 1500000000L;

    public void noteBlock(BlockPos pos) {
        pendingBlock = pos;
        pendingBlockNanos = System.nanoTime();
    }

    private boolean opensMenu(BlockPos pos) {
        if (mc.level == null) {
            return false;
        }
        BlockState state = mc.level.getBlockState(pos);
        // Ender chests are checked by block type in addition to the block-entity test. A
        // RuntimeException from the state lookup counts as no menu.
        if (mc.level.getBlockEntity(pos) instanceof MenuProvider) {
            return true;
        }
        if (state.getBlock() instanceof EnderChestBlock) {
            return true;
        }
        try {
            return state.getMenuProvider(mc.level, pos) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static boolean isStorage(Screen s) {
        return s instanceof ContainerScreen || s instanceof ShulkerBoxScreen
                || s instanceof HopperScreen || s instanceof DispenserScreen;
    }

    int shulkerTint = -1;
    private boolean closing;
    private boolean hud;
    private float hudAway, closeProgress;
    private long awayLast, closeNanos, closeLast;
    private float animClock, closeClock;
    private int closeFrames;
    private float spatialMix;
    private static final float MAX_STEP = 1f / 30f;
    private static final float CLOSE_TIME = 0.5f;

    // Resolves the world anchor for a screen opened from a recently clicked block,
    // picking up the block's tint on the way.
    private Vec3 findAnchor(Screen s) {
        // Reset on every call, so a tint from the previous screen never carries over.
        shulkerTint = -1;
        if (!(s instanceof InventoryScreen) && !(s instanceof CreativeModeInventoryScreen)) {
            // Outside spatial layout, only storage screens take an anchor; the pending click is
            // dropped either way.
            if (!spatialLayout() && !isStorage(s)) {
                pendingBlock = null;
                return null;
            }
            BlockPos pos = null;
            // The click counts only within the window and while the block still opens a menu. It
            // is cleared afterwards, so one click anchors at most one screen.
            if (pendingBlock != null && System.nanoTime() - pendingBlockNanos < BLOCK_CLICK_WINDOW_NS && opensMenu(pendingBlock)) {
                pos = pendingBlock;
            }
            pendingBlock = null;
            if (pos != null && mc.level != null) {
                BlockState state = mc.level.getBlockState(pos);
                int c = state.getMapColor(mc.level, pos).col;
                // A map colour of 0 falls back to the default tint.
                blockTint = c == 0 ? 10246716 : c;
                if (tintEnder && state.is(Blocks.ENDER_CHEST)) {
                    blockTint = 2760004;
                    shulkerTint = 9075374;
                }
                if (tintCopper && state.getBlock() instanceof CopperChestBlock cc) {
                    int i = switch (cc.getState()) {
                        case UNAFFECTED -> 14254159;
                        case EXPOSED -> 12028268;
                        case WEATHERED -> 7315844;
                        case OXIDIZED -> 5613715;
                    };
                    blockTint = i;
                    shulkerTint = i;
                }
                // Checked last, so a shulker box's own colour wins. An undyed box has a null
                // colour, and the mask strips the alpha byte.
                if (tintShulker && state.getBlock() instanceof ShulkerBoxBlock sb) {
                    DyeColor dye = sb.getColor();
                    shulkerTint = dye == null ? 9333390 : dye.getTextureDiffuseColor() & 0xffffff;
                    blockTint = shulkerTint;
                }
            }
            // Spatial layout keeps the tints but never uses a block anchor.
            if (spatialLayout()) {
                return null;
            }
            // The anchor sits 0.62 above the block centre.
            return pos == null ? null : Vec3.atCenterOf(pos).add(0.0, 0.62, 0.0);
        }
        // Inventory screens never anchor, and they drop the pending click.
        pendingBlock = null;
        blockTint = 10246716;
        return null;
    }

    private FloatingPanels() {
        // Pre-filled so pooled matrices are never null.
        for (int i = 0; i < mPool.length; i++) {
            mPool[i] = new Matrix4f();
        }
        cardRect = new float[4];
        gridX = new float[6];
        gridY = new float[6];
        frameX = new float[4];
        frameY = new float[4];
        octP = new float[64];
        octQ = new float[64];
        drawList = new ArrayList<>();
        kindList = new IntArrayList();
        pillList = new ArrayList<>();
        orderList = new ArrayList<>();
        infoArr = new VertexStage.Info[16];
        resolveM = new Matrix4f();
        resolveIdx = -1;
        dimIdx = -1;
        lightVec = new Vector4f();
        Settings.resetAll(this);
    }

    public boolean isActive() {
        // && binds tighter than ||, so a closing animation keeps this true on its own. preview
        // allows a screen that is not the current one.
        return frameActive && screen != null && (Compat.screen(mc) == screen || preview) || closing;
    }

    public boolean hidesVanillaHotbar() {
        return isActive() || hud;
    }

    public float hudAway() {
        return Ease.easeInOutCubic(hudAway);
    }

    private final List<Panel> hudPanels = new ArrayList<>();
    private final Panel hudBar = new Panel(Role.HOTBAR);
    private final Panel hudOff = new Panel(Role.EQUIPMENT);
    private float hudSel = -1.0f;
    private long hudNanos;
    private long hudLast;

    private boolean shouldHud(Screen cur) {
        // The HUD layer stays off in spectator mode, with the HUD hidden, on the settings screen,
        // or once it has failed or been disabled for the session.
        return floatingHotbar && enabled && !hudFailed && !disabledForSession && mc.player != null && mc.level != null
                && !Compat.hudHidden(mc) && mc.gameMode != null && mc.gameMode.getPlayerMode() != GameType.SPECTATOR
                && !(cur instanceof SettingsScreen);
    }

    private void updateCamera() {
        Compat.Cam cam = Compat.cam(mc);
        // A zero m11 would make tanY infinite. For a perspective matrix m11 is 1/tan(fovY/2), and
        // m11/m00 is the aspect ratio. Until the camera is ready, the previous values are kept.
        if (cam != null && cam.initialized && cam.projectionMatrix.m11() != 0.0f) {
            proj.set(cam.projectionMatrix);
            tanY = 1.0f / proj.m11();
            aspect = proj.m11() / proj.m00();
        }
        // Floors of 1 keep later divisions by guiW and guiH finite.
        guiW = Math.max(1, mc.getWindow().getGuiScaledWidth());
        guiH = Math.max(1, mc.getWindow().getGuiScaledHeight());
        float sc = (float) Math.max(1.0, mc.getWindow().getGuiScale());
        pxPerGui = sc * Math.max(0.5f, baseScale) * 1.3f;
        // Clamped to 0.3–1.2. For example, GUI scale 2 with baseScale 1 gives 1.25/2 = 0.625.
        aaW = Math.max(0.3f, Math.min(1.2f, 1.25f / (sc * Math.max(0.5f, baseScale))));
    }

    private float pxPerGui = 3.0f;
    private float aaW = 0.4f;
    private float pivX, pivY;
    private static final float HOTBAR_OPEN = 0.6f;
    private static final float HOTBAR_DELAY = 0.07f;

    // Pose of a HUD panel at the bottom of the view, optionally bobbing and tilted toward the camera.
    private Matrix4f hudPose(Panel p, boolean floatStyle, float time, Matrix4f dest) {
        // World units per GUI pixel at the panel's depth, because the view height there is
        // 2·distance·tanY. With distance 1, a 35° half-angle and guiH 270, that gives about
        // 0.0052.
        float unit = 2.0f * distance * tanY / guiH;
        boolean wells = canMorph(p);
        // A plain bar is rescaled so its width spans 182 GUI units. Floating and well-style bars
        // keep scale 1, and the floor of 1 guards against a zero width.
        float k = !floatStyle && !wells ? 182.0f / Math.max(1.0f, p.w) : 1.0f;
        float pcx;
        float pcy;
        if (wells) {
            barPivot(p);
            pcx = pivX;
            pcy = pivY;
        } else {
            pcx = p.x + p.w / 2.0f - guiW / 2.0f;
            pcy = guiH / 2.0f - (p.y + p.h / 2.0f);
        }
        // Target height of the bar centre above the GUI centre: 13 px above the bottom, or 11 for
        // well-style bars, plus a 1.5 lift when floating.
        float hcy = guiH / 2.0f - (floatStyle ? guiH - 13.0f : wells ? guiH - 11.0f : guiH - 13.0f)
                + (floatStyle ? 1.5f : 0.0f);
        float hcx = p.role == Role.EQUIPMENT ? -(90.0f + p.w / 2.0f) : 0.0f;
        float bob = floatStyle ? (float) Math.sin(time * 1.6) * 0.8f * bobStrength : 0.0f;
        dest.identity().translate(0.0f, 0.0f, -distance).scale(unit).translate(hcx, hcy + bob, 0.0f);
        if (floatStyle) {
            // Angle from the view axis up to the bar, scaled by faceCamera: 0 leaves it unturned,
            // 1 turns it fully to the camera. The extra tilt never drops below 3°.
            float face = (float) Math.atan2(hcy * unit, distance) * faceCamera;
            dest.rotateX(face - (float) Math.toRadians(10.0f * Math.max(0.3f, tiltAmount * 4.0f)));
        }
        // Moving the pivot to the origin last makes the tilt, bob and scale act about the bar's
        // centre.
        return dest.scale(k).translate(-pcx, -pcy, 0.0f);
    }

    private static boolean canMorph(Panel p) {
        // Nine or ten cells only, within the twelve slots of morphX.
        return p.role == Role.HOTBAR && p.cells.size() >= 9 && p.cells.size() <= 10;
    }

    // Centre of the nine-slot bar relative to the GUI centre, into pivX/pivY.
    private void barPivot(Panel p) {
        // Only reached through canMorph, so the cells are never empty. 81 and 9 are half of a
        // nine-cell, 18-px-step bar (162 wide) and half of one cell's height.
        float x0 = Float.MAX_VALUE;
        float y0 = Float.MAX_VALUE;
        for (float[] c : p.cells) {
            x0 = Math.min(x0, c[0]);
            y0 = Math.min(y0, c[1]);
        }
        pivX = x0 + 81.0f - guiW / 2.0f;
        pivY = guiH / 2.0f - (y0 + 9.0f);
    }

    private final Quaternionf qa = new Quaternionf();
    private final Quaternionf qb = new Quaternionf();
    private final Vector3f va = new Vector3f();
    private final Vector3f vb = new Vector3f();
    private final Vector3f vs = new Vector3f();
    private final Matrix3f rot3 = new Matrix3f();

    // Interpolates two poses about (px, py): position, rotation and scale, raised along an arc mid-way.
    private void blendPose(Matrix4f a, Matrix4f b, float t, float px, float py, float arc, Matrix4f dest) {
        // Assumes uniform scale, since only the x component is read. Dividing it out of the upper
        // 3×3 leaves a pure rotation for setFromNormalized; the 1e-9 floor avoids a division by
        // zero.
        a.transformPosition(va.set(px, py, 0.0f));
        b.transformPosition(vb.set(px, py, 0.0f));
        float sa = a.getScale(vs).x;
        float sb = b.getScale(vs).x;
        qa.setFromNormalized(rot3.set(a).scale(1.0f / Math.max(1e-09f, sa)));
        qb.setFromNormalized(rot3.set(b).scale(1.0f / Math.max(1e-09f, sb)));
        float sc = sa + (sb - sa) * t;
        va.lerp(vb, t);
        qa.slerp(qb, t);
        // The arc is zero at t = 0 and t = 1, so the endpoints match a and b exactly. With arc 1
        // and t 0.5, the position is pulled 6% toward the origin, raised by 6·sc and scaled up by
        // 3.5%.
        float up = (float) Math.sin(Math.PI * t) * arc;
        va.mul(1.0f - 0.06f * up);
        va.y += sc * 6.0f * up;
        dest.translation(va).rotate(qa).scale(sc * (1.0f + 0.035f * up)).translate(-px, -py, 0.0f);
    }

    private final float[] morphX = new float[12];
    private final float[] morphPX = new float[2];
    private final float[] morphBody = new float[4];
    private boolean morphHadBody;

    // Spreads the hotbar cells by the morph progress; the originals are kept for endMorph.
    private boolean beginMorph(Panel p) {
        // Spreads the bar only when the morph is past 0.001 and the panel holds nine or ten cells,
        // so the twelve-slot morphX buffer always fits. Cells step 18 apart; with pitch 20 and
        // morph 0.5 the step np is 19, nx0 is cx - 85 against the old x0 of cx - 81, and grow is
        // 4.
        if (!(p.morph <= 0.001f) && canMorph(p)) {
            float pitch = floatingHotbar ? 18.0f : 20.0f;
            float x0 = Float.MAX_VALUE;
            for (float[] c : p.cells) {
                x0 = Math.min(x0, c[0]);
            }
            float cx = x0 + 81.0f;
            float np = 18.0f + (pitch - 18.0f) * p.morph;
            float nx0 = cx - (8.0f * np + 18.0f) / 2.0f;
            for (int i = 0; i < p.cells.size(); i++) {
                float[] c = p.cells.get(i);
                morphX[i] = c[0];
                // A cell at x0 + 18·i moves to nx0 + np·i, keeping the bar centred on cx.
                c[0] = nx0 + (c[0] - x0) / 18.0f * np;
            }
            float grow = x0 - nx0;
            morphPX[0] = p.x;
            morphPX[1] = p.w;
            // The panel widens by grow on each side, so its centre does not move; the body rect is
            // widened the same way.
            p.x -= grow;
            p.w += 2.0f * grow;
            morphHadBody = p.body != null;
            if (morphHadBody) {
                System.arraycopy(p.body, 0, morphBody, 0, 4);
                p.body[0] -= grow;
                p.body[2] += 2.0f * grow;
            }
            // A negative selX means no selection, so it is left as it is.
            if (p.selX >= 0.0f) {
                p.selX = nx0 + (p.selX - x0) / 18.0f * np;
            }
            return true;
        }
        return false;
    }

    /**
     * Call this only after beginMorph returned true for the same panel; otherwise it writes back
     * values saved from an earlier panel or frame.
     */
    private void endMorph(Panel p) {
        for (int i = 0; i < p.cells.size(); i++) {
            p.cells.get(i)[0] = morphX[i];
        }
        p.x = morphPX[0];
        p.w = morphPX[1];
        if (morphHadBody) {
            System.arraycopy(morphBody, 0, p.body, 0, 4);
        }
    }
}
