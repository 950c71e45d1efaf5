package dev.mivanor.floatingpanels;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import dev.mivanor.floatingpanels.compat.Compat;
import dev.mivanor.floatingpanels.compat.VertexStage;
import dev.mivanor.floatingpanels.gui.FpWidgets;
import dev.mivanor.floatingpanels.gui.Poly;
import dev.mivanor.floatingpanels.mixin.AbstractContainerScreenAccessor;
import dev.mivanor.floatingpanels.mixin.AbstractRecipeBookScreenAccessor;
import dev.mivanor.floatingpanels.mixin.CreativeScreenAccessor;
import dev.mivanor.floatingpanels.mixin.GameRendererAccessor;
import dev.mivanor.floatingpanels.mixin.GuiGraphicsExtractorAccessor;
import dev.mivanor.floatingpanels.mixin.GuiRendererAccessor;
import dev.mivanor.floatingpanels.mixin.RecipeBookComponentAccessor;
import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.Ease;
import dev.mivanor.floatingpanels.util.GridAlign;
import dev.mivanor.floatingpanels.util.Rects;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CrafterScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.DispenserScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CopperChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix3x2fStack;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Animation and layout controller for the floating panel menu: holds the per-frame panel state
 * and builds the model matrices the panels are drawn with.
 */
public final class FloatingPanels {
    /** True while the settings screen is open and previews another screen. */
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
    /** Scratch transform for the resolve quad. */
    private final Matrix4f resolveM;
    private int resolveIdx;
    private int dimIdx;
    /** Scratch for the light tint vector. */
    private final Vector4f lightVec;

    public static final FloatingPanels INSTANCE = new FloatingPanels();

    /** True while labels are drawn; their text is matched against the title and inventory-label rects. */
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

    /**
     * The roles are cached once; all iteration here follows their declaration order, which decides
     * ties.
     */
    private static final Role[] ROLES = Role.values();

    public Mode mode;

    /**
     * One floating panel: a rectangle of the menu that is drawn with its own transform.
     */
    public static final class Panel {
        final Role role;
        /**
         * Animated screen-space rectangle (GUI px).
         */
        float x, y, w, h;
        float lift;
        /** Per-panel opacity (0..1). */
        float alpha = 1f;
        float glow;
        /** Placed at the target block instead of floating with the menu. */
        boolean anchored;
        /** the slots-only grid rect, set on a CONTAINER panel merged with its result. */
        float[] grid;
        float[] result; // merged container: the result slot rect
        /** Per-panel offsets (GUI px). */
        float dy;
        float dx;
        /** View depth of this panel; the draw sort key. */
        float sortZ;
        /** Staggered-open start time; -1 = unset. */
        float born = -1f;
        /** body rect as x,y,w,h, or null when the body is the whole panel. */
        float[] body;
        Panel owner;
        float lx, ly;
        /** 0 idle, 1 hovered. Damps the per-panel bob. */
        float calm;
        /** Selection highlight x; < 0 falls back to the hotbar's current selection. */
        float selX = -1f;
        /** Hotbar blend: 0 = free card, 1 = at its bar position. */
        float morph;
        /** Snapshot of the model matrix at the instant the close animation started. */
        final Matrix4f closeFrom = new Matrix4f();
        /** Snapshot of the alpha at the instant the close animation started. */
        float closeAlpha = 1f;
        /** Content cells {x, y, size, slot index} in panel gui space. */
        final List<float[]> cells = new ArrayList<>();
        // reusable scratch matrices, allocated once per panel
        /**
         * Panel gui space -> view space, refreshed each frame.
         * Panel-local model matrix + inverse (for the GUI hit-test).
         */
        final Matrix4f model = new Matrix4f();
        final Matrix4f inv = new Matrix4f();

        /**
         * The role is fixed for the panel's lifetime. All other fields start at their declared
         * values.
         */
        Panel(Role role) {
            this.role = role;
        }

        /**
         * Hit-test against the animated position in GUI px.
         * Left and top edges are inclusive, right and bottom exclusive; dx and dy are ignored.
         * Bounds are half-open, so a point on the right or bottom edge falls outside. Two panels
         * that touch therefore never both claim it, and a panel with zero or negative width or
         * height contains nothing.
         */
        boolean contains(double gx, double gy) {
            return gx >= x && gx < x + w && gy >= y && gy < y + h;
        }
    }

    /** The styles a screen's panels can take while open. */
    public enum Mode {
        FLOAT,
        SPATIAL,
        HYBRID;

        public Mode next() {
            Mode[] v = values();
            // Cycles in declaration order and wraps from the last mode back to FLOAT.
            return v[(ordinal() + 1) % v.length];
        }

        /**
         * This gives translation keys such as fp.mode.hybrid, lower-cased under the root locale.
         */
        public String key() {
            return "fp.mode." + name().toLowerCase(Locale.ROOT);
        }

        public String displayName() {
            return Component.translatable(key()).getString();
        }

        /**
         * Matching is case-insensitive, and an unknown or unmatched name gives FLOAT.
         */
        public static Mode byName(String s) {
            for (Mode m : values()) {
                if (m.name().equalsIgnoreCase(s)) return m;
            }
            // Unknown names fall back to FLOAT, and so does null, since equalsIgnoreCase(null) is
            // false.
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

    // ---- config ----
    public float distance = 1.0f;
    public float baseScale;
    public float baseTilt;
    public float parallax;
    public float tiltAmount;
    /**
     * 0 = world-fixed, 1 = always face the camera.
     */
    public float faceCamera;
    public float spread;
    public boolean floatingHotbar;
    public boolean hotbarTransition;
    public Theme theme;
    /** customHotbar: Restyle the hotbar sprites. */
    public boolean customHotbar, vanillaHotbar;
    /**
     * panelOpacity: Overall panel opacity.
     * uiOpacity: Opacity of the rendered UI itself.
     * dimStrength: Dim strength (multiplies the theme's dim alpha).
     */
    public float panelOpacity, uiOpacity, dimStrength, shadowStrength, glowStrength, hoverLift, bobStrength, animSpeed;
    public boolean openAnimation;
    public boolean slotHighlight = false; // light the hovered slot
    /** Supersampling level: 0 off, 1 = 2x, 2 = 4x where the target size allows. */
    public int smoothing = 1;
    public boolean sheenSweep, widgetCards, hideHudBars;
    /** Flips the V texture coordinate of textured quads. */
    public boolean flipV = true;
    public boolean anchorToBlock;
    public float anchorWidth;
    public float spatialTurn;
    /**
     * Spatial look.
     */
    public int spStyle;
    public static final int SP_CLASSIC = 0, SP_VANILLA = 1, SP_CLASSIC_DARK = 2;
    public float hybridTint;
    public float hybridGlow = 0.6f; // 0 = no per-panel aura
    public float hybridDim = 0.55f; // 1 = no dimming
    /**
     * Tint per container kind.
     */
    public boolean tintShulker = true, tintEnder = true, tintCopper = true;
    public String nightTheme = "";
    public boolean autoPerf = true;
    /** Whether the line from the anchor to its panel is drawn. */
    public boolean tether;
    public boolean backdrop = false; // Hybrid-only
    /** Theme the container sprites and decorations. */
    public boolean decorations = false; // extra ornament layers
    public boolean themeFx;
    /** Third-person camera mode. */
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
    /** the hotbar rendering lives in its own class. */
    private final HotbarRenderer hotbar = new HotbarRenderer(this);
    private final ScreenDecor screenDecor = new ScreenDecor(this);

    final Minecraft mc = Minecraft.getInstance();

    // ----- Screen / frame state -----

    private Screen screen;
    long openNanos;
    private boolean frameActive;
    private GuiRenderState isoState;
    private GuiRenderer isoRenderer;
    private TextureTarget target;                      // the screen target
    private GuiRenderState overlayState;
    private GuiRenderer overlayRenderer;
    private TextureTarget overlayTarget;
    /** Off-screen buffers for supersampled smoothing. */
    private TextureTarget ssTarget;
    private TextureTarget ssHalf;
    private Compat.ProjBuffer resolveProjection;
    private VertexStage buffer;
    private Compat.ProjBuffer projectionBuffer;

    // Creates the target when null; otherwise resizes it only when its size differs from w×h.
    private TextureTarget sizedColor(TextureTarget surf, String label, int w, int h) {
        if (surf == null) return new TextureTarget(label, w, h, GpuFormat.RGBA8_UNORM, null);
        if (surf.width != w || surf.height != h) surf.resize(w, h);
        return surf;
    }

    // ---- panels + animated state ----
    final List<Panel> panels = new ArrayList<>();
    private final List<float[]> basePieces = new ArrayList<>();
    /** Free label rects (x, y, w, h). */
    private final List<float[]> freeLabels = new ArrayList<>();
    private final List<float[]> widgetRects = new ArrayList<>();
    /** The current frame's base transform. */
    private final Matrix4f base = new Matrix4f();
    private final Matrix4f baseInv = new Matrix4f();
    private final Matrix4f group = new Matrix4f();
    /** The matching projection. */
    private final Matrix4f proj = new Matrix4f();
    float baseAlpha = 1f;

    /** Tangent of half the vertical field of view. */
    private float tanY = (float) Math.tan(Math.toRadians(35.0));
    private float aspect = 16f / 9f;
    int guiW = 1, guiH = 1;

    private float parX, parY;
    private long lastNanos;
    Panel hovered;
    /** Slot index currently under the cursor, or -1. */
    int hoveredSlotIndex = -1;
    float openT;
    float slotGlow = 0f; // hover highlight strength
    private int lastGlowSlot = -1;
    private Vec3 anchor;
    int blockTint = 10246716;
    private boolean backdropOn;
    private BlockPos pendingBlock;
    Vector3f anchorView;
    Screen layoutScreen; // the screen being laid out (read for furnace progress)
    /** Eased hit point and alpha of the content spotlight, in panel gui space. */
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
    private float hudAway;
    private float closeProgress;
    private long awayLast;
    private long closeNanos;
    private long closeLast;
    private float animClock;
    /** Dedicated clock for the close animation. */
    private float closeClock;
    private int closeFrames;
    /** 0 flat, 1 spatial, eased. */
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
                    int tint = switch (cc.getState()) {
                        case UNAFFECTED -> 14254159;
                        case EXPOSED -> 12028268;
                        case WEATHERED -> 7315844;
                        case OXIDIZED -> 5613715;
                    };
                    blockTint = tint;
                    shulkerTint = tint;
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

    // flat HUD slot bar + offhand
    private final List<Panel> hudPanels = new ArrayList<>();
    private final Panel hudBar = new Panel(Role.HOTBAR);
    private final Panel hudOff = new Panel(Role.EQUIPMENT);
    private float hudSel = -1f;                        // eased hotbar selection x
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

    /**
     * On-screen pixels per GUI unit, used to pick corner tessellation.
     */
    private float pxPerGui = 3.0f;
    private float aaW = 0.4f;
    /** Pivot of the hotbar flight, centred gui space. */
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

    /**
     * Each cell is drawn from column morphX[i] into its own page position, so morphX must hold at
     * least as many entries as cells (12 here).
     */
    private void morphTexture(VertexConsumer vc, Panel p, int color) {
        float bx0 = Float.MAX_VALUE, by0 = Float.MAX_VALUE;
        float bx1 = -Float.MAX_VALUE, by1 = -Float.MAX_VALUE;
        for (int i = 0; i < p.cells.size(); i++) {
            float[] c = p.cells.get(i);
            quadSrc(vc, p.model, c[0], c[1], c[2], c[2],
                    morphX[i], c[1], color);
            bx0 = Math.min(bx0, morphX[i]); by0 = Math.min(by0, c[1]);
            bx1 = Math.max(bx1, morphX[i] + c[2]); by1 = Math.max(by1, c[1] + c[2]);
        }
        // The fill fades with the square of the remaining morph: at morph 0.5 it is drawn at 0.25,
        // and past 0.9 it falls below 0.01 and is skipped.
        float f = 1 - p.morph;
        f *= f;
        if (f < 0.01f) return;
        // Fill the page area around the cells, fading out as the morph completes.
        int col = Colors.scalePremul(color, f);
        // morphPX holds the fill's left edge and its width.
        float x0 = morphPX[0], x1 = morphPX[0] + morphPX[1];
        float y0 = p.y, y1 = p.y + p.h;
        // Top and bottom strips span the full width, while left and right strips cover only the
        // cells' vertical band, so the four strips never overlap. They sample the same place they
        // are drawn.
        if (by0 > y0) quadSrc(vc, p.model, x0, y0, x1 - x0, by0 - y0, x0, y0, col);
        if (y1 > by1) quadSrc(vc, p.model, x0, by1, x1 - x0, y1 - by1, x0, by1, col);
        if (bx0 > x0) quadSrc(vc, p.model, x0, by0, bx0 - x0, by1 - by0, x0, by0, col);
        if (x1 > bx1) quadSrc(vc, p.model, bx1, by0, x1 - bx1, by1 - by0, bx1, by0, col);
    }

    /**
     * Maps GUI space (origin top-left, y down) to a centred space with y up. With guiW 320, gx 0
     * gives x -160. UVs are fractions of the GUI size.
     */
    private void quadSrc(VertexConsumer vc, Matrix4f m, float gx, float gy, float gw, float gh,
                         float sx, float sy, int color) {
        float hw = guiW / 2f, hh = guiH / 2f;
        float x0 = gx - hw, x1 = gx + gw - hw;
        float y0 = hh - gy, y1 = hh - (gy + gh);
        float u0 = sx / guiW, u1 = (sx + gw) / guiW;
        float v0 = sy / guiH, v1 = (sy + gh) / guiH;
        if (flipV) {
            v0 = 1 - v0;
            v1 = 1 - v1;
        }
        pos(vc, m, x0, y0).setUv(u0, v0).setColor(color);
        pos(vc, m, x0, y1).setUv(u0, v1).setColor(color);
        pos(vc, m, x1, y1).setUv(u1, v1).setColor(color);
        pos(vc, m, x1, y0).setUv(u1, v0).setColor(color);
    }


    public boolean isCapturing(Screen s) { return frameActive && s == screen; }

    /** Suppresses vanilla backgrounds/dialogs that mostly cover the page (not icons/widgets). */
    public boolean suppressBlit(GuiGraphicsExtractor g, Identifier tex, int x0, int y0, int x1, int y1) {
        // Only the captured iso pass is affected. Every other pass keeps its vanilla backgrounds.
        if (!frameActive || isoState == null || g.guiRenderState != isoState) return false;
        if (vanillaUi()) return false; // vanilla layout: defer to the base game
        String path = tex.getPath();
        boolean vanilla = tex.getNamespace().equals("minecraft");
        // Vanilla container backgrounds are always suppressed.
        if (vanilla && path.startsWith("textures/gui/container/")) return true;
        // The recipe book background: draw its interior ourselves instead.
        if (vanilla && path.equals("textures/gui/recipe_book.png")) {
            sprites.drawBookInterior(g, x0, y0);
            return true;
        }
        // Other GUI textures: only suppress ones that cover most of the page.
        return path.startsWith("textures/gui/") && coversBackground(x0, y0, x1, y1);
    }

    private boolean coversBackground(int x0, int y0, int x1, int y1) {
        if (!(screen instanceof AbstractContainerScreen<?> cs)) return false;
        var acc = (AbstractContainerScreenAccessor) cs;
        int bx0 = acc.fp$leftPos(), by0 = acc.fp$topPos();
        int bx1 = bx0 + acc.fp$imageWidth(), by1 = by0 + acc.fp$imageHeight();
        // Computed in long so that width times height times 10 cannot overflow int.
        long area = (long) (bx1 - bx0) * (by1 - by0);
        if (area <= 0) return false;
        long ix = Math.max(0, Math.min(x1, bx1) - Math.max(x0, bx0));
        long iy = Math.max(0, Math.min(y1, by1) - Math.max(y0, by0));
        // A 176x166 page has area 29216. A 176x100 blit over it gives 17600*10 = 176000, which is
        // at least 29216*6 = 175296, so it counts as covering.
        return ix * iy * 10 >= area * 6; // ≥60% coverage
    }

    float frameDt = 1 / 60f;
    /**
     * Starts far off-screen so that mouseIn matches nothing before the first real position
     * arrives.
     */
    private int mouseGX = -1000, mouseGY = -1000;
    private final Map<Integer, Float> hoverAnim = new HashMap<>();
    float tabSelX = Float.NaN;
    float tabSelFade;
    int tabSelRow = -1;

    /** Eased 0..1 hover factor per key. */
    float hoverOf(int key, boolean on) {
        float h = hoverAnim.getOrDefault(key, 0f);
        // Frame-rate independent easing. At 60 fps k is about 0.234, so the value gets within
        // about 7% of its target after 10 frames.
        float k = 1f - (float) Math.exp(-frameDt * 16f);
        h += ((on ? 1f : 0f) - h) * k;
        hoverAnim.put(key, h);
        return h;
    }

    boolean mouseIn(int x0, int y0, int x1, int y1) {
        return mouseGX >= x0 && mouseGX < x1 && mouseGY >= y0 && mouseGY < y1;
    }

    /**
     * Themes atlas sprites. Returns true when the caller should skip its own draw.
     */
    public boolean styleSprite(GuiGraphicsExtractor g, Identifier id, int x, int y, int w, int h) {
        // noteDraw ignores draws while styleDepth > 0, so draws the styler makes itself are not
        // recorded. The finally keeps the depth balanced if styling throws.
        styleDepth++;
        boolean handled;
        try {
            handled = styleSprite0(g, id, x, y, w, h);
        } finally {
            styleDepth--;
        }
        // Unstyled sprites, and the villager experience bar even when styled, count as decoration.
        if (!handled || id.getPath().startsWith("container/villager/experience_bar"))
            noteDraw(g, x, y, x + w, y + h, false);
        return handled;
    }

    private static final boolean DEBUG_LAYOUT =
            Boolean.getBoolean("floatingpanels.debugLayout");

    private final List<float[]> decorSeen = new ArrayList<>();
    private final float[] titleRect = new float[4];
    private final float[] invLabelRect = new float[4];
    private boolean titleSeen;
    private boolean invLabelSeen;
    private boolean titleCustom;
    private float titleDrawnX;
    private float titleDrawnY;
    int screenFrames;
    // Nesting depth of styleSprite: draws made inside it are not recorded as decoration.
    int styleDepth;
    private boolean noDecor;
    private boolean decorGrew;

    // Draw extents collected for the current vanilla layout; reset when the layout or GUI size changes.
    private int decorLp = Integer.MIN_VALUE, decorTp, decorW, decorH;
    private final Vector2f decorA = new Vector2f(), decorB = new Vector2f();

    private boolean decorScreen(Screen s) {
        return s instanceof AbstractContainerScreen<?>
                && !(s instanceof InventoryScreen) && !(s instanceof CreativeModeInventoryScreen);
    }

    /** Records one iso-pass draw extent for board decorations (text flagged for the title/label split). */
    public void noteDraw(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, boolean text) {
        if (!frameActive || noDecor || styleDepth > 0) return;
        if (isoState == null || g.guiRenderState != isoState) return;
        if (!decorScreen(layoutScreen)) return;
        Matrix3x2fStack pose = g.pose();
        // Extents are stored in transformed screen space. Min/max below handles poses that flip an
        // axis.
        Vector2f a = pose.transformPosition(x0, y0, decorA);
        Vector2f b = pose.transformPosition(x1, y1, decorB);
        float ax = Math.min(a.x, b.x), ay = Math.min(a.y, b.y);
        float bx = Math.max(a.x, b.x), by = Math.max(a.y, b.y);
        // Skip degenerate or non-finite extents.
        if (bx - ax < 1 || by - ay < 1 || !Float.isFinite(ax + ay + bx + by)) return;
        if (text && inLabels) {
            // Label text is matched by width against the inventory-label and title rects.
            float cx = (ax + bx) / 2, cy = (ay + by) / 2;
            // A label counts as a match when its width is within 1 unit of the rect's width.
            if (Math.abs(bx - ax - invLabelRect[2]) <= 1
                    && Rects.inRect(invLabelRect, cx, cy)) { invLabelSeen = true; return; }
            if (Math.abs(bx - ax - titleRect[2]) <= 1) {
                titleSeen = true;
                // Titles placed far off-screen are seen but not tracked.
                if (ay < -5000) return;
                // A title more than 1.5 units from its expected position is treated as
                // custom-placed.
                titleCustom = Math.abs(ax - titleRect[0]) > 1.5f || Math.abs(ay - titleRect[1]) > 1.5f;
                titleDrawnX = ax; titleDrawnY = ay;
                return;
            }
        }
        // Skip extents already covered; widen one that the new extent covers.
        for (float[] d : decorSeen) {
            // The 0.5 tolerance absorbs rounding, so the same draw seen every frame adds nothing
            // new.
            if (d[0] <= ax + 0.5f && d[1] <= ay + 0.5f && d[2] >= bx - 0.5f && d[3] >= by - 0.5f) return;
            if (ax <= d[0] && ay <= d[1] && bx >= d[2] && by >= d[3]) {
                d[0] = ax; d[1] = ay; d[2] = bx; d[3] = by;
                return;
            }
        }
        // Capped at 256 extents so that a screen with many distinct draws cannot grow the list
        // without limit.
        if (decorSeen.size() < 256) decorSeen.add(new float[]{ax, ay, bx, by});
    }

    /** drawString entry: records the text's extent from its real width. */
    public void noteText(GuiGraphicsExtractor g, FormattedCharSequence str, int x, int y) {
        if (!frameActive || noDecor || styleDepth > 0 || g.guiRenderState != isoState) return;
        if (!decorScreen(layoutScreen)) return;
        // The height is a fixed 9 units. The width comes from the font, so styled text measures
        // correctly.
        noteDraw(g, x, y, x + mc.font.width(str), y + 9, true);
    }

    // True if r overlaps, with margin m, any box other than self's.
    private static boolean hitsOthers(Map<Role, float[]> boxes, float[] r, Role self, float m) {
        for (Role rl : ROLES) {
            float[] b = boxes.get(rl);
            if (b != null && rl != self && Rects.overlaps(b, r, m)) return true;
        }
        return false;
    }

    private void addDecor(float x0, float y0, float x1, float y1) {
        // Called every frame, so the containment check is what keeps the fixed areas from piling
        // up as duplicates.
        for (float[] d : decorSeen)
            if (d[0] <= x0 && d[1] <= y0 && d[2] >= x1 && d[3] >= y1) return;
        decorSeen.add(new float[]{x0, y0, x1, y1});
    }

    private void mergeDecor(Map<Role, float[]> boxes, Map<Role, List<float[]>> cells, int lp, int tp, int iw, int ih) {
        // Collected extents are only valid for one image position and GUI size. Moving either one
        // discards them.
        if (lp != decorLp || tp != decorTp || guiW != decorW || guiH != decorH) {
            decorSeen.clear(); decorLp = lp; decorTp = tp; decorW = guiW; decorH = guiH;
        }
        if (layoutScreen instanceof EnchantmentScreen) {
            // Fixed art areas of the enchanting table.
            addDecor(lp + 14, tp + 14, lp + 52, tp + 45);
            addDecor(lp + 60, tp + 14, lp + 168, tp + 71);
        }
        if (layoutScreen instanceof CartographyTableScreen) {
            // The cartography preview area.
            addDecor(lp + 66, tp + 12, lp + 134, tp + 80);
        }
        if (decorSeen.isEmpty()) return;
        // Extents inside the container image that no panel box already owns.
        List<float[]> left = decorLeft;
        left.clear();
        for (float[] d : decorSeen) {
            // Drops extents lying entirely outside the container image.
            if (d[2] <= lp || d[0] >= lp + iw || d[3] <= tp || d[1] >= tp + ih) continue;
            // Merchant: ignore extents on the screen's left side.
            if (layoutScreen instanceof MerchantScreen
                    && d[0] < lp + MERCHANT_LIST_X1) continue;
            // Drop extents inside a panel box, or overlapping one other than the container.
            boolean inside = false, foreign = false;
            for (Role role : ROLES) {
                float[] b = boxes.get(role);
                if (b == null) continue;
                // An extent belongs to a box if the box fully contains it or contains its centre.
                // Overlapping any other non-container box makes it foreign, and it is dropped.
                if (b[0] <= d[0] && b[1] <= d[1] && b[2] >= d[2] && b[3] >= d[3]) inside = true;
                float mx = (d[0] + d[2]) / 2, my = (d[1] + d[3]) / 2;
                if (mx > b[0] && mx < b[2] && my > b[1] && my < b[3]) inside = true;
                else if (role != Role.CONTAINER && Rects.overlaps(b, d, 0)) foreign = true;
            }
            if (!inside && !foreign) left.add(d);
        }
        if (left.isEmpty()) return;
        // Grow the container box over nearby extents while it hits no other box.
        float[] c = boxes.get(Role.CONTAINER);
        if (c != null) {
            boolean grew = true;
            // Repeats until nothing merges, because each growth can bring further extents within
            // range.
            while (grew) {
                grew = false;
                Iterator<float[]> it = left.iterator();
                while (it.hasNext()) {
                    float[] d = it.next();
                    // Largest axis separation, negative when the rects overlap. With c =
                    // [0,0,100,100] and d = [110,20,130,40], the gap is 10, so d merges.
                    float gap = Math.max(Math.max(d[0] - c[2], c[0] - d[2]), Math.max(d[1] - c[3], c[1] - d[3]));
                    if (gap > 16) continue;
                    float[] merged = union4(c, d);
                    if (hitsOthers(boxes, merged, Role.CONTAINER, 4)) continue;
                    // Mutates the CONTAINER array inside boxes in place.
                    c[0] = merged[0]; c[1] = merged[1]; c[2] = merged[2]; c[3] = merged[3];
                    decorGrew = true;
                    it.remove();
                    grew = true;
                }
            }
        }
        // Cluster the rest; the largest cluster becomes the decoration panel.
        final List<float[]> clusters = decorClusters;
        clusters.clear();
        for (float[] d : left) {
            // Extents that already touch a box within a 4-unit margin join no cluster.
            if (hitsOthers(boxes, d, null, 4)) continue;
            boolean placed = false;
            for (int i = 0; i < clusters.size() && !placed; i++) {
                float[] merged = union4(clusters.get(i), d);
                if (hitsOthers(boxes, merged, null, 4)) continue;
                boolean clash = false;
                for (int j = 0; j < clusters.size(); j++)
                    if (j != i && Rects.overlaps(clusters.get(j), merged, 4)) clash = true;
                if (!clash) {
                    clusters.set(i, merged);
                    placed = true;
                }
            }
            if (!placed) clusters.add(copy4(d));
        }
        float[] best = null;
        for (float[] cl : clusters)
            if (best == null || (cl[2] - cl[0]) * (cl[3] - cl[1]) > (best[2] - best[0]) * (best[3] - best[1])) best = cl;
        // Clusters under 200 square units (for example 14x14 = 196) are too small to become a
        // panel.
        if (best == null || (best[2] - best[0]) * (best[3] - best[1]) < 200) return;
        // Logs at most once every 120 frames.
        if (DEBUG_LAYOUT && screenFrames % 120 == 3) {
            StringBuilder sb = new StringBuilder("decor lp=" + lp + " tp=" + tp + " best=" + Arrays.toString(best));
            for (Map.Entry<Role, float[]> e : boxes.entrySet()) sb.append(' ').append(e.getKey()).append(Arrays.toString(e.getValue()));
            for (float[] d : left) sb.append(" L").append(Arrays.toString(d));
            FloatingPanelsClient.LOG.info(sb.toString());
        }
        boxes.put(Role.DECOR, best);
        cells.put(Role.DECOR, cellList(Role.DECOR));
    }

    private final List<float[]> decorLeft = new ArrayList<>();
    private final List<float[]> decorClusters = new ArrayList<>();

    private boolean styleSprite0(GuiGraphicsExtractor g, Identifier id, int x, int y, int w, int h) {
        // Hotbar sprites drawn outside the iso and overlay passes.
        if (customHotbar && enabled
                && (isoState == null || g.guiRenderState != isoState)
                && (overlayState == null || g.guiRenderState != overlayState)
                && !vanillaUi()) {
            String p = id.getPath();
            if (p.startsWith("hud/hotbar")) return sprites.styleHotbar(g, p, x, y, w, h);
        }
        if (!frameActive || isoState == null || g.guiRenderState != isoState) return false;
        if (layoutScreen == null) return false;
        if (vanillaUi()) return false; // layout/decorations stay with the base-game sprites
        String path = id.getPath();
        // Furnace progress: the arrow is always skipped, the flame only with decorations on.
        if (layoutScreen instanceof AbstractFurnaceScreen<?>) {
            // The arrow is skipped even with decorations off, because this check comes before the
            // decorations test.
            if (path.endsWith("/burn_progress")) return true;
            if (path.endsWith("/lit_progress")) return decorations;
        }
        if (!decorations || vanillaStyle()) return false;
        // Brewing stand progress and bubble sprites are skipped.
        if ((path.endsWith("brewing_stand/brew_progress") || path.endsWith("brewing_stand/bubbles"))
                && layoutScreen instanceof BrewingStandScreen) {
            return true;
        }
        // Enchanting slots and level icons get themed versions (levels keep vanilla art in the pixel theme).
        if (path.startsWith("container/enchanting_table/enchantment_slot")
                && layoutScreen instanceof EnchantmentScreen) {
            return sprites.styleEnchantSlot(g, path, x, y, w, h);
        }
        if (path.startsWith("container/enchanting_table/level_")
                && activeTheme().fx != Theme.Fx.PIXEL
                && layoutScreen instanceof EnchantmentScreen) {
            return sprites.styleEnchantLevel(g, path, x, y, w, h);
        }
        // Merchant sprites the styler handles.
        if (layoutScreen instanceof MerchantScreen
                && sprites.styleMerchantSprite(g, path, x, y, w, h)) {
            return true;
        }
        // Creative inventory tabs and scrollbar.
        if (path.startsWith("container/creative_inventory/")) {
            return sprites.styleCreativeSprite(g, path, x, y, w, h);
        }
        if (path.startsWith("recipe_book/")) {
            return sprites.styleRecipeSprite(g, path, x, y, w, h);
        }
        // Text fields on recipe-book screens: themed glass box, accent outline when highlighted.
        if (path.startsWith("widget/text_field")
                && layoutScreen instanceof AbstractRecipeBookScreen<?>) {
            Theme th = activeTheme();
            FpWidgets.round(g, x, y, x + w, y + h,
                Colors.withAlpha(Colors.lerpColor(th.glassBottom | 0xff000000, 0xff000000, 0.55f), 0.9f));
            int edge = path.contains("highlighted") ? 0xff000000 | th.accent
                    : Colors.withAlpha(th.rimTop, 0.7f);
            FpWidgets.outline(g, x, y, x + w, y + h, edge);
            return true;
        }
        return false;
    }

    /** Re-tints the enchanting screen's two vanilla text colors to the active theme. */
    public int enchantTextColor(GuiGraphicsExtractor g, int color) {
        if (color != -9937334 && color != -13357275) return color; // only these two colors are re-tinted
        if (!frameActive || !decorations || isoState == null || g.guiRenderState != isoState
                || !(layoutScreen instanceof EnchantmentScreen)) return color;
        var th = activeTheme();
        if (th == Theme.CLASSIC_DARK)
            return color == -9937334 ? 0xFFE0D8C4 : 0xFF8A8270;
        if (th.fx == Theme.Fx.PIXEL) return color;
        int ink = th.fx == Theme.Fx.VISION
                ? 0xFFE6E6EA
                : Colors.lerpColor(0xFFE8E8F0, 0xff000000 | th.accent, 0.30f);
        // The first color gets a strong alpha and the second a faint one, keeping their relative
        // emphasis.
        return color == -9937334 ? Colors.withAlpha(ink, 0.88f) : Colors.withAlpha(ink, 0.32f);
    }

    float hbSelX = Float.NaN;
    float hbPulse;
    float hbDt = 1 / 60f;
    int hbSel = -1;
    long hbLast;
    /** When set, vtx() collects transformed gui points here instead of emitting vertices. */
    Poly sink;
    final Panel hudFlat = new Panel(Role.HOTBAR);
    final Panel hudFlatOff = new Panel(Role.HOTBAR);
    private float[] flatKeyBuf = new float[128];
    private int flatKeyN;
    private final float[][] flatKeyPrev = new float[3][];
    /** Per slot: the cached mesh read the clock while it was built, so it is rebuilt every time. */
    private final boolean[] flatTimed = new boolean[3];
    private Field[] settingFields;
    float themeFlash;

    public boolean perfLow;
    private float perfLowFor;
    private float perfOkFor;
    private long perfLast;
    // FPS thresholds for entering and leaving low-performance mode.
    static final int PERF_LOW_FPS = 25;
    static final int PERF_OK_FPS = 40;

    private Component hint;
    private long hintNanos;

    /** Appends one value to the key buffer, doubling it when full. */
    private void fk(float v) {
        // Doubling keeps appends amortised constant. The first growth goes from 128 to 256.
        if (flatKeyN == flatKeyBuf.length) flatKeyBuf = Arrays.copyOf(flatKeyBuf, flatKeyN * 2);
        flatKeyBuf[flatKeyN++] = v;
    }

    /** Appends every public, non-static, non-final float, boolean, int or enum field (found by reflection) to the key. */
    private void keySettings() {
        // The field list is built once per instance, so every later key lists values in the same
        // order.
        if (settingFields == null) {
            List<Field> fs = new ArrayList<>();
            for (Field f : FloatingPanels.class.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isPublic(m) || Modifier.isStatic(m)
                        || Modifier.isFinal(m)) continue;
                Class<?> t = f.getType();
                if (t == float.class || t == boolean.class || t == int.class || t.isEnum()) fs.add(f);
            }
            settingFields = fs.toArray(new Field[0]);
        }
        try {
            for (Field f : settingFields) {
                Class<?> t = f.getType();
                if (t == float.class) fk(f.getFloat(this));
                else if (t == boolean.class) fk(f.getBoolean(this) ? 1f : 0f);
                else if (t == int.class) fk(f.getInt(this));
                else {
                    Object v = f.get(this);
                    fk(v == null ? -1f : ((Enum<?>) v).ordinal()); // a null enum keys as -1
                }
            }
        } catch (IllegalAccessException e) {
            // A failed read appends NaN in place of the remaining values.
            fk(Float.NaN);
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
        // timeUsed is cleared here and read back after the draw, so the slot is marked as timed
        // exactly when this build looked at the clock.
        timeUsed = false;
        drawFlat0(g, p, selection, slot);
        flatTimed[slot] = timeUsed;
        // The stored key is reallocated only when its length changes, and it is copied after the
        // draw, so a draw that throws leaves no key that matches the cached mesh.
        if (prev == null || prev.length != flatKeyN) flatKeyPrev[slot] = prev = new float[flatKeyN];
        System.arraycopy(flatKeyBuf, 0, prev, 0, flatKeyN);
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
        return sm() == Mode.SPATIAL && spStyle == SP_VANILLA;
    }

    public Theme activeTheme() {
        // In SPATIAL, style 2 uses the dark classic theme and any other style the light one,
        // whatever theme is selected.
        if (sm() == Mode.SPATIAL) return spStyle == SP_CLASSIC_DARK ? Theme.CLASSIC_DARK : Theme.CLASSIC;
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
        if (fps > 0 && fps < PERF_LOW_FPS) {
            perfLowFor += dt;
            perfOkFor = 0f;
        } else if (fps >= PERF_OK_FPS) {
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
        if (isoState != null && g.guiRenderState == isoState && isCapturing(s)) Perf.stop(Perf.EXTRACT);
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

    /** Left edge of the creative tab card (NaN = not set). */
    float crCardX0 = Float.NaN;
    float crCardX1;
    float crCardTop;
    float crBarBottom;
    private Role crTopRole, crBotRole;
    private float previewMix;
    private Screen failedScreen;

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
    private static final int MAX_FAILURES = 3;
    long perfNanos;
    long perfMax;
    long perfVerts;
    int perfFrames;
    private boolean overlayHas;                        // overlay state has anything to render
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
        } catch (Throwable e) {
            fail("layout", e);
        }
        perfNanos += System.nanoTime() - t;
    }

    public void renderFrameSafe() {
        long t = System.nanoTime();
        try {
            renderFrame();
        } catch (Throwable e) {
            fail("render", e);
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
                float closeDt = Math.min(closeFrames++ < 2 ? MAX_STEP : 0.1f, (now - closeLast) / 1e9f);
                closeClock += closeDt;
                closeLast = now;
                // The close runs on the open's settings: spTransition in a spatial layout,
                // animSpeed otherwise.
                float closeSpeed = spatialLayout() ? (0.504f / Math.max(0.05f, spTransition)) : animSpeed;
                if (closeClock * closeSpeed / CLOSE_TIME >= 1f || mc.player == null) closing = false;
                else {
                    updateCamera();
                    updateClosing(closeClock * closeSpeed / CLOSE_TIME);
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

        Perf.start(Perf.LAYOUT);
        layout((AbstractContainerScreen<?>) s);
        Perf.stop(Perf.LAYOUT);
        float dt = Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        // frameDt is floored at 1ms so code that divides by it never sees zero.
        frameDt = Math.max(0.001f, dt);
        // The first frames advance by at most 1/30s each, so the start of the open is not skipped.
        animClock += Math.min(screenFrames <= 3 ? MAX_STEP : 0.1f, dt);
        Perf.start(Perf.ANIM);
        updateTransforms(animClock, dt);
        Perf.stop(Perf.ANIM);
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

    private boolean closeWorld;
    /** Whether the last frame used the world group. */
    private boolean lastWorld;
    private Vec3 closeCam;
    private final Matrix4f closeView = new Matrix4f(), closeViewInv = new Matrix4f(), closeFix = new Matrix4f(), closeTmp = new Matrix4f(), closeHud = new Matrix4f();
    /** Last measured text width per slot, keyed by component identity. */
    private final Object[] widthKey = new Object[2];

    float spYaw;
    float camMix;
    private long camLast;

    long frameStamp;
    private int fitFrames;
    private int titleClear;

    // ---- title clearance: move the title label up until it clears the panels below it ----
    private int titleLabelIdx = -1;
    private int mPoolI;
    private int mPoolFrameStart;

    /**
     * Set when a flat draw read the clock; such a mesh cannot be resubmitted from the cache.
     */
    private boolean timeUsed;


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
        Perf.start(Perf.EXTRACT);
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

        Perf.start(Perf.GPUPREP);
        Compat.renderGui(mc, isoRenderer);
        Compat.endFrame(isoRenderer);
        if (overlayHas) {
            Compat.renderGui(mc, overlayRenderer);
        }
        Compat.endFrame(overlayRenderer);
        Perf.stop(Perf.GPUPREP);

        drawPanels(panels, true, overlayHas);
    }

    // content bounds of the captured GUI, 4 floats {left, top, right, bottom} per entry
    private float[] contentR = new float[1024];
    private int contentN;
    private boolean contentAll;
    private boolean collectOverlay;
    /** GUI-space bounds of the overlay region. */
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


    private final Matrix4f flyFrom = new Matrix4f();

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
        float selTarget = hudBar.x + 3 + sel * 18;
        // frame-rate independent exponential approach
        hudSel = hudSel < 0 ? selTarget : hudSel + (selTarget - hudSel) * (1 - (float) Math.exp(-dt * 18));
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
        if (slot.container instanceof Inventory) { int idx = slot.getContainerSlot(); return idx < 9 ? Role.HOTBAR : idx < Inventory.INVENTORY_SIZE ? Role.INVENTORY : Role.EQUIPMENT; }
        return Role.CONTAINER;
    }
    final float[] merchantCard = new float[4]; // x,y,w,h
    boolean merchantCardOn;
    public int smithStandUp;

    /** The placed anvil cost label rect, or null when none is shown. */
    private float[] anvilCostRect;

    private int arenaN;
    /** role maps reused by every layout pass; cleared at the start of each layout. */
    private final Map<Role, float[]> lBodies = new EnumMap<>(Role.class);
    private final Map<Role, float[]> lBoxes = new EnumMap<>(Role.class);
    private final Map<Role, List<float[]>> lCells = new EnumMap<>(Role.class);

    private final List<Panel> nextPanels = new ArrayList<>();

    private void layout(AbstractContainerScreen<?> s) {
        AbstractContainerScreenAccessor acc = (AbstractContainerScreenAccessor) s;
        final int lp = acc.fp$leftPos(), tp = acc.fp$topPos();
        layoutScreen = s;
        originX = lp;
        originY = tp;
        titleShiftY = 0;
        titleShiftX = 0;
        hideTitle = false;
        arenaN = 0;
        // Title shifts, hideTitle and arenaN are reset above this point, so the vanilla layout
        // path also starts from zero.
        if (vanillaUi()) { layoutVanilla(s, acc, lp, tp); return; }

        boolean creative = s instanceof CreativeModeInventoryScreen;
        Map<Role, float[]> bodies = lBodies;
        Map<Role, float[]> boxes = lBoxes; // bounding boxes of every slot group
        Map<Role, List<float[]>> cells = lCells; // per-cell rects of every slot group
        // The maps are shared between passes and must be emptied before any slot is read.
        bodies.clear(); boxes.clear(); cells.clear();
        freeLabels.clear();
        int cellId = 0;
        for (Slot slot : s.getMenu().slots) {
            if (!slot.isActive()) continue;
            Role r = roleOf(slot);
            if (r == null) continue;
            // The 16px item area becomes an 18px cell frame one pixel out on each side; lp=100 and
            // slot.x=8 give x0=107 and x1=125.
            float x0 = lp + slot.x - 1, y0 = tp + slot.y - 1, x1 = x0 + 18, y1 = y0 + 18;
            // Slots parked more than 100px outside the GUI are left out, so they neither form
            // panels nor stretch a box.
            if (x0 < -100 || y0 < -100 || x0 > guiW + 100 || y0 > guiH + 100) continue; // slots parked far off screen
            if (creative) {
                /* creative slots are sorted by position and container: hotbar row, then
                   inventory rows or equipment of the player's own inventory. */
                if (slot.y >= 112) r = Role.HOTBAR;
                else if (slot.container instanceof Inventory) r = slot.y >= 54 ? Role.INVENTORY : Role.EQUIPMENT;
            }
            // result slots get a rect 4px larger on every side
            if (r == Role.RESULT) { x0 -= 4; y0 -= 4; x1 += 4; y1 += 4; }
            List<float[]> rc = cells.get(r);
            if (rc == null) cells.put(r, rc = cellList(r));
            // Cells are x,y,size,id with size 18, or 26 for a result slot; ids count up in menu
            // slot order across all roles.
            rc.add(f4(x0, y0, x1 - x0, cellId++)); // cell rect x,y,size + id
            float[] b = boxes.get(r);
            // Boxes hold corners as x0,y0,x1,y1, not x,y,w,h, until panels are built.
            if (b == null) boxes.put(r, f4(x0, y0, x1, y1));
            else { b[0] = Math.min(b[0], x0); b[1] = Math.min(b[1], y0); b[2] = Math.max(b[2], x1); b[3] = Math.max(b[3], y1); }
        }
        decorGrew = false;
        if (decorScreen(s)) mergeDecor(boxes, cells, lp, tp, acc.fp$imageWidth(), acc.fp$imageHeight());
        if (s instanceof CartographyTableScreen && sm() != Mode.FLOAT
                && !boxes.containsKey(Role.DECOR)) {
            // the map area in the middle of the cartography table
            boxes.put(Role.DECOR, f4(lp + 66, tp + 12, lp + 134, tp + 80));
            cells.put(Role.DECOR, cellList(Role.DECOR));
        }
        // smithing: the armour stand area, raised by smithStandUp
        smithStandUp = 0;
        if (s instanceof SmithingScreen && !vanillaUi()) {
            smithStandUp = SMITH_STAND_UP;
            boxes.put(Role.DECOR, f4(lp + 121, tp + 20 - SMITH_STAND_UP, lp + 161, tp + 80 - SMITH_STAND_UP));
            cells.put(Role.DECOR, cellList(Role.DECOR));
        }
        if (s instanceof CreativeModeInventoryScreen) {
            /* creative: the selected tab's name is the title; only tabs that show it get a label. */
            CreativeModeTab tab = CreativeScreenAccessor.fp$selectedTab();
            if (tab != null && tab.showTitle())
                attachLabel(boxes, lp + 8, tp + 6, mc.font.width(tab.getDisplayName()));
        } else {
            titleShiftY = 0;
            /* once the screen has rendered a few frames, whether the title was actually drawn is known. */
            boolean known = decorScreen(s) && screenFrames > 2;
            float tx = lp + acc.fp$titleLabelX(), ty = tp + acc.fp$titleLabelY(),
                  tw = textWidth(s.getTitle(), 0);
            titleRect[0] = tx; titleRect[1] = ty; titleRect[2] = Math.max(1, tw); titleRect[3] = 9;
            if (known && !titleSeen) tw = 0; // title not drawn: no label for it
            boolean customTitle = known && titleSeen && titleCustom;
            if (customTitle) { tx = titleDrawnX; ty = titleDrawnY; }
            float[] hb = boxes.get(Role.CONTAINER);
            // hopper: center the title over the container slots
            if (s instanceof HopperScreen && hb != null && tw > 0 && !customTitle) {
                // This centers the title over the container box; with the box spanning 100..154
                // (center 127) and tx=108, tw=40 (center 128), the shift is -1.
                titleShiftX = Math.round((hb[0] + hb[2]) / 2 - (tx + tw / 2));
                tx += titleShiftX;
                titleRect[0] = tx;
            }
            titleLabelIdx = -1;
            boolean titleAttached = attachLabel(boxes, tx, ty, tw);
            /* a free title that overlaps a slot box is moved up above the highest overlapping box. */
            if (!titleAttached && tw > 0 && !customTitle) {
                float top = Float.MAX_VALUE;
                for (float[] b : boxes.values())
                    if (tx - 5 < b[2] + 3 && tx + tw + 5 > b[0] - 3
                        && ty - 3 < b[3] + 3 && ty + 16 > b[1] - 5)
                        top = Math.min(top, b[1] - 3);
                if (top != Float.MAX_VALUE) {
                    // This puts the label 16px above the highest overlapping box top, then lifts
                    // it by titleClear more; b[1]=120 and ty=110 give round(117-16-110) = -9.
                    titleShiftY = Math.round(top - 16 - ty) - titleClear;
                    // The index lets the merge step find this label again after other labels are
                    // removed.
                    titleLabelIdx = freeLabels.size() - 1;
                    titleRect[1] = ty + titleShiftY;
                    float[] l = freeLabels.get(freeLabels.size() - 1);
                    l[1] += titleShiftY;
                }
            }
            /* player inventory label: hidden when it lies inside another slot box, otherwise
               the box above it is trimmed and the label attached. */
            hideInventoryLabel = false;
            if (!(s instanceof InventoryScreen)) {
                float lx = lp + acc.fp$inventoryLabelX(), ly = tp + acc.fp$inventoryLabelY(),
                    lw = textWidth(acc.fp$playerInventoryTitle(), 1);
                invLabelRect[0] = lx; invLabelRect[1] = ly; invLabelRect[2] = Math.max(1, lw); invLabelRect[3] = 9;
                boolean carto = s instanceof CartographyTableScreen;
                if (!carto) {
                    for (Role key : ROLES) {
                        float[] b = boxes.get(key);
                        if (b == null) continue;
                        // The player's own inventory and hotbar boxes never trim or hide the
                        // inventory label.
                        if (key == Role.INVENTORY || key == Role.HOTBAR) continue;
                        if (lx < b[2] && lx + lw > b[0] && ly < b[3] && ly + 8 > b[1]) {
                            // A label in the bottom 8px of the box trims the box to end one pixel
                            // above it; a label any higher up is hidden instead.
                            if (ly >= b[3] - 8) b[3] = Math.min(b[3], ly - 1);
                            else hideInventoryLabel = true;
                        }
                    }
                }
                if (carto)
                    hideInventoryLabel = true;
                else if (!hideInventoryLabel && (!known || invLabelSeen))
                    attachLabel(boxes, lx, ly, lw);
            }
        }
        float[] gridBox = null, resBox = null;
        backdropOn = !(s instanceof InventoryScreen) && !(s instanceof CreativeModeInventoryScreen);
        /* Hybrid and Spatial (unless spStyle 1): merge the result box into the container box. */
        if ((sm() == Mode.HYBRID || (sm() == Mode.SPATIAL && spStyle != SP_VANILLA)) && boxes.containsKey(Role.CONTAINER)
            && boxes.containsKey(Role.RESULT)
            && !decorBetween(boxes)) {
            // The result box is removed so it does not become a panel of its own; grid and result
            // rects are kept as x,y,w,h.
            float[] g = boxes.get(Role.CONTAINER), r = boxes.remove(Role.RESULT);
            gridBox = f4(g[0], g[1], g[2] - g[0], g[3] - g[1]);
            resBox = f4(r[0], r[1], r[2] - r[0], r[3] - r[1]);
            g[0] = Math.min(g[0], r[0]); g[1] = Math.min(g[1], r[1]);
            g[2] = Math.max(g[2], r[2]); g[3] = Math.max(g[3], r[3]);
            // free labels over or near the merged box become part of it
            float[] titleL = titleLabelIdx >= 0 && titleLabelIdx < freeLabels.size()
                ? freeLabels.get(titleLabelIdx) : null;
            Iterator<float[]> it = freeLabels.iterator();
            while (it.hasNext()) {
                float[] l = it.next();
                // A label joins when it lies within 4px sideways and at most 14px above the box
                // top; the box grows left, up and right but never down.
                if (l[0] >= g[2] + 4 || l[0] + l[2] <= g[0] - 4 || l[1] + l[3] <= g[1] - 14 || l[1] >= g[3])
                    continue;
                g[0] = Math.min(g[0], l[0]); g[1] = Math.min(g[1], l[1]);
                g[2] = Math.max(g[2], l[0] + l[2]);
                it.remove();
            }
            // Removals shift indices, so the title label is looked up again by identity.
            titleLabelIdx = titleL == null ? -1 : freeLabels.indexOf(titleL);
            // the title label was merged away: give back the clearance it was lifted by
            if (titleLabelIdx < 0 && titleClear > 0) {
                titleShiftY += titleClear;
                titleRect[1] += titleClear;
                g[1] += titleClear;
                titleClear = 0;
            }
            cells.get(Role.CONTAINER).addAll(cells.get(Role.RESULT));
        }
        /* Creative: the topmost and bottommost boxes grow to cover the whole screen image,
           including the tab rows above and below it. */
        if (creative && !boxes.isEmpty()) {
            int iw = acc.fp$imageWidth(), ih = acc.fp$imageHeight();
            Role topR = null, botR = null;
            for (Role key : ROLES) {
                float[] rect = boxes.get(key);
                if (rect != null) {
                    // Strict < keeps the earliest role on a tie for the top, while >= keeps the
                    // latest role for the bottom.
                    if (topR == null || rect[1] < boxes.get(topR)[1]) topR = key;
                    if (botR == null || rect[3] >= boxes.get(botR)[3]) botR = key;
                }
            }
            // The body copy is taken before the box grows over the tab rows, so the body keeps the
            // slot area.
            if (!bodies.containsKey(topR)) bodies.put(topR, copy4(boxes.get(topR)));
            if (!bodies.containsKey(botR)) bodies.put(botR, copy4(boxes.get(botR)));
            crTopRole = topR;
            crBotRole = botR;
            CreativeModeTab ctab = CreativeScreenAccessor.fp$selectedTab();
            if (ctab != null && ctab.canScroll()) { // scrolling tabs: the body reaches over the scrollbar
                float[] tb = bodies.get(topR);
                tb[2] = Math.max(tb[2], lp + 189);
            }
            float[] t = boxes.get(topR);
            t[0] = Math.min(t[0], lp); t[2] = Math.max(t[2], lp + iw);
            // The 29px rows hold the creative tabs above and below the image.
            t[1] = Math.min(t[1], tp - 29); // tabs above the image
            float[] b = boxes.get(botR);
            b[0] = Math.min(b[0], lp); b[2] = Math.max(b[2], lp + iw);
            b[3] = Math.max(b[3], tp + ih + 29); // tabs below the image
        }
        /* Recipe book screens: the open book becomes its own panel, and image buttons
           close to the container box are taken into it. */
        if (s instanceof AbstractRecipeBookScreen<?> rs) {
            RecipeBookComponent<?> book = ((AbstractRecipeBookScreenAccessor) rs).fp$recipeBook();
            if (book != null && book.isVisible()) {
                RecipeBookComponentAccessor ba = (RecipeBookComponentAccessor) book;
                int bx = ba.fp$xOrigin(), by = ba.fp$yOrigin();
                // The box reaches 34px left of the book origin; the body covers only the book
                // itself.
                boxes.put(Role.BOOK, f4(bx - 34, by, bx + RecipeBookComponent.IMAGE_WIDTH, by + RecipeBookComponent.IMAGE_HEIGHT));
                bodies.put(Role.BOOK, f4(bx, by, bx + RecipeBookComponent.IMAGE_WIDTH, by + RecipeBookComponent.IMAGE_HEIGHT));
                cells.put(Role.BOOK, cellList(Role.BOOK));
            }
            float[] c = boxes.get(Role.CONTAINER);
            if (c != null) {
                for (GuiEventListener child : s.children()) {
                    if (child instanceof ImageButton ib && ib.visible) {
                        float bx0 = ib.getX() - 2, by0 = ib.getY() - 2,
                            bx1 = ib.getX() + ib.getWidth() + 2, by1 = ib.getY() + ib.getHeight() + 2;
                        // only buttons within 40px of the container box join it
                        float gapX = Math.max(c[0] - bx1, bx0 - c[2]);
                        float gapY = Math.max(c[1] - by1, by0 - c[3]);
                        if (gapX > 40 || gapY > 40) continue;
                        if (sm() != Mode.SPATIAL || gridBox == null)
                            if (!bodies.containsKey(Role.CONTAINER)) bodies.put(Role.CONTAINER, copy4(c));
                        c[0] = Math.min(c[0], bx0);
                        c[1] = Math.min(c[1], by0);
                        c[2] = Math.max(c[2], bx1);
                        c[3] = Math.max(c[3], by1);
                    }
                }
            }
        }
        /* Merchant: the trade list on the left becomes the BOOK panel. */
        if (s instanceof MerchantScreen) {
            float mBottom = -Float.MAX_VALUE;
            for (GuiEventListener child : s.children()) {
                if (child instanceof AbstractWidget w && w.visible && w.getWidth() > 0
                        && !(w instanceof FpWidgets.FpButton) && w.getX() < lp + MERCHANT_LIST_X1)
                    mBottom = Math.max(mBottom, w.getY() + w.getHeight());
            }
            if (mBottom > tp) {
                // The trade list box is at least tp+45 tall before the 3px margin; tp=50 gives a
                // bottom of 98.
                boxes.put(Role.BOOK, f4(lp + 1, tp + 2, lp + MERCHANT_LIST_X1, Math.max(mBottom, tp + 18 + 27) + 3));
                cells.put(Role.BOOK, cellList(Role.BOOK));
            }
        }
        /* Build the panels from the boxes, reusing existing panels of the same role. */
        List<Panel> next = nextPanels;
        next.clear();
        for (Role key : ROLES) {
            float[] rect = boxes.get(key);
            if (rect == null) continue;
            Panel p = null;
            // The last panel of this role is reused, so its animation fields such as alpha, lift
            // and born carry over between layouts.
            for (Panel old : panels) if (old.role == key) p = old;
            if (p == null) p = new Panel(key);
            // && binds tighter than ||, so the pad is 5 for DECOR, or for CONTAINER when decorGrew
            // is set; EQUIPMENT gets 1, BOOK 0, everything else 3.
            float pad = key == Role.EQUIPMENT ? 1 : key == Role.BOOK ? 0 : key == Role.DECOR || key == Role.CONTAINER && decorGrew ? 5 : 3;
            // Corners become x,y,w,h grown by pad; a box from 100 to 154 with pad 3 gives x=97 and
            // w=60.
            p.x = rect[0] - pad; p.y = rect[1] - pad; p.w = rect[2] - rect[0] + 2 * pad;
            p.h = rect[3] - rect[1] + 2 * pad;
            float[] bd = bodies.get(key);
            p.body = bd == null ? null : f4(bd[0] - pad, bd[1] - pad, bd[2] - bd[0] + 2 * pad, bd[3] - bd[1] + 2 * pad);
            // addAll throws on null, so every role given a box also needs a cell list in cells.
            p.cells.clear(); p.cells.addAll(cells.get(key));
            boolean merged = key == Role.CONTAINER && gridBox != null;
            p.grid = merged ? gridBox : null; p.result = merged ? resBox : null;
            next.add(p);
        }
        panels.clear(); panels.addAll(next);

        /* Creative: the top panel's body grows to the image's inner edge; its extent and the
           bottom of the lowest panel are recorded for the creative card. */
        crCardX0 = Float.NaN;
        if (creative && crTopRole != null) {
            int iw = acc.fp$imageWidth();
            float cx0 = lp + 2, cx1 = lp + iw - 2, cy0 = tp + 2;
            for (Panel q : panels) {
                if (q.role == crTopRole && q.body != null) {
                    float bx1 = Math.max(q.body[0] + q.body[2], cx1);
                    float by1 = q.body[1] + q.body[3];
                    q.body[0] = Math.min(q.body[0], cx0);
                    q.body[1] = Math.min(q.body[1], cy0);
                    q.body[2] = bx1 - q.body[0];
                    q.body[3] = by1 - q.body[1];
                    crCardX0 = q.body[0]; crCardX1 = q.body[0] + q.body[2];
                    crCardTop = q.body[1];
                }
            }
            crBarBottom = tp + acc.fp$imageHeight() - 4;
            for (Panel q : panels) {
                if (q.role != crBotRole) continue;
                if (q.role == Role.HOTBAR && !q.cells.isEmpty()) {
                    crBarBottom = hotbar.barFrame(q)[1] + hotbar.barFrame(q)[3];
                } else if (q.body != null) crBarBottom = q.body[1] + q.body[3];
            }
        }
        /* Panels reaching at most 6px into the inventory's top edge are cut there; outside
           creative the inventory panel then starts just below the cut. */
        Panel invP = null;
        for (Panel q : panels) if (q.role == Role.INVENTORY) invP = q;
        if (invP != null) {
            // Adding 3 undoes the default pad, giving the inventory's slot-box top; split is one
            // pixel below it.
            float invTop = invP.y + 3, split = invTop + 1;
            boolean cut = false;
            for (Panel q : panels) {
                if (q == invP || q.role == Role.HOTBAR
                    || q.y >= invTop || q.y + q.h <= invTop || q.x >= invP.x + invP.w || q.x + q.w <= invP.x)
                    continue;
                // Only panels whose bottom reaches at most 6px past the inventory top are cut.
                if (q.y + q.h - invTop > 6) continue;
                if (creative) {
                    q.h = invTop - q.y;
                    if (q.body != null) q.body[3] = Math.min(q.body[3], invTop - q.body[1]);
                } else {
                    // Outside creative the uncut shape is saved as the body before the height is
                    // cut.
                    if (q.body == null) q.body = f4(q.x, q.y, q.w, q.h);
                    q.h = Math.min(q.h, split - q.y);
                    cut = true;
                }
            }
            // The inventory panel shrinks from the top so it starts at the cut line.
            if (cut && split > invP.y && split < invP.y + invP.h) {
                if (invP.body == null) invP.body = f4(invP.x, invP.y, invP.w, invP.h);
                invP.h -= split - invP.y;
                invP.y = split;
            }
        }
        // With the floatingpanels.debugLayout system property set, this logs once every 120
        // frames.
        if (DEBUG_LAYOUT && (screenFrames % 120) == 4) {
            StringBuilder sb = new StringBuilder("panels:");
            for (Panel q : panels)
                sb.append(' ').append(q.role).append('[').append(q.x).append(',').append(q.y).append(',')
                    .append(q.w).append(',').append(q.h).append(']');
            sb.append(" lp=").append(lp).append(" tp=").append(tp);
            sb.append(" hideInv=").append(hideInventoryLabel).append(" invSeen=").append(invLabelSeen)
                .append(" titleSeen=").append(titleSeen).append(" inv=").append(Arrays.toString(invLabelRect));
            for (float[] d : decorSeen) sb.append(" D").append(Arrays.toString(d));
            FloatingPanelsClient.LOG.info(sb.toString());
        }

        // anvilCost sets anvilCostRect, which the step after separatePanels reads.
        anvilCost(s, acc, lp, tp);
        separatePanels();
        if (anvilCostRect != null) makeRoomForAnvilCost();
        spaceHotbar();
        alignGrids();
        if (s instanceof AnvilScreen) alignAnvilName();
        if (s instanceof MerchantScreen) liftMerchantLevel();
        if (s instanceof SmithingScreen) clearSmithStand();
        // cartography: shift the result panel to the right
        if (s instanceof CartographyTableScreen) {
            for (Panel q : panels)
                if (q.role == Role.RESULT) q.dx += CARTO_RESULT_RIGHT
                    + (sm() == Mode.FLOAT ? 0f : 10f);
        }
        keepBookClear();
        // Before the free labels become label panels, so the title is measured against the
        // placed panels only.
        updateTitleClearance(lastWorld);
        buildLabelPanels();

        /* Visible widgets outside every panel are recorded as widget rects; on the merchant
           screen the trade buttons on the left only set the card's bottom. */
        widgetRects.clear();
        boolean merchant = s instanceof MerchantScreen;
        merchantCardOn = false;
        float mBottom = -Float.MAX_VALUE;
        for (GuiEventListener child : s.children()) {
            if (child instanceof AbstractWidget w && w.visible && w.getWidth() > 0
                    && !(w instanceof FpWidgets.FpButton)) {
                if (merchant && w.getX() < lp + MERCHANT_LIST_X1) {
                    mBottom = Math.max(mBottom, w.getY() + w.getHeight());
                    continue;
                }
                float wx = w.getX() - 2, wy = w.getY() - 2, ww = w.getWidth() + 4, wh = w.getHeight() + 4;
                boolean inside = false;
                // Only a widget whose center, after growing its rect by 2px on each side, lies in
                // no panel is recorded.
                for (Panel q : panels) if (q.contains(wx + ww / 2f, wy + wh / 2f)) inside = true;
                if (!inside) widgetRects.add(f4(wx, wy, ww, wh));
            }
        }
        // The card matches the trade box geometry: x at lp+1, width 101 reaching lp+102, and the
        // same minimum bottom.
        if (merchant && mBottom > tp && !boxesHadTrades()) {
            merchantCardOn = true;
            merchantCard[0] = lp + 1; merchantCard[1] = tp + 2; merchantCard[2] = 101;
            merchantCard[3] = Math.max(mBottom, tp + 18 + 27) + 3 - (tp + 2);
        }
        computeBasePieces();
    }
    /** Snapshot of the panels that may own a label. */
    private final List<Panel> ownerList = new ArrayList<>();

    private void layoutVanilla(AbstractContainerScreen<?> s, AbstractContainerScreenAccessor acc, int lp, int tp) {
        hideInventoryLabel = false;
        titleShiftY = 0;
        hideTitle = false;
        titleLabelIdx = -1;
        freeLabels.clear();

        backdropOn = false;
        crCardX0 = Float.NaN;
        decorGrew = false;
        float x0 = lp, y0 = tp, x1 = lp + acc.fp$imageWidth(), y1 = tp + acc.fp$imageHeight();
        // vanRect keeps the bare image rect, before the tab, book and widget growth, so the shadow
        // follows the image only.
        vanRect[0] = x0; vanRect[1] = y0; vanRect[2] = x1 - x0; vanRect[3] = y1 - y0;
        // A zero width marks "no book backdrop" for vanillaShadow.
        vanBook[2] = 0;
        if (s instanceof CreativeModeInventoryScreen) {
            y0 -= 32; y1 += 32; // room for the tabs above and below the image
        }
        if (s instanceof AbstractRecipeBookScreen<?> rs) {
            var book = ((AbstractRecipeBookScreenAccessor) rs).fp$recipeBook();
            if (book != null && book.isVisible()) {
                var ba = (RecipeBookComponentAccessor) book;
                int bx = ba.fp$xOrigin(), by = ba.fp$yOrigin();
                vanBook[0] = bx + 3; vanBook[1] = by + 3; vanBook[2] = 141; vanBook[3] = 160;
                x0 = Math.min(x0, bx - 32); y0 = Math.min(y0, by);
                x1 = Math.max(x1, bx + RecipeBookComponent.IMAGE_WIDTH); y1 = Math.max(y1, by + RecipeBookComponent.IMAGE_HEIGHT);
            }
        }
        // Visible widgets near the image widen the panel; widgets far from it are ignored.
        for (GuiEventListener child : s.children()) {
            if (!(child instanceof AbstractWidget wid) || !wid.visible || wid.getWidth() <= 0) continue;
            if (wid instanceof FpWidgets.FpButton) continue; // our own buttons never shape the panel
            float wx0 = wid.getX(), wy0 = wid.getY(), wx1 = wx0 + wid.getWidth(), wy1 = wy0 + wid.getHeight();
            // Bounds grow while looping, so a widget can be admitted only because an earlier one
            // widened the box.
            if (wx1 < x0 - 40 || wx0 > x1 + 40 || wy1 < y0 - 40 || wy0 > y1 + 40) continue;
            x0 = Math.min(x0, wx0); y0 = Math.min(y0, wy0); x1 = Math.max(x1, wx1); y1 = Math.max(y1, wy1);
        }
        // Pad by 1, then clamp to the screen.
        x0 = Math.max(0, x0 - 1); y0 = Math.max(0, y0 - 1);
        x1 = Math.min(guiW, x1 + 1); y1 = Math.min(guiH, y1 + 1);

        // One panel carries the whole vanilla screen; an existing inventory panel is reused so
        // its other state carries over.
        Panel p = null;
        for (Panel old : panels) if (old.role == Role.INVENTORY) p = old;
        if (p == null) p = new Panel(Role.INVENTORY);
        p.x = x0; p.y = y0; p.w = x1 - x0; p.h = y1 - y0;
        p.body = null; p.grid = null; p.result = null; p.dx = p.dy = 0;
        p.owner = null; p.cells.clear();
        // All other panels, labels included, are dropped; only the inventory panel survives.
        panels.clear();
        panels.add(p);
        widgetRects.clear();
        merchantCardOn = false;
        computeBasePieces();
    }

    private final float[] vanRect = new float[4];
    private final float[] vanBook = new float[4];
    static final int MERCHANT_LIST_X1 = 102;

    /** Whether a BOOK panel is present. */
    private boolean boxesHadTrades() {
        for (Panel p : panels) if (p.role == Role.BOOK) return true;
        return false;
    }

    private void vanillaShadow(VertexConsumer vc, Panel p) {
        float a = p.alpha * uiOpacity;
        if (vanBook[2] > 0) rect(vc, p.model, vanBook[0], vanBook[1], vanBook[2], vanBook[3], Colors.withAlpha(0xFF161616, a));
        if (shadowStrength <= 0.01f) return;
        // shadowStrength saturates near 0.42, so shadow alpha never exceeds 0.55 of the panel
        // alpha.
        int sh = Colors.withAlpha(0xFF000000, a * Math.min(1f, shadowStrength * 2.4f) * 0.55f);
        // As in followOwners, model y runs opposite to GUI y, so the negative y places the shadow
        // lower.
        Matrix4f sm = tm(p.model).translate(1.5f, -(3f + p.lift * 0.4f), -2f);
        ring(vc, sm, vanRect[0] + 2, vanRect[1] + 2, vanRect[2] - 4, vanRect[3] - 4, 4f, 8f + p.lift * 0.4f, sh, sh, 0, 0);
    }

    // --- snap & align -------------------------------------------------

    /** Reused LABEL panels, one per placed label. */
    private final List<Panel> labelPool = new ArrayList<>();

    private void buildLabelPanels() {
        int n = 0;
        List<Panel> owners = ownerList; owners.clear();
        owners.addAll(panels); // labels added below must not become owners of other labels
        for (float[] l : freeLabels) {
            // Prefer the nearest panel below the label; any other panel is heavily penalised.
            Panel best = null; float bd = Float.MAX_VALUE;
            float lb = l[1] + l[3], lcx = l[0] + l[2] / 2;
            for (Panel o : owners) {
                // On the smithing screen the decoration never owns a label.
                if (o.role == Role.DECOR && layoutScreen instanceof SmithingScreen) continue;
                float ox0 = o.x + o.dx, ox1 = ox0 + o.w, oy0 = o.y + o.dy;
                // Below means the owner's top is at most 3 above the label bottom and the label
                // reaches within 24 of the owner's sides.
                boolean below = oy0 >= lb - 3 && l[0] < ox1 + 24 && l[0] + l[2] > ox0 - 24;
                float cx = Math.max(ox0, Math.min(ox1, lcx));
                // The 1000 penalty makes any owner below the label win over one that is not.
                // Horizontal distance is measured from the label centre to the owner's span at
                // half weight: an owner 5 below and 10 to the side scores 10.
                float d = (below ? 0 : 1000f) + Math.abs(oy0 - lb) + Math.abs(cx - lcx) * 0.5f;
                if (d < bd) { bd = d; best = o; }
            }
            // With no owners the label is dropped, as freeLabels is cleared anyway.
            if (best == null) continue;
            // Pooled panels are reused by index; entries past n stay idle.
            Panel p = n < labelPool.size() ? labelPool.get(n) : null;
            if (p == null) labelPool.add(p = new Panel(Role.LABEL));
            n++;
            p.x = l[0]; p.y = l[1]; p.w = l[2]; p.h = l[3];
            p.dx = best.dx; p.dy = best.dy;
            p.body = null; p.cells.clear(); p.result = null; p.grid = null;
            p.owner = best; p.ly = 0; p.lx = 0;
            panels.add(p);
        }
        freeLabels.clear();
        // The anvil cost label hangs under the result panel's lower-right corner.
        Panel res = null; for (Panel q : panels) if (q.role == Role.RESULT) res = q;
        if (anvilCostRect != null && res != null) {
            Panel p = n < labelPool.size() ? labelPool.get(n) : null;
            if (p == null) labelPool.add(p = new Panel(Role.LABEL));
            float[] r = anvilCostRect;
            p.x = r[0]; p.y = r[1]; p.w = r[2]; p.h = r[3];
            p.dx = res.dx; p.dy = res.dy;
            p.body = null; p.cells.clear(); p.result = null; p.grid = null;
            // These offsets put the label's right edge on the result's right edge and its top 3
            // below the result. For example, result right 126 and label right 150 give lx = -24.
            p.owner = res; p.lx = res.x + res.w - (r[0] + r[2]); p.ly = res.y + res.h + 3 - r[1];
            panels.add(p);
        }
    }

    private void followOwners() {
        for (Panel p : panels) {
            if (p.role != Role.LABEL || p.owner == null) continue;
            // This copies the owner's current model, so owner matrices must already be set.
            p.model.set(p.owner.model);
            if (p.lx != 0 || p.ly != 0) p.model.translate(p.lx, -p.ly, 0);
            p.model.invert(p.inv);
            p.alpha = p.owner.alpha; p.lift = 0; // fades with its owner
        }
    }

    /** Pushes the inventory and hotbar down, by at most 24, so they clear the panels above them. */
    private void separatePanels() {
        float upperBottom = -Float.MAX_VALUE, invTop = Float.MAX_VALUE, invX0 = 0, invX1 = 0;
        for (Panel p : panels)
            if (p.role == Role.INVENTORY) {
                invTop = p.body != null ? Math.min(p.y, p.body[1]) : p.y;
                invX0 = p.x;
                invX1 = p.x + p.w;
            }
        // Every offset restarts from zero here, so this pass must run before the passes that add
        // to dx or dy (alignGrids, spaceHotbar, the anvil and merchant moves), or their work is
        // lost.
        for (Panel p : panels) { p.dy = 0; p.dx = 0; } // offsets are recomputed from zero
        if (layoutScreen instanceof CreativeModeInventoryScreen) return;
        if (invTop == Float.MAX_VALUE) return;
        for (Panel p : panels) {
            if (p.role == Role.INVENTORY || p.role == Role.HOTBAR) continue;
            float bot = p.body != null ? Math.max(p.y + p.h, p.body[1] + p.body[3]) : p.y + p.h;
            // Panels reaching more than 24 below the inventory top count as beside it, not above.
            if (bot > invTop + 24) continue;
            if (p.x < invX1 && p.x + p.w > invX0 && p.y < invTop) upperBottom = Math.max(upperBottom, bot);
        }
        float gap = 4;
        // Upper bottom 100 and inventory top 98 give d = 6. With no panel above, upperBottom stays
        // at -MAX and this returns.
        float d = upperBottom + gap - invTop;
        if (d <= 0) return;
        d = Math.min(d, 24);
        for (Panel p : panels) {
            if (p.role != Role.INVENTORY && p.role != Role.HOTBAR) continue;
            p.dy = d;
        }
    }

    /** Centres each grid panel on its nearest grid neighbour, in two passes. */
    private void alignGrids() {
        for (int pass = 0; pass < 2; pass++)
        for (Panel a : panels) {
            if (!gridBounds(a, alignA)) continue;
            float best = 0, bestGap = Float.MAX_VALUE;
            for (Panel b : panels) {
                if (b == a || !gridBounds(b, alignB)) continue;
                float sh = GridAlign.centreShift(alignA, alignB);
                // This is the vertical separation, negative when the grids overlap. The nearest
                // neighbour with a nonzero shift wins, and the first one found wins ties.
                float gap = Math.max(alignA[1] - alignB[3], alignB[1] - alignA[3]);
                if (sh != 0 && gap < bestGap) { best = sh; bestGap = gap; }
            }
            // Offsets accumulate over both passes, and each pass reads the current dx.
            if (best != 0) a.dx += best;
        }
    }

    private final float[] alignA = new float[4], alignB = new float[4];
    private static final float ANVIL_NAME_LEFT = 14;
    /** How far the anvil cost label was moved right. */
    public float anvilCostShift;
    static final int SMITH_STAND_UP = 10;
    static final float CARTO_RESULT_RIGHT = 18;
    private static final float MERCHANT_LEVEL_GAP = 10;
    private static final float SMITH_STAND_GAP = 8;

    private void anvilCost(AbstractContainerScreen<?> s, AbstractContainerScreenAccessor acc, int lp, int tp) {
        anvilCostShift = 0; anvilCostRect = null;
        if (!(s instanceof AnvilScreen as) || vanillaUi() || mc.player == null) return;
        AnvilMenu menu = (AnvilMenu) as.getMenu();
        int cost = menu.getCost();
        if (cost <= 0) return; // no cost, nothing to place
        Component txt;
        if (cost >= 40 && !mc.player.hasInfiniteMaterials()) txt = Component.translatable("container.repair.expensive");
        else if (menu.getSlot(2).hasItem()) txt = Component.translatable("container.repair.cost", cost);
        else return; // no result, no cost string
        int w = mc.font.width(txt), iw = acc.fp$imageWidth();
        float x0 = lp + iw - 8 - w - 4, x1 = lp + iw - 8;
        // The shift moves the label's left edge 6 past the image's right edge. With lp = 100, iw =
        // 176 and text width 50, the label spans 214..268 and the shift is 68.
        float shift = lp + iw + 6 - x0;
        // Skip when the shifted label would leave the screen.
        if (x1 + shift + 2 > guiW) return;
        anvilCostShift = shift;
        anvilCostRect = f4(x0 + shift, tp + 67, x1 - x0, 12);
    }

    /** Lifts the upper panels, by at most 24, so the cost label fits between the result and the inventory. */
    private void makeRoomForAnvilCost() {
        Panel res = null;
        for (Panel q : panels) if (q.role == Role.RESULT) res = q;
        if (res == null) return;
        // This needs anvilCostRect to be set. The need is the result bottom, plus 3, the label
        // height, and 3.
        float need = res.y + res.dy + res.h + 3 + anvilCostRect[3] + 3;
        for (Panel q : panels) {
            if (q.role != Role.INVENTORY) continue;
            float top = (q.body != null ? Math.min(q.y, q.body[1]) : q.y) + q.dy;
            // With a result bottom of 80, a label 12 tall and an inventory top of 90, need is 98
            // and everything but inventory and hotbar rises 8. The rise is capped at 24.
            float d = Math.min(24, need - top);
            if (d > 0) for (Panel o : panels)
                if (o.role != Role.INVENTORY && o.role != Role.HOTBAR) o.dy -= d;
        }
    }

    /** Moves the panels above the input (the name field) to the input's left edge, less ANVIL_NAME_LEFT, and up 4. */
    private void alignAnvilName() {
        Panel in = null;
        for (Panel p : panels) if (p.role == Role.CONTAINER) in = p;
        if (in == null) return;
        for (Panel p : panels) {
            if (p == in || p.role == Role.RESULT || p.role == Role.INVENTORY
                || p.role == Role.HOTBAR || p.role == Role.LABEL) continue;
            if (p.y + p.h > in.y + 2 || p.x <= in.x) continue;
            // Prior dx is kept; the move puts the unshifted x at in.x - 14.
            p.dx += in.x - p.x - ANVIL_NAME_LEFT;
            p.dy -= 4;
        }
    }

    /** Lifts the decoration (merchant level) to keep MERCHANT_LEVEL_GAP above the slot panels. */
    private void liftMerchantLevel() {
        Panel lv = null;
        float slotsTop = Float.MAX_VALUE;
        for (Panel p : panels) {
            if (p.role == Role.DECOR) lv = p;
            else if (p.role == Role.CONTAINER || p.role == Role.RESULT) slotsTop = Math.min(slotsTop, p.y + p.dy);
        }
        // This only acts when the decoration's bottom sits no more than 2 below the slots' top.
        if (lv == null || slotsTop == Float.MAX_VALUE || lv.y + lv.h > slotsTop + 2) return;
        float d = lv.y + lv.dy + lv.h + MERCHANT_LEVEL_GAP - slotsTop;
        if (d <= 0) return;
        // The cap stops the decoration's top from going above 16.
        d = Math.min(d, Math.max(0, lv.y + lv.dy - 16));
        lv.dy -= d;
    }

    /** Whether the decoration box lies between the container and result boxes. */
    private static boolean decorBetween(Map<Role, float[]> boxes) {
        float[] d = boxes.get(Role.DECOR), c = boxes.get(Role.CONTAINER), r = boxes.get(Role.RESULT);
        if (d == null || c == null || r == null) return false;
        // Boxes are [x0, y0, x1, y1]. lo is the nearer right edge and hi the farther left edge,
        // each widened by 4.
        float lo = Math.min(c[2], r[2]), hi = Math.max(c[0], r[0]);
        return d[0] >= lo - 4 && d[2] <= hi + 4;
    }

    /** Moves the smithing stand right of the panels beside it, keeping it on screen. */
    private void clearSmithStand() {
        Panel st = null;
        for (Panel p : panels) if (p.role == Role.DECOR) st = p;
        if (st == null) return;
        float right = -Float.MAX_VALUE;
        for (Panel p : panels) {
            if (p == st || p.role == Role.INVENTORY || p.role == Role.HOTBAR
                || p.role == Role.LABEL || p.role == Role.BOOK) continue;
            if (p.y + p.dy >= st.y + st.dy + st.h || p.y + p.dy + p.h <= st.y + st.dy) continue;
            right = Math.max(right, p.x + p.dx + p.w);
        }
        float d = right + SMITH_STAND_GAP - (st.x + st.dx);
        if (right == -Float.MAX_VALUE || d <= 0) return;
        // The stand only moves right, and its right edge stays 4 inside the screen.
        st.dx += Math.min(d, Math.max(0, guiW - 4 - (st.x + st.dx + st.w)));
    }

    private static boolean gridBounds(Panel p, float[] r) {
        // && binds tighter than ||, so this rejects a non-grid role, fewer than two cells, or a
        // panel that already has a grid array.
        if (p.role != Role.CONTAINER && p.role != Role.INVENTORY && p.role != Role.HOTBAR
            || p.cells.size() < 2 || p.grid != null) return false;
        // r becomes [minX, minY, maxX, maxY] over the cells, then shifted by the panel's offsets.
        r[1] = r[0] = Float.MAX_VALUE; r[3] = r[2] = -Float.MAX_VALUE;
        float size = p.cells.get(0)[2];
        for (float[] c : p.cells) {
            if (Math.abs(c[2] - size) > 0.5f) return false; // mixed sizes are no grid
            r[0] = Math.min(r[0], c[0]); r[1] = Math.min(r[1], c[1]);
            r[2] = Math.max(r[2], c[0] + c[2]); r[3] = Math.max(r[3], c[1] + c[2]);
        }
        r[0] += p.dx; r[2] += p.dx; r[1] += p.dy; r[3] += p.dy;
        return true;
    }

    /** The recipe book slides left, clear of the boxes at its own level. */
    private void keepBookClear() {
        Panel b = null;
        for (Panel p : panels) if (p.role == Role.BOOK) b = p;
        if (b == null || layoutScreen instanceof MerchantScreen) return;
        float minX = Float.MAX_VALUE;
        for (Panel p : panels) {
            if (p == b || p.y + p.h < b.y || p.y > b.y + b.h) continue;
            minX = Math.min(minX, p.x);
        }
        float over = b.x + b.w + 8 - minX;
        // This overwrites dx rather than adding, and stops the book's left edge at 36. For
        // example, b.x = 50 and over = 30 give dx = -14.
        if (over > 0 && minX != Float.MAX_VALUE) b.dx = -Math.min(over, Math.max(0, b.x - 36));
    }

    /** The hotbar stands 4 below the inventory, except on the creative screen. */
    private void spaceHotbar() {
        if (layoutScreen instanceof CreativeModeInventoryScreen) return;
        // This adds to dy, so it must follow separatePanels, which zeroes all offsets.
        for (Panel p : panels) if (p.role == Role.HOTBAR) p.dy += 4;
    }

    // --- section labels by attachment --------------------------------

    /** Attaches one text line to the box just below it, or records it as a free label. */
    private boolean attachLabel(Map<Role, float[]> boxes, float lx, float ly, float lw) {
        if (lw <= 0) return false;
        // The text line is taken as 8 tall, padded by 1 on each side.
        float x0 = lx - 1, y0 = ly - 1, x1 = lx + lw + 1, y1 = ly + 9;
        float[] best = null; float bestGap = 16;
        for (float[] b : boxes.values()) {
            float gap = b[1] - y1;
            // A caption may also start left of the box if it reaches past the box's middle.
            boolean overlapX = (x0 >= b[0] - 14 && x1 <= b[2] + 14)
                || (x0 < b[0] && x0 >= b[0] - 40 && x1 > b[0] + (b[2] - b[0]) * 0.5f && x1 <= b[2] + 14);
            // Only boxes whose top lies between 4 above and 16 below the text bottom qualify.
            if (overlapX && gap > -4 && gap < bestGap) { best = b; bestGap = gap; }
        }
        // Free labels are stored as [x, y, w, h], unlike the [x0, y0, x1, y1] boxes.
        if (best == null) { freeLabels.add(f4(x0 - 4, y0 - 2, x1 - x0 + 8, y1 - y0 + 3)); return false; }
        // The box grows to take in the label, while its bottom edge is left unchanged.
        best[0] = Math.min(best[0], x0); best[1] = Math.min(best[1], y0); best[2] = Math.max(best[2], x1);
        return true;
    }

    private final float[] fitRc = new float[4];

    // ----- Input mapping -----

    private double ndcX, ndcY;

    /**
     * A ray hit: gui coordinates, the panel hit (null for the base plane) and the ray distance.
     */
    private record Hit(double gx, double gy, Panel panel, double t) {}

    private int mapVersion, poseVersion;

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
    private final List<?>[] cellLists = new List[Role.values().length];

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
                .rotateY((float) Math.toRadians(parX * PARALLAX_K))
                .rotateX((float) Math.toRadians(baseTilt - parY * 0.75f * PARALLAX_K))
                .scale(s, s, s);
        base.invert(baseInv);

        // Flat group: the same pose as base.
        group.identity().translate(-previewMix * distance * tanY * aspect * 0.42f, 0, -distance)
                .rotateY((float) Math.toRadians(parX * PARALLAX_K))
                .rotateX((float) Math.toRadians(baseTilt - parY * 0.75f * PARALLAX_K))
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
                float u = Ease.clamp01((t - HOTBAR_DELAY) / HOTBAR_OPEN);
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
    /** Auto-fit of the world-placed menu, smoothed over frames. */
    private float fitS = 1f, fitX, fitY;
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

    private final float[] ndcA = new float[4], ndcB = new float[4];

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
        // The transposed rotation undoes the view rotation; with translation cleared, faceRot is a
        // pure rotation.
        faceRot.set(fitView).transpose3x3();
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
    /** Reusable NDC-corner accumulators for the fit solve. */
    private final float[] fitQ0 = new float[4], fitQX = new float[4], fitQY = new float[4];
    /** Eased light factor for the world-placed menu. */
    private float worldLight = 1f;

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
                    .rotateY((float) Math.toRadians(px * PARALLAX_K))
                    .rotateX((float) Math.toRadians(baseTilt - py * 0.75f * PARALLAX_K)).scale(s1, s1, s1);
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
    private double hitGx, hitGy, hitT;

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

    // ----- Bounding box tracking -----

    // Bounds (NDC) of everything drawn while bbOn is set, so the supersampled resolve can cover just
    // that region; bbAll requests the full screen.
    static boolean bbOn;
    static boolean bbAll;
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
        float y0 = Math.min(y, y - t), spanH = Math.max(1, h + 2 * Math.abs(t));
        int[] ci = colA, co = colB;
        boolean fi = inTop == inBottom, fo = outTop == outBottom;
        for (int i = 0; i < n; i++) {
            ci[i] = fi ? inTop : Colors.lerpColor(inTop, inBottom, (in[2 * i + 1] - y0) / spanH);
            co[i] = fo ? outTop : Colors.lerpColor(outTop, outBottom, (out[2 * i + 1] - y0) / spanH);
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
    private boolean mPoolWarned;

    /** A temporary copy of src from a ring pool; warns once when a frame takes more than the pool holds. */
    Matrix4f tm(Matrix4f src) {
        // Only the count since mPoolFrameStart is checked, and the flag limits this to a single
        // warning per instance.
        if (mPoolI - mPoolFrameStart >= mPool.length && !mPoolWarned) {
            mPoolWarned = true;
            FloatingPanelsClient.LOG.warn("Floatory: more than {} temporary matrices in one frame, the pool may alias",
                    mPool.length);
            assert false : "matrix pool overflow";
        }
        // The mask 0xff matches the 256-slot pool, so the index wraps. A matrix handed out here is
        // overwritten after 256 further calls, so callers must not hold it that long.
        return mPool[mPoolI++ & 0xff].set(src);
    }

    private void drawCard(VertexConsumer vc, Panel p) {
        // VANILLA UI: only the vanilla shadow — no theme, no glass, no decorations.
        if (vanillaUi()) {
            vanillaShadow(vc, p);
            return;
        }
        Theme th = activeTheme();
        boolean classic = th.fx == Theme.Fx.PIXEL;
        boolean vision = th.fx == Theme.Fx.VISION;
        float a0 = p.alpha * uiOpacity;

        // HYBRID self-luminance: the aura behind panels with a grid, an anchor or glow.
        if (backdrop && backdropOn && sm() == Mode.HYBRID && hybridGlow > .001f
                && p.role != Role.LABEL && (p.grid != null || p.anchored || p.glow > 0.02f))
            cardStyles.aura(vc, p, a0);

        boolean dia = vision && cardStyles.showDiamond(p);
        if (dia) cardStyles.diamond(vc, p, a0);

        // A hotbar with cells is drawn by the hotbar renderer and returns here. Only Vision falls
        // through to the stone body and the cell loop.
        if (p.role == Role.HOTBAR && !p.cells.isEmpty()) {
            if (hotbar.useVanillaBar()) {
                hotbar.vanillaBar(vc, p);
                return;
            }
            if (!vision) {
                hotbar.themedBar(vc, p);
                return;
            } // Vision: the stone body below
        }

        // cardRect is a shared scratch array refilled on every call. body and the copy use the x,
        // y, w, h order.
        float[] rc = cardRect; // the body rect, when set, replaces the panel bounds
        if (p.body != null) System.arraycopy(p.body, 0, rc, 0, 4);
        else { rc[0] = p.x; rc[1] = p.y; rc[2] = p.w; rc[3] = p.h; }

        // The backing: a solid pixel plate, a board, or glassmorphism.
        if (classic) cardStyles.classicBody(vc, p, rc[0], rc[1], rc[2], rc[3]);
        else if (vision) cardStyles.boardBody(vc, p, rc[0], rc[1], rc[2], rc[3]);
        else cardStyles.glassBody(vc, p, rc[0], rc[1], rc[2], rc[3]);

        // Grid→result arrow crafting cue.
        if (p.grid != null) mergedArrow(vc, p, a0, false);

        if (decorations) cardStyles.enchantWell(vc, p, a0);
        if (decorations && p.role == Role.CONTAINER) screenDecor.decorate(vc, p, a0);

        if (sm() == Mode.SPATIAL && p.role == Role.CONTAINER) drawArrow(vc, p.model, a0);

        float a = p.alpha * uiOpacity;
        // Panel body opacity slightly fades cells/well with the card.
        float cellA = a * (0.35f + 0.65f * panelOpacity);
        float rimA = a * (0.45f + 0.55f * panelOpacity);
        float r = th.radius;
        org.joml.Matrix4f m = p.model; // the same transform as the body — slots ride with it
        for (float[] c : p.cells) {
            // c holds x, y, size and slot index. Tiles over 20 px are treated as result tiles.
            boolean big = c[2] > 20;
            float cx = c[0] + 1, cy = c[1] + 1, cs = c[2] - 2; // inset 1: hairline gap
            // Classic uses square cells, Vision fixed radii, and the others are capped by the
            // theme radius.
            float cr = classic ? 0 : vision ? (big ? 6f : 4f) : (big ? Math.min(4f, r) : Math.min(2.5f, r));
            // Slot indices compare after truncation. A hovered index of -1 matches no cell.
            boolean hot = slotHighlight && (int) c[3] == hoveredSlotIndex;
            float ck = tintFor(p) * 0.6f;
            if (vision) {
                float vk = p.role == Role.HOTBAR ? .42f : dia ? .14f : 0f;
                int top = tint(th.cellTop, vk), bot = tint(th.cellBottom, vk);
                int sd = Colors.withAlpha(th.cellEdgeTop, cellA), hl = Colors.withAlpha(th.cellEdgeBottom, cellA);
                // shadow edge, highlight edge, then the carved face slightly above
                roundRect(vc, m, cx - 1, cy - 1, cs + 1, cs + 1, 1.5f, sd, sd);
                roundRect(vc, m, cx, cy, cs + 1, cs + 1, 1.5f, hl, hl);
                // cellM1 and cellM2 are scratch matrices. set(m) copies, so m stays untouched. The
                // face sits 0.02 above the edges and the hover at 0.06.
                aaRound(vc, cellM1.set(m).translate(0, 0, 0.02f), cx, cy, cs, cs, 1, Colors.withAlpha(top, cellA), Colors.withAlpha(bot, cellA));
                if (big) ring(vc, m, cx - 1, cy - 1, cs + 2, cs + 2, 2, -1,
                        Colors.withAlpha(0xCC000000 | th.resultEdge, rimA), Colors.withAlpha(0x88000000 | th.resultEdge, rimA),
                        Colors.withAlpha(0xCC000000 | th.resultEdge, rimA), Colors.withAlpha(0x88000000 | th.resultEdge, rimA));
                if (hot && slotGlow > 0.01f) {
                    org.joml.Matrix4f hm = cellM2.set(m).translate(0, 0, 0.06f);
                    int e = Colors.withAlpha(0xFF000000 | th.accent, slotGlow * a);
                    roundRect(vc, hm, cx, cy, cs, cs, 1f, Colors.withAlpha(0xFFFFFFFF, 0.12f * slotGlow * a), Colors.withAlpha(0xFFFFFFFF, 0.06f * slotGlow * a));
                    ring(vc, hm, cx - 0.5f, cy - 0.5f, cs + 1, cs + 1, 1.5f, 1.5f, e, e, e, e);
                    fringe(vc, hm, cx - 0.5f, cy - 0.5f, cs + 1, cs + 1, 1.5f, e, e);
                }
                // Vision has drawn its own hover highlight, so the shared one below is skipped.
                continue;
            } else if (classic) {
                // Shulker boxes get a darker well; everything else keeps the vanilla slot fill.
                float sk = shulkerK(p);
                int well = p.role == Role.HOTBAR ? th.px(0xFF8B8B8B)
                        : sk > 0 ? shulkerDark(0.72f)
                        : th.px(0xFF8B8B8B);
                // result tiles blend the result edge colour into the dark rim
                int dk = big ? Colors.withAlpha(
                        0xFF000000 | Colors.lerpColor(th.px(0xFF373737), 0xFF000000 | th.resultEdge, 0.25f),
                        cellA)
                        : Colors.withAlpha(th.px(0xFF373737), cellA);
                int wt = Colors.withAlpha(th.px(0xFFFFFFFF), cellA);
                int wc = Colors.withAlpha(well, cellA);
                // vanilla slot: a 3x3 of 1px bands around the well (dark top-left,
                // lit bottom-right, well-coloured off-corners)
                // row/col bounds 0..3 → [q-1, q, q+cs, q+cs+1]
                float[] sx = gridX, sy = gridY;
                sx[0] = cx - 1; sx[1] = cx; sx[2] = cx + cs; sx[3] = cx + cs + 1;
                sy[0] = cy - 1; sy[1] = cy; sy[2] = cy + cs; sy[3] = cy + cs + 1;
                for (int j = 0; j < 3; j++)
                    for (int i = 0; i < 3; i++)
                        if (i == 1 && j == 1) rect4(vc, m, cx, cy, cs, cs, wc, Colors.withAlpha(Colors.lerpColor(well, 0xFF000000, 0.04f), cellA));
                        else {
                            // Bands around the well: the top-right and bottom-left corners take
                            // the well colour. Any band with i and j both nonzero (bottom or
                            // right) is lit. The top row and left column are dark. For example,
                            // (0, 1) on the left is dark and (1, 2) at the bottom is lit.
                            int col = (i == 2 && j == 0) || (i == 0 && j == 2) ? wc : (j != 0 && i != 0) ? wt : dk;
                            rect(vc, m, sx[i], sy[j], sx[i + 1] - sx[i], sy[j + 1] - sy[j], col);
                        }
            } else {
                aaRound(vc, m, cx, cy, cs, cs, cr, Colors.withAlpha(tint(th.cellTop, ck), cellA),
                        Colors.withAlpha(tint(th.cellBottom, ck), cellA));
                // cell rims: result tiles use the result edge colour; everything else keeps
                // the cell-edge gradient
                int edgeTop = big ? Colors.withAlpha(0xAA000000 | th.resultEdge, rimA)
                        : Colors.withAlpha(th.cellEdgeTop, cellA);
                int edgeBottom = big ? Colors.withAlpha(0x55000000 | th.resultEdge, rimA)
                        : Colors.withAlpha(th.cellEdgeBottom, cellA);
                ring(vc, m, cx, cy, cs, cs, cr, -1f, edgeTop, edgeBottom, edgeTop, edgeBottom);
            }
            if (hot && slotGlow > 0.01f) // translucent lit well + thin ring
            {
                float hk = vision ? .18f : classic ? .28f : .35f;
                int g = Colors.withAlpha(0xFF000000 | th.accent, hk * slotGlow * a);
                roundRect(vc, m, cx, cy, cs, cs, cr, g, Colors.withAlpha(g, .5f));
                int e = Colors.withAlpha(0xFF000000 | th.accent, (vision ? .7f : .9f) * slotGlow * a);
                ring(vc, m, cx, cy, cs, cs, cr, 1f, e, e, e, e);
                fringe(vc, m, cx - 1, cy - 1, cs + 2, cs + 2, cr + 1, e, e);
                ring(vc, m, cx - 1, cy - 1, cs + 2, cs + 2, cr + 1, 3f, Colors.withAlpha(e, .5f), Colors.withAlpha(e, .5f), th.accent, th.accent);
            }
        }
    }

    private float dimMode() {
        // 1 means no dimming. SPATIAL always dims to 0.22, and HYBRID uses the setting.
        return sm() == Mode.SPATIAL ? 0.22f : sm() == Mode.HYBRID ? hybridDim : 1f;
    }

    /**
     * A frame of thickness t around the rect, with chamfered corners and an
     * anti-aliased outer silhouette.
     */
    void notchFrame(VertexConsumer vc, org.joml.Matrix4f m, float x, float y, float w, float h, float t, int c) {
        // Four edge bars outside the rect. The corner squares are left for the chamfer triangles.
        rect(vc, m, x, y - t, w, t, c);
        rect(vc, m, x, y + h, w, t, c);
        rect(vc, m, x - t, y, t, h, c);
        rect(vc, m, x + w, y, t, h, c);
        // the corners are filled with chamfer triangles of the same t
        float[] gx = frameX, gy = frameY; gx[0] = x - t; gx[1] = x; gx[2] = x + w; gx[3] = x + w + t;
        gy[0] = y - t; gy[1] = y; gy[2] = y + h; gy[3] = y + h + t;
        chamferCorners(vc, m, gx, gy, 3, c);
        // octagonal silhouette for the AA fringe
        int n = 0; float[] P = octP;
        // Eight points clockwise from the top-left chamfer, tracing the octagon.
        n = Rects.pt(P, n, gx[1], gy[0]); n = Rects.pt(P, n, gx[2], gy[0]); n = Rects.pt(P, n, gx[3], gy[1]); n = Rects.pt(P, n, gx[3], gy[2]);
        n = Rects.pt(P, n, gx[2], gy[3]); n = Rects.pt(P, n, gx[1], gy[3]); n = Rects.pt(P, n, gx[0], gy[2]); n = Rects.pt(P, n, gx[0], gy[1]);
        polyFringe(vc, m, P, n, aaWidth(), c);
    }

    /**
     * Fill the four outer corners of a gx/gy grid (last index k) with diagonal
     * triangles, giving chamfered corners.
     */
    private void chamferCorners(VertexConsumer vc, org.joml.Matrix4f m, float[] gx, float[] gy, int k, int c) {
        // Each triangle fills the inner half of a corner cell, leaving the outermost corner point
        // empty. k is 3 for a 4-line grid and 5 for a 6-line grid.
        tri(vc, m, gx[1], gy[1], gx[1], gy[0], gx[0], gy[1], c);
        tri(vc, m, gx[k - 1], gy[1], gx[k], gy[1], gx[k - 1], gy[0], c);
        tri(vc, m, gx[k - 1], gy[k - 1], gx[k - 1], gy[k], gx[k], gy[k - 1], c);
        tri(vc, m, gx[1], gy[k - 1], gx[0], gy[k - 1], gx[1], gy[k], c);
    }

    /**
     * Chamfer the corners of a 6x6 grid's outer ring and anti-alias its silhouette,
     * traced through the inner grid points of each edge.
     */
    void chamferOutline(VertexConsumer vc, org.joml.Matrix4f m, float[] gx, float[] gy, int c) {
        chamferCorners(vc, m, gx, gy, 5, c);
        float[] P = octP; int n = 0;
        // The outline skips the corner points so the silhouette follows the chamfer diagonals.
        for (int i = 1; i <= 4; i++) n = Rects.pt(P, n, gx[i], gy[0]); // top edge (no corners)
        for (int j = 1; j <= 4; j++) n = Rects.pt(P, n, gx[5], gy[j]); // right edge
        for (int i = 4; i >= 1; i--) n = Rects.pt(P, n, gx[i], gy[5]); // bottom edge
        for (int j = 4; j >= 1; j--) n = Rects.pt(P, n, gx[0], gy[j]); // left edge
        polyFringe(vc, m, P, n, aaWidth(), c);
    }

    /**
     * Anti-alias a polygon's edges: each edge gets a quad fading from colour c to
     * transparent, offset along the averaged edge normals by about d.
     */
    private void polyFringe(VertexConsumer vc, org.joml.Matrix4f m, float[] P, int n, float d, int c) {
        // Needs a polygon, a positive width and a visible colour. It reads n points as x,y pairs,
        // so octP and octQ must hold 2n floats (chamferOutline passes 16 points).
        if (n < 3 || d <= 0 || (c >>> 24) == 0) return;
        float[] Q = octQ;
        for (int i = 0; i < n; i++) {
            int pi = i == 0 ? n - 1 : i - 1, ni = i + 1 == n ? 0 : i + 1;
            float ax = P[2*i] - P[2*pi], ay = P[2*i+1] - P[2*pi+1];
            float bx = P[2*ni] - P[2*i], by = P[2*ni+1] - P[2*i+1];
            float la = (float) Math.sqrt(ax*ax + ay*ay), lb = (float) Math.sqrt(bx*bx + by*by);
            // A zero-length edge would divide by zero. Its normal collapses to (0, 0) instead.
            if (la < 1e-6f) la = 1f; if (lb < 1e-6f) lb = 1f;
            // With points listed clockwise on screen (y down), as both outline callers do, this
            // normal points outward. For example, the top edge running right gives (0, -1).
            float n1x = ay/la, n1y = -ax/la, n2x = by/lb, n2y = -bx/lb;
            // Miter offset. For a straight run the normals match, so the dot is 1, k = d/2 and the
            // point moves exactly d. At a right-angle corner the dot is 0 and k = d, so the point
            // moves d·√2 along the diagonal. The 0.25 floor caps sharp spikes at k = 4d.
            float k = d / Math.max(0.25f, 1f + n1x*n2x + n1y*n2y);
            Q[2*i] = P[2*i] + (n1x + n2x) * k; Q[2*i+1] = P[2*i+1] + (n1y + n2y) * k;
        }
        // Same RGB with alpha 0, so each fringe quad fades from c on the polygon to transparent at
        // the offset points.
        int o = c & 0x00FFFFFF;
        for (int i = 0; i < n; i++) {
            int j = i + 1 == n ? 0 : i + 1;
            if (P[2*i] == P[2*j] && P[2*i+1] == P[2*j+1]) continue; // degenerate edge — skip the zero-area quad
            vtx(vc, m, P[2*i], P[2*i+1], c);   vtx(vc, m, P[2*j], P[2*j+1], c);
            vtx(vc, m, Q[2*j], Q[2*j+1], o);   vtx(vc, m, Q[2*i], Q[2*i+1], o);
        }
    }

    /** Filled rect with a solid colour. */
    void rect(VertexConsumer vc, org.joml.Matrix4f m, float x, float y, float w, float h, int c) {
        // A zero or negative size draws nothing.
        if (w <= 0 || h <= 0) return;
        vtx(vc, m, x, y, c); vtx(vc, m, x, y + h, c); vtx(vc, m, x + w, y + h, c); vtx(vc, m, x + w, y, c);
    }

    /** Burn progress of the laid-out furnace screen in [0,1], or -1 when there is none. */
    private float burnProgress() {
        // Only a container screen with a furnace menu has progress. The value is clamped to [0,
        // 1].
        if (layoutScreen instanceof AbstractContainerScreen<?> cs && cs.getMenu() instanceof AbstractFurnaceMenu fm) {
            return Ease.clamp01(fm.getBurnProgress());
        }
        return -1f;
    }

    /** Arrow between the crafting grid and the result slot, filled by furnace progress. */
    private void mergedArrow(VertexConsumer vc, Panel p, float a, boolean vanilla) {
        float gx1 = p.grid[0] + p.grid[2] + 3;
        float rx0 = p.result[0] - 3;
        // The 3 px margins sit on each side of the gap between grid and result. Under 6 px no
        // arrow is drawn.
        if (rx0 - gx1 < 6) return;
        float cy = p.result[1] + p.result[3] / 2f;
        float mid = (gx1 + rx0) / 2f;
        // Half-size is capped at 5. A 10 px gap gives hs 4.
        float hs = Math.min(5f, (rx0 - gx1) / 2f - 1);
        // The pixel arrow's origin is 12 px left of the midpoint, half of this 24 px minimum gap.
        if (rx0 - gx1 >= 24) {
            // enough room for the full pixel arrow
            float pr = burnProgress();
            int[] c = vanilla
                    ? new int[]{Colors.withAlpha(0xFF8B8B8B, a), Colors.withAlpha(0xFFFFFFFF, a), Colors.withAlpha(0xFF686868, a)}
                    : arrowColours(a, pr >= 0);
            screenDecor.pixelArrow(vc, tm(p.model).translate(0, 0, 0.5f), Math.round(mid - 12), Math.round(cy - 8),
                    c[0], c[1], c[2], pr);
            return;
        }
        int col = vanilla ? Colors.withAlpha(0xFFE8E8E8, a) : Colors.withAlpha(activeTheme().arrow, a);
        int edge = Colors.withAlpha(0xFF000000, a * (vanilla ? 0.9f : 0.4f));
        // triangles are sent as quads with a repeated tip vertex
        org.joml.Matrix4f m = tm(p.model).translate(0, 0, 0.5f);
        // Outline triangle, 1–2 px larger than the fill and at z 0.5, under the fill at z 1, so
        // only its rim shows.
        vtx(vc, m, mid - hs - 1, cy - hs - 2, edge);
        vtx(vc, m, mid - hs - 1, cy + hs + 2, edge);
        vtx(vc, m, mid + hs + 2, cy, edge);
        vtx(vc, m, mid + hs + 2, cy, edge);
        org.joml.Matrix4f m2 = tm(p.model).translate(0, 0, 1f);
        float prog = burnProgress();
        // While a furnace is open, the base arrow is dimmed so the progress fill at z 1.5 stands
        // out.
        if (prog >= 0) col = Colors.withAlpha(col, 0.45f);
        vtx(vc, m2, mid - hs, cy - hs, col);
        vtx(vc, m2, mid - hs, cy + hs, col);
        vtx(vc, m2, mid + hs, cy, col);
        vtx(vc, m2, mid + hs, cy, col);
        if (prog > 0) {
            int fill = vanilla ? Colors.withAlpha(0xFFFFFFFF, a) : Colors.withAlpha(0xFF000000 | activeTheme().accent, a);
            // The fill is the left part of the triangle up to fx. Its right side is the triangle's
            // own height there. At prog 0.5, fx = mid and hh = hs/2; at 1 it covers the whole
            // triangle.
            float fx = mid - hs + 2 * hs * prog;
            float hh = hs * (1 - prog);
            org.joml.Matrix4f m3 = tm(p.model).translate(0, 0, 1.5f);
            vtx(vc, m3, mid - hs, cy - hs, fill);
            vtx(vc, m3, mid - hs, cy + hs, fill);
            vtx(vc, m3, fx, cy + hh, fill);
            vtx(vc, m3, fx, cy - hh, fill);
        }
    }

    /** Seconds on a clock that wraps every hour; marks that time was used this frame. */
    float uiSeconds() {
        timeUsed = true;
        // Wrapping at 3600 s keeps the float small enough to stay precise: near the top the step
        // is about 0.24 ms. Anything animated from it jumps once an hour.
        return (float) (System.nanoTime() % 3600000000000L / 1e9);
    }

    long animNanos() {
        timeUsed = true;
        return System.nanoTime();
    }

    /** Quad with its vertices emitted in one fixed winding order. */
    void quad(VertexConsumer vc, org.joml.Matrix4f m, float x1, float y1, int c1, float x2, float y2, int c2, float x3, float y3, int c3, float x4, float y4, int c4) {
        // The sign of the cross product tells the winding. Clockwise input is reversed so every
        // quad comes out facing the same way, whatever order the caller passes.
        float cross = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
        if (cross > 0) {
            vtx(vc, m, x1, y1, c1); vtx(vc, m, x4, y4, c4); vtx(vc, m, x3, y3, c3); vtx(vc, m, x2, y2, c2);
        } else {
            vtx(vc, m, x1, y1, c1); vtx(vc, m, x2, y2, c2); vtx(vc, m, x3, y3, c3); vtx(vc, m, x4, y4, c4);
        }
    }

    /** Vertical gradient rect (top→bottom). */
    void rect4(VertexConsumer vc, org.joml.Matrix4f m, float x, float y, float w, float h, int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        vtx(vc, m, x, y, top); vtx(vc, m, x, y + h, bottom); vtx(vc, m, x + w, y + h, bottom); vtx(vc, m, x + w, y, top);
    }

    /** A light band at u∈[0,1] across [x, x+w], peaking at its centre and fading to both sides. */
    void sweep(VertexConsumer vc, org.joml.Matrix4f m, float x, float y, float w, float h, float u, int peak) {
        float half = 9f;
        // The band centre travels from 9 px left of x at u = 0 to 9 px past the right edge at u =
        // 1, so it enters and leaves fully hidden. With w 100 and u 0.5, the centre is x + 50.
        float bc = x - half + (w + 2 * half) * u;
        float lo = x + 3, hi = x + w - 3, y0 = y + 2, y1 = y + h - 2;
        float[] xs = {bc - half, bc, bc + half};
        for (int k = 0; k < 2; k++) {
            // Each half is clipped to the 3 px inset. Alpha falls linearly from 1 at the centre to
            // 0 at 9 px.
            float x0 = Math.max(lo, xs[k]), x1 = Math.min(hi, xs[k + 1]);
            if (x1 <= x0) continue;
            int c0 = Colors.withAlpha(peak, 1f - Math.abs(x0 - bc) / half);
            int c1 = Colors.withAlpha(peak, 1f - Math.abs(x1 - bc) / half);
            vtx(vc, m, x0, y0, c0);
            vtx(vc, m, x0, y1, c0);
            vtx(vc, m, x1, y1, c1);
            vtx(vc, m, x1, y0, c1);
        }
    }

    // back-to-front order by sort depth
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

        Perf.start(Perf.GEOM); // build the geometry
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
                Matrix4f shadowM = tm(base).translate(1, -2.5f, -2); // shadow draws under the pill
                int sh = Colors.withAlpha(activeTheme().shadow, ua * shadowStrength * 0.6f);
                if (shadowStrength > 0.01f)
                    ring(vc, shadowM, l[0] + 1, l[1] + 1, l[2] - 2, l[3] - 2, rr, 6f, sh, sh, 0, 0);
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

        Perf.stop(Perf.GEOM);
        Perf.start(Perf.SUBMIT); // upload, dispatch and resolve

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
                VertexStage.draw(pass, infos[dimIdx]);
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
            Perf.stop(Perf.SUBMIT);
        }
    }

    private static final Matrix4f IDENTITY = new Matrix4f();

    private void resolve(RenderTarget src, RenderTarget dst, RenderPipeline texPipe, VertexStage.Info info) {
        try (RenderPass pass = Compat.pass(() -> "Floatory resolve", dst.getColorTextureView())) {
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", Compat.transform(IDENTITY));
            pipe(pass, texPipe);
            sampler(pass, src.getColorTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            VertexStage.draw(pass, info);
        }
    }

    // ---- render helpers ------------------------------------------------------

    private static void pipe(RenderPass pass, RenderPipeline pipeline) {
        pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
    }

    private static void sampler(RenderPass pass, GpuTextureView view, GpuSampler sampler) {
        // This name must match the sampler name declared by the shader of the pipeline in use.
        pass.setUniform("Sampler0", view, sampler);
    }
}
