package dev.mivanor.floatingpanels;

import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.mivanor.floatingpanels.gui.FpWidgets;
import dev.mivanor.floatingpanels.mixin.AbstractContainerScreenAccessor;
import dev.mivanor.floatingpanels.mixin.AbstractRecipeBookScreenAccessor;
import dev.mivanor.floatingpanels.mixin.RecipeBookComponentAccessor;
import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.GridAlign;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import org.joml.Matrix4f;

public final class FloatingPanels {
	public boolean hideInventoryLabel;
	public boolean hideTitle;
	public int titleShiftY;

	public static final class Panel {
		final Role role;
		float x, y, w, h, lift, alpha = 1, glow;
		boolean anchored;
		float[] grid;
		float[] result;
		float dy, dx;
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
		/** [x, y, size] of each slot. */
		final List<float[]> cells = new ArrayList<>();
		final Matrix4f model = new Matrix4f();
		final Matrix4f inv = new Matrix4f();
		Panel(Role role) { this.role = role; }
		/**
		 * Left and top edges are inclusive, right and bottom exclusive; dx and dy are ignored.
		 */
		boolean contains(double gx, double gy) { return gx >= x && gx < x + w && gy >= y && gy < y + h; }
	}

	public float uiOpacity;
	public float shadowStrength;
	final Minecraft mc = Minecraft.getInstance();
	final List<Panel> panels = new ArrayList<>();
	private final List<float[]> freeLabels = new ArrayList<>();
	private final List<float[]> widgetRects = new ArrayList<>();
	int guiW = 1, guiH = 1;
	private boolean backdropOn;
	Screen layoutScreen;
	private boolean decorGrew;
	/** Left edge of the creative tab card (NaN = not set). */
	float crCardX0 = Float.NaN;
	/** Snapshot of the panels that may own a label. */
	private final List<Panel> ownerList = new ArrayList<>();
	private int titleLabelIdx = -1;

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
				x1 = Math.max(x1, bx + 147); y1 = Math.max(y1, by + 166);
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
	final float[] merchantCard = new float[4];
	boolean merchantCardOn;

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
	public int smithStandUp;
	static final int SMITH_STAND_UP = 10;
	static final float CARTO_RESULT_RIGHT = 18;
	/** The placed anvil cost label rect, or null when none is shown. */
	private float[] anvilCostRect;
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
}
