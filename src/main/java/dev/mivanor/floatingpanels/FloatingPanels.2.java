package dev.mivanor.floatingpanels;

import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.mivanor.floatingpanels.gui.FpWidgets;
import dev.mivanor.floatingpanels.gui.Poly;
import dev.mivanor.floatingpanels.mixin.AbstractContainerScreenAccessor;
import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.Rects;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2fStack;
import org.joml.Matrix4f;
import org.joml.Vector2f;

public final class FloatingPanels {
    /** True while labels are drawn; their text is matched against the title and inventory-label rects. */
    public boolean inLabels;

    /**
     * Cached once so the loops over roles do not allocate a fresh array on every call.
     */
    private static final Role[] ROLES = Role.values();

    /** One floating panel. */
    public static final class Panel {
        final Role role;
        float x, y, w, h;
        float lift;
        float alpha = 1, glow;
        boolean anchored;
        float[] grid;
        float[] result;
        float dy;
        float dx;
        float sortZ;
        float born = -1;
        float[] body;
        Panel owner;
        float lx, ly;
        float calm;
        float selX = -1;
        float morph;
        final Matrix4f closeFrom = new Matrix4f();
        float closeAlpha = 1;
        /** Flat-page cells (x, y, size). */
        final List<float[]> cells = new ArrayList<>();
        final Matrix4f model = new Matrix4f();
        final Matrix4f inv = new Matrix4f();

        Panel(Role role) { this.role = role; }

        /**
         * Half-open on the right and bottom edges, so two panels that share an edge never both
         * claim the same point.
         */
        boolean contains(double gx, double gy) {
            return gx >= x && gx < x + w && gy >= y && gy < y + h;
        }
    }

    public boolean enabled;
    /** Restyle the hotbar sprites. */
    public boolean customHotbar;
    public boolean flipV = true;
    /** Theme the container sprites and decorations. */
    public boolean decorations;

    private final SpriteStyler sprites = new SpriteStyler(this);

    final Minecraft mc = Minecraft.getInstance();
    private Screen screen;
    private boolean frameActive;
    private GuiRenderState isoState;
    private GuiRenderState overlayState;
    int guiW = 1, guiH = 1;
    Screen layoutScreen;

    private final float[] morphX = new float[12];
    private final float[] morphPX = new float[2];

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
        float m = p.morph, f = 1 - m;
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
    private boolean titleSeen, invLabelSeen, titleCustom;
    private float titleDrawnX, titleDrawnY;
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
                    && d[0] < lp + 102) continue;
            // Drop extents inside a panel box, or overlapping one other than the container.
            boolean inside = false, foreign = false;
            for (Role eK : ROLES) {
                float[] box = boxes.get(eK);
                if (box == null) continue;
                float[] b = box;
                // An extent belongs to a box if the box fully contains it or contains its centre.
                // Overlapping any other non-container box makes it foreign, and it is dropped.
                if (b[0] <= d[0] && b[1] <= d[1] && b[2] >= d[2] && b[3] >= d[3]) inside = true;
                float mx = (d[0] + d[2]) / 2, my = (d[1] + d[3]) / 2;
                if (mx > b[0] && mx < b[2] && my > b[1] && my < b[3]) inside = true;
                else if (eK != Role.CONTAINER && Rects.overlaps(b, d, 0)) foreign = true;
            }
            if (!inside && !foreign) left.add(d);
        }
        if (left.isEmpty()) return;
        float m = 4;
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
        // Any other color passes through unchanged.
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
    Poly sink;
    final Panel hudFlat = new Panel(Role.HOTBAR);
    final Panel hudFlatOff = new Panel(Role.HOTBAR);
    private float[] flatKeyBuf = new float[128];
    private int flatKeyN;
    private final float[][] flatKeyPrev = new float[3][];
    private final boolean[] flatTimed = new boolean[3];
    private Field[] settingFields;
    float themeFlash;

    public boolean perfLow;
    private float perfLowFor, perfOkFor;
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
}
