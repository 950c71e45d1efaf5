/*
 * Lists the panel colour themes. Each theme holds ARGB colours, a label-shadow flag, a corner
 * radius and an effect style. selectable() is the single list that cycling, parsing, formatting
 * and lookup by name all go through, so VISION is never reached by those paths. Sets of themes are
 * stored as comma-separated names, and each theme's display name comes from a translation key
 * built from its name.
 */
package dev.mivanor.floatingpanels;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

public enum Theme {
	// glassTop, glassBottom, sheen, rimTop, rimBottom, accent,
	// resultEdge, cellTop, cellBottom, cellEdgeTop, cellEdgeBottom,
	// label, labelShadow, shadow, dim, arrow, radius, fx
	GLASS     (-1204403616, -804121057, 654311423, -2132348161, 721420287, 9427199, 16765562, 1510278924, 973408012, 1342177280, 754974719, -920069, true,  -1711276032, -939524096, -1192561921, 5f, Fx.GLOSS),
	FROST     (-654508545, -522328078, 1493172223, -218103809, -2002799412, 4037631, 14721072, 776365706, 407266954, 1244416102, -1325400065, -14733756, false, 1613249624, -2012211160, -529879312, 6f, Fx.FROST),
	NEON      (-938736104, -535689182, 285167576, -285257768, -297803521, 16732120, 4186367, 1879376140, 1342702360, -1862316072, 1883234559, -6406, true,  -1610612736, -671088640, -385908764, 4f, Fx.NEON),
	AMETHYST  (-1067302250, -736358352, 754974719, -1863395073, 952540415, 13016319, 16758000, 1376781856, 873465376, 1442840576, 954649855, -462593, true,  -1710620652, -1073741824, -924398337, 7f, Fx.CRYSTAL),
	EMBER     (-1002428392, -670103546, 520079504, -1862291344, 1090482224, 16752704, 16765562, 1611138050, 1007158274, 1442840576, 956280944, -3356, true,  -1610612736, -872415232, -922761072, 5f, Fx.EMBER),
	CLASSIC   (-188299578, -188299578, 16777215, -16777216, -16777216, 16777215, 16765562, -7631989, -7631989, -13158601, -1, -12566464, false, 1879048192, -1879048192, -1513240, 1f, Fx.PIXEL),
	CLASSIC_DARK(-197510598, -197510598, 16777215, -16777216, -16777216, 16777215, 16765562, -14540254, -14540254, -15987700, -10855846, -2039584, false, 1879048192, -1879048192, -4934476, 1f, Fx.PIXEL),
	SAKURA    (-620762382, -487141924, 1358954495, -218103809, -1864332626, 16740264, 16757575, 882917472, 480264288, 1216358472, -1325400065, -11919824, false, 1616912448, -2011166188, -521635162, 6f, Fx.PETALS),
	OCEAN     (-1072280996, -670688730, 587202559, -1867976449, 809550048, 4249840, 16769162, 1510085146, 973214234, 1342177280, 814803199, -1508353, true,  -1711273968, -1073739248, -928452353, 6f, Fx.BUBBLES),
	AURORA    (-1072424400, -670561770, 419430399, -1871642688, 1621127423, 6094768, 13144319, 1510213134, 973342222, 1342177280, 812711872, -1376266, true,  -1610612736, -939524088, -932118592, 5f, Fx.AURORA),
	VISION    (-191720808, -192773494, 419430399, -1907998, -6513502, 16765498, 10147568, -13224388, -13882318, -14935008, 1191182335, -1, true,  Integer.MIN_VALUE, 805306368, -1184275, 2.5f, Fx.VISION);

	public enum Fx { GLOSS, FROST, NEON, CRYSTAL, EMBER, PIXEL, VISION, PETALS, BUBBLES, AURORA;
		/**
		 * PETALS, BUBBLES and AURORA are swapped for FROST, GLOSS and NEON on the HUD. Every other
		 * effect is used as it is.
		 */
		public Fx hud() { return switch (this) {
			case PETALS -> FROST;   case BUBBLES -> GLOSS;   case AURORA -> NEON;   default -> this; }; }
	}

	public final int glassTop, glassBottom, sheen, rimTop, rimBottom, accent,
		resultEdge, cellTop, cellBottom, cellEdgeTop, cellEdgeBottom;
	public final int label, shadow, dim, arrow;
	public final boolean labelShadow;
	public final float radius;
	public final Fx fx;

	/**
	 * Only CLASSIC_DARK changes colours here, and only where the RGB part matches one of the
	 * listed values exactly. The alpha byte always passes through unchanged.
	 */
	public int px(int argb) {
		if (this != CLASSIC_DARK) return argb;
		int alpha = argb & 0xFF000000;
		int rgb = argb & 0x00FFFFFF;
		rgb = switch (rgb) {
			case 0x373737 -> 0x0C0C0C;
			case 0x555555 -> 0x1C1C1C;
			case 0x5E5E5E -> 0x1E1E1E;
			case 0x8B8B8B -> 0x222222;
			case 0xC6C6C6 -> 0x3A3A3A;
			case 0xCBCBCB -> 0x3E3E3E;
			case 0xF4F4F4 -> 0x585858;
			case 0xFFFFFF -> 0x5A5A5A;
			default -> rgb;
		};
		return alpha | rgb;
	}

	private Theme(int glassTop, int glassBottom, int sheen, int rimTop, int rimBottom,
			int accent, int resultEdge, int cellTop, int cellBottom,
			int cellEdgeTop, int cellEdgeBottom, int label, boolean labelShadow,
			int shadow, int dim, int arrow, float radius, Fx fx) {
		this.fx = fx;
		this.glassTop = glassTop;
		this.glassBottom = glassBottom;
		this.sheen = sheen;
		this.rimTop = rimTop;
		this.rimBottom = rimBottom;
		this.accent = accent;
		this.resultEdge = resultEdge;
		this.cellTop = cellTop;
		this.cellBottom = cellBottom;
		this.cellEdgeTop = cellEdgeTop;
		this.cellEdgeBottom = cellEdgeBottom;
		this.label = label;
		this.labelShadow = labelShadow;
		this.shadow = shadow;
		this.dim = dim;
		this.arrow = arrow;
		this.radius = radius;
	}

	/**
	 * Returns a new array each call, in declaration order, without VISION.
	 */
	public static Theme[] selectable() {
		return Arrays.stream(values())
			.filter(t -> t != VISION)
			.toArray(Theme[]::new);
	}

	public Theme next() { return next(Set.of()); }

	/**
	 * Returns the first theme after this one that is not hidden, wrapping around the list. For
	 * example, GLASS with FROST hidden gives NEON, and AURORA gives GLASS. The last step of the
	 * loop lands back on this theme, so this theme comes back when every other one is hidden.
	 * VISION is not in the list, so `at` stays 0 and the search starts after GLASS.
	 */
	public Theme next(Set<Theme> hidden) {
		Theme[] ts = selectable();
		int at = 0;
		for (int i = 0; i < ts.length; i++) if (ts[i] == this) at = i;
		for (int k = 1; k <= ts.length; k++) {
			Theme t = ts[(at + k) % ts.length];
			if (!hidden.contains(t)) return t;
		}
		return this;
	}

	/**
	 * Names are matched without regard to case and with spaces trimmed. Unknown names, VISION and
	 * an empty string add nothing, and duplicates merge. A null input gives an empty set.
	 */
	public static EnumSet<Theme> parseSet(String s) {
		EnumSet<Theme> out = EnumSet.noneOf(Theme.class);
		if (s == null) return out;
		for (String part : s.split(",")) {
			for (Theme t : selectable()) {
				if (t.name().equalsIgnoreCase(part.trim())) out.add(t);
			}
		}
		return out;
	}

	/**
	 * Writes names in declaration order with no spaces, so feeding the result back to parseSet
	 * gives the same set. An empty set gives "".
	 */
	public static String formatSet(Set<Theme> set) {
		StringBuilder sb = new StringBuilder();
		for (Theme t : selectable()) {
			if (set.contains(t)) {
				if (sb.length() > 0) sb.append(',');
				sb.append(t.name());
			}
		}
		return sb.toString();
	}

	public String key() {
		// Locale.ROOT keeps lower-casing the same in every locale; CLASSIC_DARK becomes
		// "fp.theme.classic_dark".
		return "fp.theme." + name().toLowerCase(Locale.ROOT);
	}

	public String displayName() {
		return Component.translatable(key()).getString();
	}

	/**
	 * A null or unknown name, or VISION, falls back to CLASSIC.
	 */
	public static Theme byName(String s) {
		for (Theme t : selectable()) if (t.name().equalsIgnoreCase(s)) return t;
		return CLASSIC;
	}
}
