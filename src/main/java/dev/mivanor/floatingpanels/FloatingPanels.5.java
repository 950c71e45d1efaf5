package dev.mivanor.floatingpanels;
import dev.mivanor.floatingpanels.gui.FpWidgets;
import dev.mivanor.floatingpanels.mixin.AbstractContainerScreenAccessor;
import dev.mivanor.floatingpanels.mixin.AbstractRecipeBookScreenAccessor;
import dev.mivanor.floatingpanels.mixin.CreativeScreenAccessor;
import dev.mivanor.floatingpanels.mixin.RecipeBookComponentAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import org.joml.Matrix4f;

public final class FloatingPanels {
	public boolean hideInventoryLabel;
	public boolean hideTitle;
	public int titleShiftY;
	public int titleShiftX;

	/**
	 * The roles are cached once; all iteration here follows their declaration order, which decides
	 * ties.
	 */
	private static final Role[] ROLES = Role.values();

	public static final class Panel {
		final Role role;
		float x, y, w, h, lift, alpha = 1f, glow;
		boolean anchored;
		/** the slots-only grid rect, set on a CONTAINER panel merged with its result. */
		float[] grid;
		float[] result; // merged container: the result slot rect
		float dy, dx;
		float sortZ;
		float born = -1f;
		/** body rect as x,y,w,h, or null when the body is the whole panel. */
		float[] body;
		Panel owner;
		float lx, ly;
		float calm;
		float selX = -1f;
		float morph;
		final Matrix4f closeFrom = new Matrix4f();
		float closeAlpha = 1f;
		final List<float[]> cells = new ArrayList<>();
		final Matrix4f model = new Matrix4f();
		final Matrix4f inv = new Matrix4f();

		Panel(Role role) { this.role = role; }

		/**
		 * The test is half-open, so a point on the right or bottom edge is outside.
		 */
		boolean contains(double gx, double gy) { return gx >= x && gx < x + w && gy >= y && gy < y + h; }
	}

	public enum Mode {
		FLOAT,
		SPATIAL,
		HYBRID;

		/**
		 * The modes cycle FLOAT, SPATIAL, HYBRID, then back to FLOAT.
		 */
		public Mode next() { return values()[(ordinal() + 1) % values().length]; }

		/**
		 * This gives translation keys such as fp.mode.hybrid, lower-cased under the root locale.
		 */
		public String key() { return "fp.mode." + name().toLowerCase(Locale.ROOT); }

		public String displayName() { return Component.translatable(key()).getString(); }

		/** Case-insensitive lookup; unknown names fall back to FLOAT. */
		public static Mode byName(String s) {
			for (Mode m : values())
				if (m.name().equalsIgnoreCase(s)) return m;
			return FLOAT;
		}
	}
	public int spStyle;

	/** the hotbar rendering lives in its own class. */
	private final HotbarRenderer hotbar = new HotbarRenderer(this);

	final Minecraft mc = Minecraft.getInstance();

	final List<Panel> panels = new ArrayList<>();
	private final List<float[]> freeLabels = new ArrayList<>();
	private final List<float[]> widgetRects = new ArrayList<>();
	int guiW = 1, guiH = 1;
	private boolean backdropOn;
	Screen layoutScreen;
	int originX, originY;

	private static final boolean DEBUG_LAYOUT = Boolean.getBoolean("floatingpanels.debugLayout");
	private final List<float[]> decorSeen = new ArrayList<>();
	private final float[] titleRect = new float[4];
	private final float[] invLabelRect = new float[4];
	private boolean titleSeen;
	private boolean invLabelSeen;
	private boolean titleCustom;
	private float titleDrawnX;
	private float titleDrawnY;
	int screenFrames;
	private boolean decorGrew;

	float crCardX0 = Float.NaN;
	float crCardX1, crCardTop, crBarBottom;
	private Role crTopRole, crBotRole;
	final float[] merchantCard = new float[4]; // x,y,w,h
	boolean merchantCardOn;
	public int smithStandUp;

	private float[] anvilCostRect;

	private int arenaN;
	/** role maps reused by every layout pass; cleared at the start of each layout. */
	private final Map<Role, float[]> lBodies = new EnumMap<>(Role.class);
	private final Map<Role, float[]> lBoxes = new EnumMap<>(Role.class);
	private final Map<Role, List<float[]>> lCells = new EnumMap<>(Role.class);

	private final List<Panel> nextPanels = new ArrayList<>();
	private int titleClear;

	private int titleLabelIdx = -1;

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

		int titleFreeIdx = -1;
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
			smithStandUp = 10;
			boxes.put(Role.DECOR, f4(lp + 121, tp + 20 - 10, lp + 161, tp + 80 - 10));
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
			// After a failed attach, the title's free label is taken to be the last freeLabels
			// entry.
			if (!titleAttached && tw > 0) titleFreeIdx = freeLabels.size() - 1;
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
						float[] rect = boxes.get(key);
						if (rect == null) continue;
						float[] b = rect;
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
		if ((sm() == Mode.HYBRID || (sm() == Mode.SPATIAL && spStyle != 1)) && boxes.containsKey(Role.CONTAINER)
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
				boxes.put(Role.BOOK, f4(bx - 34, by, bx + 147, by + 166));
				bodies.put(Role.BOOK, f4(bx, by, bx + 147, by + 166));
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
						&& !(w instanceof FpWidgets.FpButton) && w.getX() < lp + 102)
					mBottom = Math.max(mBottom, w.getY() + w.getHeight());
			}
			if (mBottom > tp) {
				// The trade list box is at least tp+45 tall before the 3px margin; tp=50 gives a
				// bottom of 98.
				boxes.put(Role.BOOK, f4(lp + 1, tp + 2, lp + 102, Math.max(mBottom, tp + 18 + 27) + 3));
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
				if (q.role == Role.RESULT) q.dx += 18f
					+ (sm() == Mode.FLOAT ? 0f : 10f);
		}
		keepBookClear();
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
				if (merchant && w.getX() < lp + 102) {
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
}
