package dev.mivanor.floatingpanels;

import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.Ease;
import dev.mivanor.floatingpanels.util.Rects;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import org.joml.Matrix4f;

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
		final org.joml.Matrix4f closeFrom = new org.joml.Matrix4f();
		float closeAlpha = 1f;
		final List<float[]> cells = new ArrayList<>();
		final org.joml.Matrix4f model = new org.joml.Matrix4f();
		final org.joml.Matrix4f inv = new org.joml.Matrix4f();

		Panel(Role role) { this.role = role; }

		boolean contains(double gx, double gy) {
			// Half-open: the right and bottom edges are outside.
			return gx >= x && gx < x + w && gy >= y && gy < y + h;
		}
	}

	public enum Mode {
		FLOAT, SPATIAL, HYBRID;

		public Mode next() {
			// Cycles in declaration order, wrapping from HYBRID back to FLOAT.
			return values()[(ordinal() + 1) % values().length];
		}

		public String key() {
			return "fp.mode." + name().toLowerCase(Locale.ROOT);
		}

		public String displayName() {
			return Component.translatable(key()).getString();
		}

		/**
		 * Null or unknown names fall back to FLOAT.
		 */
		public static Mode byName(String s) {
			for (Mode m : values()) if (m.name().equalsIgnoreCase(s)) return m;
			return FLOAT;
		}
	}

	public float panelOpacity;
	public float uiOpacity;
	public boolean slotHighlight = false; // light the hovered slot
	public float hybridGlow = 0.6f; // 0 = no per-panel aura
	public float hybridDim = 0.55f; // 1 = no dimming
	public boolean backdrop = false; // Hybrid-only
	public boolean decorations = false; // extra ornament layers
	private final CardStyles cardStyles = new CardStyles(this);
	private final HotbarRenderer hotbar = new HotbarRenderer(this);
	private final ScreenDecor screenDecor = new ScreenDecor(this);
	int hoveredSlotIndex = -1; // index of the hovered slot
	float slotGlow = 0f; // hover highlight strength
	private boolean backdropOn = false;
	Screen layoutScreen; // the screen being laid out (read for furnace progress)

	final org.joml.Matrix4f cellM1 = new org.joml.Matrix4f();
	final org.joml.Matrix4f cellM2 = new org.joml.Matrix4f();
	private final float[] cardRect;
	final float[] gridX;
	final float[] gridY;
	final float[] frameX;
	final float[] frameY;
	final float[] octP;
	final float[] octQ;
	private boolean timeUsed;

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
			float a0 = Math.max(lo, xs[k]), a1 = Math.min(hi, xs[k + 1]);
			if (a1 <= a0) continue;
			int c0 = Colors.withAlpha(peak, 1f - Math.abs(a0 - bc) / half);
			int c1 = Colors.withAlpha(peak, 1f - Math.abs(a1 - bc) / half);
			vtx(vc, m, a0, y0, c0);
			vtx(vc, m, a0, y1, c0);
			vtx(vc, m, a1, y1, c1);
			vtx(vc, m, a1, y0, c1);
		}
	}

}
