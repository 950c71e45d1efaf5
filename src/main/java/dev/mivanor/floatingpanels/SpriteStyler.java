/*
 * Draws themed replacements for named GUI sprites: enchanting-table slots and level badges, the
 * hotbar and offhand slot, recipe-book pieces, villager trade widgets, and creative tabs and
 * scroller. It also paints HUD cards, HUD cells and a book interior. Each style method gets a
 * sprite path and its box, and returns true when it drew the sprite and false when it does not
 * know the path. Colours come from the theme held by the shared FloatingPanels instance, and hover
 * levels come from its keyed hoverOf animations. Several methods write animation state back into
 * that instance so it carries over between frames, and the hotbar selection relies on the hotbar
 * background having been drawn earlier in the same frame.
 */
package dev.mivanor.floatingpanels;

import dev.mivanor.floatingpanels.gui.FpWidgets;
import dev.mivanor.floatingpanels.mixin.AbstractContainerScreenAccessor;
import dev.mivanor.floatingpanels.util.Colors;
import dev.mivanor.floatingpanels.util.Ease;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

final class SpriteStyler {
    /**
     * Owner of every piece of shared state read here: theme, hover animations, layout screen,
     * panels and the hotbar and tab animation fields.
     */
    private final FloatingPanels fp;

    SpriteStyler(FloatingPanels fp) {
        this.fp = fp;
    }


    /**
     * The PIXEL theme hands off to the classic parchment style. Other themes draw a dark rounded
     * well: a left recess up to x + 18.5, a divider at x + 19, a highlight strip from x + 21, then
     * a rim that blends toward the accent as hover rises.
     */
    boolean styleEnchantSlot(GuiGraphicsExtractor g, String path, int x, int y, int w, int h) {
        Theme th = fp.activeTheme();
        if (th.fx == Theme.Fx.PIXEL) return styleEnchantSlotClassic(g, path, x, y, w, h);
        boolean dis = path.endsWith("_disabled");
        boolean hl = path.endsWith("_highlighted");
        // Hover keys are offset per sprite kind so their animations don't collide
        float hv = dis ? 0f : fp.hoverOf(0x0740_0000 + y, hl);

        int accent = 0xFF000000 | th.accent;
        boolean vision = th.fx == Theme.Fx.VISION;
        // Outside VISION the well is the glass bottom colour pushed 45% toward black, so it
        // follows the theme.
        int well = vision ? 0xFF34343A
                : Colors.lerpColor(th.glassBottom | 0xFF000000, 0xFF000000, 0.45f);

        float x0 = x + .5f, y0 = y + .5f, x1 = x + w - .5f, y1 = y + h - .5f;
        // VISION uses a fixed radius of 2. Other themes use 0.6 times the theme radius, clamped to
        // 2 to 4.5: radius 5 gives 3.0, and radius 10 gives 6, which clamps to 4.5.
        float r = vision ? 2f : Math.max(2f, Math.min(4.5f, th.radius * 0.6f));

        // A disabled slot is only a dimmed well and a faint ring, and it returns early without the
        // inner layers.
        if (dis) {
            FpWidgets.smooth(g, x0, y0, x1, y1, r, Colors.withAlpha(Colors.lerpColor(well, 0xFF000000, 0.25f), 0.62f));
            FpWidgets.smoothRing(g, x0, y0, x1, y1, r, 1f,
                    Colors.withAlpha(th.rimBottom | 0xFF000000, 0.30f));
            return true;
        }

        if (hv > 0.01f) {
            // The glow extends 2 px past the slot, but its bottom never goes below originY + 72.
            FpWidgets.smooth(g, x0 - 2, y0 - 2, x1 + 2, Math.min(y1 + 2, fp.originY + 72), r + 2,
                    Colors.withAlpha(accent, 0.30f * hv * fp.glowStrength));
        }
        // At hover 0 the top blends 10% toward the accent; at hover 1 it blends 26%.
        int top = Colors.lerpColor(well, accent, 0.10f + 0.16f * hv);
        int bot = Colors.lerpColor(Colors.lerpColor(well, 0xFF000000, 0.18f), accent, 0.05f + 0.08f * hv);
        FpWidgets.smooth(g, x0, y0, x1, y1, r, Colors.withAlpha(bot, 0.94f));
        // The top tint covers the upper 55% of the slot height over the darker base.
        FpWidgets.smooth(g, x0, y0, x1, y0 + (y1 - y0) * 0.55f, r, Colors.withAlpha(top, 0.6f));
        FpWidgets.smooth(g, x0 + 1.5f, y0 + 1.5f, x + 18.5f, y1 - 1.5f, Math.max(1f, r - 1f),
                Colors.withAlpha(Colors.lerpColor(well, 0xFF000000, 0.35f), 0.85f));
        g.fill(x + 19, y + 3, x + 20, y + h - 3, Colors.withAlpha(th.rimTop | 0xFF000000, 0.18f + 0.20f * hv));
        g.fillGradient(x + 21, y + 1, x + w - 3, y + 2,
                Colors.withAlpha(0xFFFFFFFF, 0.16f + 0.25f * hv), Colors.withAlpha(0xFFFFFFFF, 0.16f + 0.25f * hv));
        // The ring starts from the theme rim at 0.75 or 0.5 alpha and reaches the full accent at
        // hover 1. VISION thickens it to 1.5 px once hover passes 0.5.
        int rim = Colors.lerpColor(Colors.withAlpha(th.rimTop | 0xFF000000, vision ? 0.75f : 0.5f), accent, hv);
        FpWidgets.smoothRing(g, x0, y0, x1, y1, r, (vision && hv > 0.5f) ? 1.5f : 1f, rim);
        return true;
    }

    /**
     * Draws a 13 px circular badge holding a single character taken from the path. The path must
     * start with the level prefix and have at least one character after it, otherwise charAt
     * throws.
     */
    boolean styleEnchantLevel(GuiGraphicsExtractor g, String path, int x, int y, int w, int h) {
        Theme th = fp.activeTheme();
        boolean dis = path.endsWith("_disabled");
        // Only one character is read, so the badge text is always one glyph.
        char n = path.charAt("container/enchanting_table/level_".length());

        float cx = x + w / 2f, cy = y + h / 2f, rr = 6.5f;
        int accent = 0xFF000000 | th.accent;
        if (dis) {
            FpWidgets.smooth(g, cx - rr, cy - rr, cx + rr, cy + rr, rr, Colors.withAlpha(0xFF6A6A70, 0.45f));
            FpWidgets.smoothRing(g, cx - rr, cy - rr, cx + rr, cy + rr, rr, 1f, Colors.withAlpha(0xFFFFFFFF, 0.12f));
        } else {
            // An enabled badge gets an accent halo 1.5 px wider than the disc, scaled by
            // glowStrength, then a darkened accent body.
            FpWidgets.smooth(g, cx - rr - 1.5f, cy - rr - 1.5f, cx + rr + 1.5f, cy + rr + 1.5f, rr + 1.5f,
                    Colors.withAlpha(accent, 0.22f * fp.glowStrength));
            FpWidgets.smooth(g, cx - rr, cy - rr, cx + rr, cy + rr, rr,
                    Colors.lerpColor(accent, 0xFF000000, 0.18f));
            // The lighter cap reaches only to cy + 0.5, so it shades the upper half of the disc.
            FpWidgets.smooth(g, cx - rr + 1, cy - rr + 1, cx + rr - 1, cy + 0.5f, rr - 1,
                    Colors.withAlpha(Colors.lerpColor(accent, 0xFFFFFFFF, 0.35f), 0.7f));
            FpWidgets.smoothRing(g, cx - rr, cy - rr, cx + rr, cy + rr, rr, 1f,
                    Colors.withAlpha(Colors.lerpColor(accent, 0xFFFFFFFF, 0.5f), 0.9f));
        }
        // Perceived brightness of the accent picks dark or light digit text
        int lum = (((th.accent >> 16) & 0xFF) * 299 + ((th.accent >> 8) & 0xFF) * 587 + (th.accent & 0xFF) * 114) / 1000;
        int tc = dis ? 0xA0D0D0D0 : (lum > 150 ? 0xFF1A1A1E : 0xFFFFFFFF);
        String s = String.valueOf(n);
        // The final flag is true only for enabled badges drawn with white text.
        g.text(fp.mc.font, s, Math.round(cx - fp.mc.font.width(s) / 2f), Math.round(cy - 3.5f),
                tc, !dis && lum <= 150);
        return true;
    }

    /**
     * Parchment-style slot used by the PIXEL theme, and callable directly. Unlike the themed
     * version it reads hover even for disabled slots, though only the enabled branch uses it.
     */
    boolean styleEnchantSlotClassic(GuiGraphicsExtractor g, String path, int x, int y, int w, int h) {
        Theme th = fp.activeTheme();
        boolean px = th.fx == Theme.Fx.PIXEL;
        boolean dis = path.endsWith("_disabled");
        boolean hl = path.endsWith("_highlighted");
        float hv = fp.hoverOf(0x0740_0000 + y, hl);

        float x0 = x + .5f, y0 = y + .5f, x1 = x + w - .5f, y1 = y + h - .5f, r = 2.5f;
        int top, bot, edge;
        if (dis) {
            top = 0xFF9E9585; bot = 0xFF8C8374;
            // In PIXEL the disabled edge is a fixed brown; other themes use the theme's bottom rim
            // at 0.7 alpha.
            edge = px ? 0xFF4C463D : Colors.withAlpha(th.rimBottom | 0xFF000000, 0.7f);
        } else {
            top = Colors.lerpColor(0xFFDCCDAA, 0xFFEFE3C6, hv);
            bot = Colors.lerpColor(0xFFC4B28C, 0xFFD9C9A3, hv);
            int idleEdge = px ? 0xFF5C503D : Colors.lerpColor(0xFF6E604A, th.rimTop | 0xFF000000, 0.35f);
            // On hover the edge moves toward white in PIXEL and toward the accent otherwise.
            edge = Colors.lerpColor(idleEdge, px ? 0xFFFFFFFF : 0xFF000000 | th.accent, hv);
        }
        if (!dis && hv > 0.01f) {
            // The hover glow is capped at originY + 72, like the themed slot.
            FpWidgets.smooth(g, x0 - 1.5f, y0 - 1.5f, x1 + 1.5f, Math.min(y1 + 1.5f, fp.originY + 72), r + 1.5f,
                    Colors.withAlpha(px ? 0xFFFFF4C8 : 0xFF000000 | th.accent, 0.35f * hv * fp.glowStrength));
        }
        // The layers paint back to front: a full-size edge, a 1 px inset base, a top-to-bottom
        // gradient, and on enabled slots a highlight line one pixel below the top.
        FpWidgets.smooth(g, x0, y0, x1, y1, r, edge);
        FpWidgets.smooth(g, x0 + 1, y0 + 1, x1 - 1, y1 - 1, r - 1, bot);
        g.fillGradient(x + 2, y + 2, x + w - 2, y + h - 2, top, bot);

        if (!dis) {
            g.fill(Math.round(x0 + 3), Math.round(y0 + 1), Math.round(x1 - 3), Math.round(y0 + 2),
                    Colors.withAlpha(0xFFFFFFFF, 0.45f + 0.30f * hv));
        }
        return true;
    }


    /**
     * Times the hotbar work under the HUD perf bucket. The finally block stops the timer even if
     * drawing throws.
     */
    boolean styleHotbar(GuiGraphicsExtractor g, String path, int x, int y, int w, int h) {
        Perf.start(Perf.HUD);
        try { return styleHotbar0(g, path, x, y, w, h); } finally { Perf.stop(Perf.HUD); }
    }

    /**
     * Handles only the four hotbar paths; anything else returns false. It reads fp.theme directly
     * rather than activeTheme().
     */
    boolean styleHotbar0(GuiGraphicsExtractor g, String path, int x, int y, int w, int h) {
        Theme th = fp.theme;
        boolean px = th.fx == Theme.Fx.PIXEL;
        int accent = 0xFF000000 | th.accent;

        switch (path) {
            case "hud/hotbar" -> {
                // Frame delta for the selection animation, clamped to 100 ms
                long now = System.nanoTime();
                // The first frame, with hbLast at 0, assumes 1/60 s. Later frames clamp to 0..0.1
                // s, so a 16.7 ms gap gives 0.0167 and a half-second stall gives 0.1.
                fp.hbDt = fp.hbLast == 0 ? 1f / 60f
                        : Math.max(0f, Math.min(0.1f, (now - fp.hbLast) / 1e9f));
                fp.hbLast = now;
                // The flat panel is 1 px larger than the sprite on the left, right and top, and 1
                // px taller, so its frame hugs the vanilla bar.
                fp.hudFlat.x = x - 1;
                fp.hudFlat.y = y - 1;
                fp.hudFlat.w = w + 2;
                fp.hudFlat.h = h + 1;
                // Body and selection are cleared every frame before the cells are rebuilt, so
                // stale values never reach drawFlat.
                fp.hudFlat.body = null;
                fp.hudFlat.selX = -1;
                FloatingPanels.hudSlots(fp.hudFlat, x + 2, y + 2, 9, 20, -100);
                fp.drawFlat(g, fp.hudFlat, false);
                return true;
            }
            case "hud/hotbar_selection" -> {
                // Turns the sprite x into a slot index using the hotbar's left edge, guiWidth/2 -
                // 91. With guiWidth 427 the left edge is 122, and x = 181 gives (182 - 122) / 20 =
                // 3.
                int sel = Math.round((x + 1 - (g.guiWidth() / 2 - 91)) / 20f);
                // Snaps straight to the target on first use (NaN) or when the last frame hit the
                // 0.1 s clamp, so the highlight does not slide across the bar after a stall.
                if (Float.isNaN(fp.hbSelX) || fp.hbDt >= 0.1f) fp.hbSelX = x;
                if (sel != fp.hbSel) {
                    // The pulse fires only when a previous selection existed, so the first
                    // selection after start does not flash.
                    if (fp.hbSel >= 0) fp.hbPulse = 1.0f;
                    fp.hbSel = sel;
                }
                // Exponential approach: at 1/60 s the factor is 1 - e^(-0.333), about 0.28, so the
                // highlight covers about 28% of the remaining gap each frame.
                fp.hbSelX += (x - fp.hbSelX) * (1f - (float) Math.exp(-fp.hbDt * 20f));
                // Snaps once it is within 0.3 px so the float never creeps forever.
                if (Math.abs(x - fp.hbSelX) < 0.3f) fp.hbSelX = x;
                // The pulse loses 3 per second, so a full pulse fades in about 0.33 s.
                fp.hbPulse = Math.max(0f, fp.hbPulse - fp.hbDt * 3f);
                // When this frame's hotbar draw built all nine cells, the flat panel is redrawn
                // with the selection at hbSelX + 3. selX is then reset to -1 so later draws of the
                // panel do not show it.
                if (fp.hudFlat.cells.size() == 9) {
                    fp.hudFlat.selX = fp.hbSelX + 3;
                    fp.drawFlat(g, fp.hudFlat, true);
                    fp.hudFlat.selX = -1;
                    return true;
                }
                // Fallback when the cells are missing: a 22 by 23 frame drawn at the animated x.
                float sx = fp.hbSelX + 1, sx1 = sx + 22, y0 = y, y1 = y + 23;
                if (px) {
                    float gl = 0.35f * fp.hbPulse * fp.glowStrength;
                    if (gl > 0.01f) FpWidgets.smooth(g, sx - 2.5f, y0 - 2.5f, sx1 + 2.5f, y1 + 2.5f, 3f,
                            Colors.withAlpha(0xFFFFFFFF, gl));
                    FpWidgets.smooth(g, sx - 1, y0 - 1, sx1 + 1, y1 + 1, 2f, 0xF0101010);
                    // Compared by identity with the constant, so only that exact theme instance
                    // gets the darker greys.
                    boolean dk = th == Theme.CLASSIC_DARK;
                    FpWidgets.smoothRing(g, sx, y0, sx1, y1, 1f, 2.0f, dk ? 0xFF9C9C9C : 0xFFFFFFFF);
                    FpWidgets.smoothRing(g, sx + 2, y0 + 2, sx1 - 2, y1 - 2, 0.5f, 0.5f,
                            0xC0101010);
                    int f0 = dk ? Colors.lerpColor(0xFF3C3C3C, 0xFF555555, fp.hbPulse)
                                : Colors.lerpColor(0xFFA4A4A4, 0xFFC8C8C8, fp.hbPulse);
                    int f1 = dk ? 0xFF2C2C2C : 0xFF8E8E8E;
                    FpWidgets.smooth(g, sx + 2.5f, y0 + 2.5f, sx1 - 2.5f, y1 - 2.5f, 0.5f, f1);
                    g.fillGradient((int) Math.ceil(sx + 3), y + 3, (int) (sx1 - 3), y + 20, f0, f1);
                    g.fillGradient((int) Math.ceil(sx + 3), y + 3, (int) (sx1 - 3), y + 8, 0x50FFFFFF, 0x00FFFFFF);
                } else {
                    // Glow alpha runs from 0.28 at rest to 0.63 at a full pulse, times
                    // glowStrength.
                    float gl = (0.28f + 0.35f * fp.hbPulse) * fp.glowStrength;
                    FpWidgets.smooth(g, sx - 2.5f, y0 - 2.5f, sx1 + 2.5f, y1 + 2.5f, 6f, Colors.withAlpha(accent, gl * 0.4f));
                    FpWidgets.smooth(g, sx - 1, y0 - 1, sx1 + 1, y1 + 1, 5f, Colors.withAlpha(accent, gl));
                    int fill = Colors.lerpColor(Colors.lerpColor(th.glassTop | 0xFF000000, 0xFF000000, 0.15f), accent, 0.28f) | 0xFF000000;
                    FpWidgets.smooth(g, sx + 1, y0 + 1, sx1 - 1, y1 - 1, 3f, Colors.lerpColor(fill, 0xFF000000, 0.12f));
                    g.fillGradient((int) Math.ceil(sx + 2), y + 2, (int) (sx1 - 2), y + 21,
                            fill, Colors.lerpColor(fill, 0xFF000000, 0.12f));
                    g.fillGradient((int) Math.ceil(sx + 3), y + 2, (int) (sx1 - 3), y + 9,
                            Colors.withAlpha(0xFFFFFFFF, 0.24f + 0.30f * fp.hbPulse), 0x00FFFFFF);
                    FpWidgets.smoothRing(g, sx, y0, sx1, y1, 4f, 2f, accent);
                    FpWidgets.smoothRing(g, sx + 2, y0 + 2, sx1 - 2, y1 - 2, 2.5f, 0.5f,
                            Colors.withAlpha(Colors.lerpColor(accent, 0xFFFFFFFF, 0.55f), 0.85f));
                }
                return true;
            }
            // The left offhand slot uses a one-cell flat panel starting 1 px left of the sprite.
            case "hud/hotbar_offhand_left" -> {
                fp.hudFlatOff.x = x - 1;
                fp.hudFlatOff.y = y;
                fp.hudFlatOff.w = 24;
                fp.hudFlatOff.h = 23;
                fp.hudFlatOff.body = null;
                fp.hudFlatOff.selX = -1;
                FloatingPanels.hudSlots(fp.hudFlatOff, x + 2, y + 3, 1, 20, -200);
                fp.drawFlat(g, fp.hudFlatOff, false);
                return true;
            }
            case "hud/hotbar_offhand_right" -> {
                // The right offhand sprite is laid out differently, so the panel starts 6 px right
                // of its x and the cell 9 px in.
                fp.hudFlatOff.x = x + 6;
                fp.hudFlatOff.y = y;
                fp.hudFlatOff.w = 24;
                fp.hudFlatOff.h = 23;
                fp.hudFlatOff.body = null;
                fp.hudFlatOff.selX = -1;
                FloatingPanels.hudSlots(fp.hudFlatOff, x + 9, y + 3, 1, 20, -200);
                fp.drawFlat(g, fp.hudFlatOff, false);
                return true;
            }
            default -> {
                return false;
            }
        }
    }


    /**
     * Handles recipe-book pieces by the name after "recipe_book/"; the path must start with that
     * prefix. The button, tabs, recipe slots, recipe overlay and crafting or furnace overlays are
     * drawn; other names return false.
     */
    boolean styleRecipeSprite(GuiGraphicsExtractor g, String path, int x, int y, int w, int h) {
        Theme th = fp.activeTheme();
        int accent = 0xFF000000 | th.accent;
        String name = path.substring("recipe_book/".length());

        if (name.equals("button") || name.equals("button_highlighted")) {
            // The hover key mixes x and y so that several buttons keep separate animations.
            float hv = fp.hoverOf(0x0700_0000 + x * 31 + y, name.endsWith("highlighted"));
            int bg = Colors.withAlpha(Colors.lerpColor(th.glassBottom | 0xFF000000,
                    Colors.lerpColor(th.glassTop | 0xFF000000, accent, 0.25f), hv), 0.9f);
            FpWidgets.round(g, x, y, x + w, y + h, bg);
            if ((th.sheen >>> 24) != 0) g.fill(x + 1, y + 1, x + w - 1, y + 3, Colors.withAlpha(th.sheen, 1.4f));
            FpWidgets.outline(g, x, y, x + w, y + h,
                    Colors.lerpColor(Colors.withAlpha(th.rimTop, 0.75f), accent, hv));
            // Book icon: two pages, a spine and text lines
            int ink = Colors.lerpColor(0xFF000000 | th.label, accent, hv);
            // When hover rounds to 1 (from 0.5 up) the icon rises by 1 px.
            int cx = x + w / 2, top = y + 4 - Math.round(hv), bot = y + h - 4 - Math.round(hv);
            g.fill(cx - 6, top, cx - 1, bot, Colors.withAlpha(ink, 0.9f));
            g.fill(cx + 1, top, cx + 6, bot, Colors.withAlpha(ink, 0.9f));
            g.fill(cx - 1, top + 1, cx + 1, bot + 1, accent);
            // Opaque copy of the background colour, so the text lines cut through the page fill.
            int line = Colors.withAlpha(bg, 1.0f) | 0xFF000000;
            // Three 1 px lines per page, 2 px apart, starting 2 px below the page top.
            for (int i = 0; i < 3; i++) {
                g.fill(cx - 5, top + 2 + i * 2, cx - 2, top + 3 + i * 2, line);
                g.fill(cx + 2, top + 2 + i * 2, cx + 5, top + 3 + i * 2, line);
            }
            return true;
        }

        if (name.equals("tab") || name.equals("tab_selected")) {
            boolean sel = name.equals("tab_selected");
            // Only unselected tabs under the mouse count as hovered; the selected tab never
            // animates.
            float hv = fp.hoverOf(0x0710_0000 + y, !sel && fp.mouseIn(x, y, x + w, y + h));
            // A selected tab starts at x + 1, an unselected one at x + 4, and hover pulls it up to
            // 2 px further left. The right edge stays at x + 33.
            int x0 = x + (sel ? 1 : 4) - Math.round(hv * 2), y0 = y + 2, x1 = x + 33, y1 = y + h - 2;
            int bg = sel ? Colors.withAlpha(Colors.lerpColor(th.glassTop | 0xFF000000, accent, 0.22f), 0.92f)
                    : Colors.withAlpha(Colors.lerpColor(th.glassBottom | 0xFF000000, th.glassTop | 0xFF000000, hv * 0.6f), 0.82f);
            FpWidgets.round(g, x0, y0, x1, y1, bg);
            if ((th.sheen >>> 24) != 0) g.fill(x0 + 1, y0 + 1, x1 - 1, y0 + 3, Colors.withAlpha(th.sheen, 1.4f));
            FpWidgets.outline(g, x0, y0, x1, y1,
                    sel ? accent : Colors.lerpColor(Colors.withAlpha(th.rimTop, 0.7f), accent, hv * 0.7f));
            // A 2 px accent bar on the left marks the selected tab.
            if (sel) g.fill(x0, y0 + 4, x0 + 2, y1 - 4, accent);
            return true;
        }

        if (name.startsWith("slot_")) {
            // Any name containing "uncraftable" turns red; "many" adds a stacked backing card.
            boolean ok = !name.contains("uncraftable"), many = name.contains("many");
            int fill = ok ? Colors.withAlpha(Colors.lerpColor(0xFFFFFFFF, accent, 0.25f), 0.16f) : 0x34FF3030;
            int edge = ok ? Colors.withAlpha(accent, 0.6f) : 0xA0FF5A5A;
            int x1 = x + w - 1, y1 = y + h - 1;
            // The backing card is offset 2 px down and right and the front shrinks by 2. With w =
            // 25 the back spans x+3..x+25 and the front x+1..x+22.
            if (many) {
                FpWidgets.round(g, x + 3, y + 3, x1 + 1, y1 + 1, Colors.withAlpha(fill, 0.7f));
                FpWidgets.outline(g, x + 3, y + 3, x1 + 1, y1 + 1, Colors.withAlpha(edge, 0.6f));
                x1 -= 2;
                y1 -= 2;
            }
            FpWidgets.round(g, x + 1, y + 1, x1, y1, fill);
            FpWidgets.outline(g, x + 1, y + 1, x1, y1, edge);
            return true;
        }

        if (name.equals("overlay_recipe")) {
            FpWidgets.round(g, x, y, x + w, y + h,
                    Colors.withAlpha(Colors.lerpColor(th.glassBottom | 0xFF000000, 0xFF07090E, 0.55f), 0.96f));
            FpWidgets.outline(g, x, y, x + w, y + h, accent);
            return true;
        }

        if (name.startsWith("crafting_overlay") || name.startsWith("furnace_overlay")) {
            boolean dis = name.contains("disabled"), hl = name.contains("highlighted");
            int fill = dis ? 0x34FF3030
                    : Colors.withAlpha(Colors.lerpColor(0xFFFFFFFF, accent, 0.25f), hl ? 0.30f : 0.16f);
            // The edge is the full accent when highlighted, even if disabled, while the fill stays
            // red for any disabled overlay.
            int edge = hl ? accent : (dis ? 0xA0FF5A5A : Colors.withAlpha(accent, 0.5f));
            FpWidgets.round(g, x + 1, y + 1, x + w - 1, y + h - 1, fill);
            FpWidgets.outline(g, x + 1, y + 1, x + w - 1, y + h - 1, edge);
            return true;
        }

        return false;
    }


    /**
     * Styles trade-list buttons, the trade scroller and the experience bar. layoutScreen must
     * implement the accessor, otherwise the cast throws.
     */
    boolean styleMerchantSprite(GuiGraphicsExtractor g, String path, int x, int y, int w, int h) {
        AbstractContainerScreenAccessor acc = (AbstractContainerScreenAccessor) fp.layoutScreen;
        int lp = acc.fp$leftPos(), tp = acc.fp$topPos();
        Theme th = fp.activeTheme();
        boolean px = th.fx == Theme.Fx.PIXEL;
        int accent = 0xFF000000 | th.accent;
        // Trade offer buttons sit in the left-hand list column
        boolean inList = x < lp + FloatingPanels.MERCHANT_LIST_X1;

        if (inList && path.startsWith("widget/button")) {
            boolean dis = path.endsWith("_disabled"), hl = path.endsWith("_highlighted");
            float hv = dis ? 0f : fp.hoverOf(0x0750_0000 + y, hl);
            float x0 = x + 1, y0 = y + 1, x1 = x + w - 1, y1 = y + h - 1;
            // PIXEL keeps a 1.5 px radius; other themes use half the theme radius clamped to 2 to
            // 4.
            float r = px ? 1.5f : Math.max(2f, Math.min(4f, th.radius * 0.5f));
            int cell = Colors.lerpColor(th.cellTop | 0xFF000000, th.cellBottom | 0xFF000000, 0.5f);
            int fill = Colors.lerpColor(cell, accent, 0.18f * hv);
            // Fill alpha is 0.35 when disabled. Otherwise it starts at 0.85 in PIXEL or 0.55
            // elsewhere and adds 0.2 at full hover.
            FpWidgets.smooth(g, x0, y0, x1, y1, r, Colors.withAlpha(fill, dis ? 0.35f : (px ? 0.85f : 0.55f) + 0.2f * hv));
            int edge = Colors.lerpColor(Colors.withAlpha(th.cellEdgeBottom | 0xFF000000, px ? 0.55f : 0.3f),
                    Colors.withAlpha(accent, 0.9f), hv);
            FpWidgets.smoothRing(g, x0, y0, x1, y1, r, 1f, edge);
            return true;
        }

        if (path.startsWith("container/villager/scroller")) {
            // A disabled scroller still returns true, so neither the vanilla sprite nor a track is
            // drawn.
            if (path.endsWith("_disabled")) return true;
            // The track is a fixed 140 px column starting 18 px below the screen top.
            int t0 = tp + 18, t1 = tp + 18 + 140;
            FpWidgets.smooth(g, x, t0 + 1, x + w, t1 - 1, px ? 1f : w / 2f,
                    Colors.withAlpha(Colors.lerpColor(th.cellTop, th.cellBottom, 0.5f) | 0xFF000000, 0.6f));
            // The key sits just below the trade buttons' keys (base + y), so the scroller and
            // buttons do not share an animation while y is not negative.
            float hv = fp.hoverOf(0x0750_0000 - 1, fp.mouseIn(x - 1, t0, x + w + 1, t1));
            int knob = Colors.lerpColor(Colors.withAlpha(accent, 0.75f),
                    0xFF000000 | Colors.lerpColor(accent, 0xFFFFFFFF, 0.3f), hv);
            FpWidgets.smooth(g, x + 0.5f, y + 1, x + w - 0.5f, y + h - 1, px ? 1f : (w - 1) / 2f, knob);
            return true;
        }

        if (path.startsWith("container/villager/experience_bar")) {
            // An empty bar returns true so nothing, vanilla or themed, is drawn.
            if (w <= 0 || h <= 0) return true;
            float r = px ? 0.5f : h / 2f;
            if (path.endsWith("_background")) {
                FpWidgets.smooth(g, x, y, x + w, y + h, r,
                        Colors.withAlpha(Colors.lerpColor(th.cellTop | 0xFF000000, 0xFF000000, 0.55f), 0.75f));
            } else if (path.endsWith("_current")) {
                FpWidgets.smooth(g, x, y, x + w, y + h, r, 0xFF6CC349);
                FpWidgets.smooth(g, x + 1, y + 0.5f, x + w - 1, y + 1.5f, 0, 0x55FFFFFF);
            } else if (path.endsWith("_result")) {
                FpWidgets.smooth(g, x, y, x + w, y + h, r, 0x99B7F08F);
            } else return false;
            return true;
        }

        return false;
    }


    /**
     * Tab paths go to creativeTab; scroller paths draw a track and knob; anything else returns
     * false. layoutScreen must implement the accessor when a scroller is drawn.
     */
    boolean styleCreativeSprite(GuiGraphicsExtractor g, String path, int x, int y, int w, int h) {
        Screen s = fp.layoutScreen;
        Theme th = fp.activeTheme();
        int accent = 0xFF000000 | th.accent;

        if (path.contains("/tab_")) {
            creativeTab(g, th, path, x, y, w, h);
            return true;
        }
        if (path.contains("scroller")) {
            int tp = ((AbstractContainerScreenAccessor) s).fp$topPos();
            int t0 = tp + 17, t1 = tp + 131;
            // Keep the scroll track above the bottom of the container panel
            for (FloatingPanels.Panel q : fp.panels)
                if (q.role == FloatingPanels.Role.CONTAINER && q.body != null)
                    t1 = Math.min(t1, Math.round(q.body[1] + q.body[3]) - 3);
            // The knob is remapped only when the track has more than 4 px of play beyond the knob
            // height.
            if (t1 - t0 > h + 4) {
                // Remap the vanilla knob position onto the adjusted track
                float offs = Ease.clamp01((y - (tp + 18)) / 95f);
                y = t0 + 1 + Math.round(offs * (t1 - t0 - 2 - h));
            }
            FpWidgets.round(g, x - 1, t0, x + w + 1, t1,
                    Colors.withAlpha(Colors.lerpColor(th.cellTop, th.cellBottom, 0.5f), 1f));
            FpWidgets.outline(g, x - 1, t0, x + w + 1, t1, Colors.withAlpha(th.rimTop, 0.6f));
            boolean on = !path.contains("disabled");
            // All creative scrollers share one hover key, and a disabled scroller never counts as
            // hovered.
            float hv = fp.hoverOf(0x0730_0000, on && fp.mouseIn(x - 1, t0, x + w + 1, t1));
            int knob = on ? Colors.lerpColor(Colors.withAlpha(accent, 0.8f),
                    0xFF000000 | Colors.lerpColor(accent, 0xFFFFFFFF, 0.3f), hv)
                    : Colors.withAlpha(th.rimBottom | 0xFF000000, 0.6f);
            // Hover widens the knob by 1 px on each side once it rounds to 1.
            FpWidgets.round(g, x + 2 - Math.round(hv), y + 1, x + w - 2 + Math.round(hv), y + h - 1, knob);
            // Two grip lines sit 2 px above and 1 px below the knob's middle.
            g.fill(x + 4, y + h / 2 - 2, x + w - 4, y + h / 2 - 1, 0x66FFFFFF);
            g.fill(x + 4, y + h / 2 + 1, x + w - 4, y + h / 2 + 2, 0x66FFFFFF);
            return true;
        }
        return false;
    }

    /**
     * Draws one creative tab as a 24 px tile in the top or bottom row, fitted to the card bounds
     * when they are known (crCardX0 not NaN). For the selected tab it also animates one shared
     * highlight.
     */
    void creativeTab(GuiGraphicsExtractor g, Theme th, String path, int x, int y, int w, int h) {
        boolean top = path.contains("tab_top"), sel = path.contains("_selected"), px = th.fx == Theme.Fx.PIXEL;
        int accent = 0xFF000000 | th.accent;
        int row = top ? 0 : 1;
        float TILE = 24, GAP = 2;
        float x0 = x + 2, x1 = x + w - 2;
        if (!Float.isNaN(fp.crCardX0)) {
            x0 = Math.max(x0, fp.crCardX0);
            x1 = Math.min(x1, fp.crCardX1);
        }
        float y1, y0;
        if (top) {
            // A top tile ends 4 px above the sprite bottom or 2 px above the card top, whichever
            // is higher, and grows 24 px upward.
            y1 = Math.min(y + h - 4, Float.isNaN(fp.crCardX0) ? y + 28 : fp.crCardTop - 2);
            y0 = y1 - TILE;
        } else {
            // A bottom tile starts at least 2 px into the sprite and 3 px below the bar bottom
            // when a card exists.
            y0 = Math.max(y + 2, Float.isNaN(fp.crCardX0) ? y + 4 : fp.crBarBottom + GAP + 1);
            y1 = y0 + TILE;
        }
        // The key adds row × 4096 to x, so tabs at the same x in different rows animate
        // separately.
        float hv = fp.hoverOf(0x0720_0000 + row * 4096 + x,
                !sel && fp.mouseIn(x + 1, Math.round(y0), x + w - 1, Math.round(y1)));
        float rr = px ? 1.5f : Math.min(5f, th.radius * 0.8f);
        float lift = hv * 1.5f;
        // Hover lifts the tile by 1.5 px away from the card: upward for the top row and downward
        // for the bottom row.
        float ly0 = top ? y0 - lift : y0, ly1 = top ? y1 : y1 + lift;

        if (px) {
            FpWidgets.smooth(g, x0 + 1, ly0 + 1, x1 - 1, ly1 - 1, Math.max(0, rr - 1),
                    Colors.withAlpha(Colors.lerpColor(0xFF7E7E7E, 0xFFA8A8A8, hv), 0.62f + 0.25f * hv));
            FpWidgets.smoothRing(g, x0, ly0, x1, ly1, rr, 1f, Colors.withAlpha(0xFF000000, 0.38f + 0.4f * hv));
            FpWidgets.smooth(g, x0 + 1, ly0 + 1, x1 - 1, ly0 + 2, 0, Colors.withAlpha(0xFFFFFFFF, 0.12f + 0.3f * hv));
        } else {
            FpWidgets.smooth(g, x0, ly0, x1, ly1, rr,
                    Colors.withAlpha(th.glassBottom | 0xFF000000, 0.34f + 0.3f * hv));
            FpWidgets.smoothRing(g, x0, ly0, x1, ly1, rr, 1f,
                    Colors.lerpColor(Colors.withAlpha(th.rimTop, 0.28f), Colors.withAlpha(accent, 0.8f), hv));
        }
        // Unselected tabs stop here; only the selected tab drives the highlight.
        if (!sel) return;
        // The selected-tab highlight slides to the new tab and fades in when the row changes
        if (fp.tabSelRow != row || Float.isNaN(fp.tabSelX)) {
            fp.tabSelX = x0;
            fp.tabSelRow = row;
            fp.tabSelFade = 0f;
        }
        // At frameDt 1/60 the slide covers 1 - e^(-0.3) ≈ 26% of the gap per frame, and the fade's
        // first frame reaches about 0.21.
        fp.tabSelX += (x0 - fp.tabSelX) * (1f - (float) Math.exp(-fp.frameDt * 18f));
        if (Math.abs(x0 - fp.tabSelX) < 0.2f) fp.tabSelX = x0;
        fp.tabSelFade += (1.0f - fp.tabSelFade) * (1f - (float) Math.exp(-fp.frameDt * 14f));
        float al = fp.tabSelFade;
        // The highlight keeps the current tab's width and vertical span and only its x lags.
        float sx0 = fp.tabSelX, sx1 = sx0 + (x1 - x0), sy0 = y0, sy1 = y1;
        if (px) {
            FpWidgets.smooth(g, sx0 + 1, sy0 + 1, sx1 - 1, sy1 - 1, 0.5f,
                    Colors.withAlpha(th.px(0xFFC6C6C6), al));
            FpWidgets.smooth(g, sx0 + 1, sy0 + 1, sx1 - 2, sy0 + 2, 0f, Colors.withAlpha(th.px(0xFFFFFFFF), al));
            FpWidgets.smooth(g, sx0 + 1, sy0 + 2, sx0 + 2, sy1 - 2, 0f, Colors.withAlpha(th.px(0xFFFFFFFF), al));
            FpWidgets.smooth(g, sx0 + 2, sy1 - 2, sx1 - 1, sy1 - 1, 0f, Colors.withAlpha(th.px(0xFF555555), al));
            FpWidgets.smooth(g, sx1 - 2, sy0 + 2, sx1 - 1, sy1 - 2, 0f, Colors.withAlpha(th.px(0xFF555555), al));
            FpWidgets.smoothRing(g, sx0, sy0, sx1, sy1, rr, 1f, Colors.withAlpha(0xFF000000, al));
        } else {
            int face = Colors.lerpColor(th.glassTop | 0xFF000000, accent, 0.10f);
            FpWidgets.smooth(g, sx0, sy0, sx1, sy1, rr, Colors.withAlpha(face, 0.94f * al));
            if ((th.sheen >>> 24) != 0) FpWidgets.smooth(g, sx0 + 2, sy0 + 1, sx1 - 2, sy0 + (sy1 - sy0) * 0.45f,
                    Math.max(0, rr - 2), Colors.withAlpha(th.sheen, 1.2f * al));
            FpWidgets.smoothRing(g, sx0, sy0, sx1, sy1, rr, 1f,
                    Colors.withAlpha(Colors.lerpColor(th.rimTop, accent, 0.35f), 0.9f * al));
        }
        // The accent marker sits on the card-facing edge: near the bottom of a top tab and near
        // the top of a bottom tab. Only non-PIXEL themes draw it.
        float my = top ? sy1 - 2.5f : sy0 + 1;
        int mark = px ? Colors.withAlpha(0xFFFFFFFF, 0.9f * al) : Colors.withAlpha(accent, 0.95f * al);
        if (!px) FpWidgets.smooth(g, sx0 + 6, my, sx1 - 6, my + 1.5f, 0.75f, mark);
    }


    /**
     * Paints a HUD card: two shadow layers, then either a PIXEL bevel or a glass body with rim and
     * extras for the theme's fx.
     */
    void hudCard(GuiGraphicsExtractor g, Theme th, int x0, int y0, int x1, int y1) {
        boolean px = th.fx == Theme.Fx.PIXEL;
        // Opacity never drops below 0.45: panelOpacity 0.5 gives 0.725, and 0 gives 0.45.
        float op = 0.45f + 0.55f * fp.panelOpacity;
        float r = px ? 1.5f : Math.min(5f, th.radius * 0.7f);
        float sh = fp.shadowStrength;
        FpWidgets.smooth(g, x0 - 1, y0 + .5f, x1 + 1, y1 + 2, r + 1, Colors.withAlpha(th.shadow, 0.20f * sh));
        FpWidgets.smooth(g, x0, y0 + 1, x1 + .5f, y1 + 1, r, Colors.withAlpha(th.shadow, 0.32f * sh));
        if (px) {
            FpWidgets.smooth(g, x0, y0, x1, y1, r, 0xF0141414);
            // A light inset and then a dark inset 1 px further down and right leave a white
            // top-left edge and a grey bottom-right edge around the face.
            FpWidgets.smooth(g, x0 + 1, y0 + 1, x1 - 1, y1 - 1, r - 1, th.px(0xFFF4F4F4));
            FpWidgets.smooth(g, x0 + 2, y0 + 2, x1 - 1, y1 - 1, r - 1, th.px(0xFF5E5E5E));
            FpWidgets.smooth(g, x0 + 2, y0 + 2, x1 - 2, y1 - 2, r - 1.5f, th.px(0xFFC6C6C6));
            g.fillGradient(x0 + 3, y0 + 2, x1 - 3, y0 + (y1 - y0) / 2, 0x22FFFFFF, 0x00FFFFFF);
            return;
        }
        int top = Colors.withAlpha(th.glassTop, op), bot = Colors.withAlpha(th.glassBottom, op);
        FpWidgets.smooth(g, x0, y0, x1, y1, r, bot);
        FpWidgets.smooth(g, x0, y0, x1, y0 + (y1 - y0) * 0.6f, r, Colors.withAlpha(top, 0.55f));
        g.fillGradient(x0 + 2, y0 + 1, x1 - 2, y0 + (y1 - y0) / 2,
                Colors.withAlpha(0xFFFFFFFF, 0.08f + ((th.sheen >>> 24) / 255f) * 0.5f), 0x00FFFFFF);
        FpWidgets.smoothRing(g, x0, y0, x1, y1, r, 1f, Colors.withAlpha(th.rimTop, 0.9f));
        g.fill(x0 + (int) r, y1 - 2, x1 - (int) r, y1 - 1, Colors.withAlpha(0xFF000000, 0.14f));
        // The NEON, EMBER, FROST and CRYSTAL extras appear only while fxOn() is true; other HUD fx
        // values add nothing.
        if (fp.fxOn()) {
            switch (th.fx.hud()) {
                case NEON -> FpWidgets.smoothRing(g, x0 - 1, y0 - 1, x1 + 1, y1 + 1, r + 1, 1f,
                        Colors.withAlpha(th.rimBottom | 0xFF000000, 0.35f));
                case EMBER -> g.fillGradient(x0 + 2, (y0 + y1) / 2, x1 - 2, y1 - 2, 0x00FF6A20, 0x40FF6A20);
                case FROST -> {
                    g.fill(x0 + 3, y0 + 1, x0 + 8, y0 + 2, 0xD0FFFFFF);
                    g.fill(x0 + 1, y0 + 3, x0 + 2, y0 + 8, 0xD0FFFFFF);
                }
                case CRYSTAL -> {
                    g.fill(x1 - 8, y0 + 1, x1 - 3, y0 + 2, 0x70FFFFFF);
                    g.fill(x1 - 2, y0 + 3, x1 - 1, y0 + 8, 0x70FFFFFF);
                }
                default -> {}
            }
        }
    }

    /**
     * Draws an 18 px HUD slot cell at (x0, y0): a PIXEL bevel, or for other themes a layered
     * recess in cell colours.
     */
    void hudCell(GuiGraphicsExtractor g, Theme th, int x0, int y0) {
        int x1 = x0 + 18, y1 = y0 + 18;
        if (th.fx == Theme.Fx.PIXEL) {
            FpWidgets.smooth(g, x0, y0, x1 - 1, y1 - 1, 1.5f, th.px(0xFF373737));
            FpWidgets.smooth(g, x0 + 1, y0 + 1, x1, y1, 1.5f, th.px(0xFFFFFFFF));
            FpWidgets.smooth(g, x0 + 1, y0 + 1, x1 - 1, y1 - 1, 1f, th.px(0xFF8B8B8B));
            return;
        }
        int wellTop = Colors.lerpColor(th.glassBottom | 0xFF000000, 0xFF000000, 0.35f);
        // The fill adds 0.12 to the theme's cell alpha with a floor of 0.28.
        int fillT = Colors.withAlpha(
                Colors.lerpColor(th.cellTop | 0xFF000000, wellTop, 0.45f),
                Math.max(0.28f, (th.cellTop >>> 24) / 255f + 0.12f));
        // The edge alphas have floors of 0.35 and 0.30, so edges stay visible on themes with faint
        // cell edges.
        int dark  = Colors.withAlpha(th.cellEdgeTop    | 0xFF000000, Math.max(0.35f, (th.cellEdgeTop    >>> 24) / 255f));
        int light = Colors.withAlpha(th.cellEdgeBottom | 0xFF000000, Math.max(0.30f, (th.cellEdgeBottom >>> 24) / 255f));
        // The dark layer is offset up and left and the light layer down and right by half a pixel,
        // forming a sunken edge.
        FpWidgets.smooth(g, x0,        y0,        x1 - .5f, y1 - .5f, 2.5f, dark);
        FpWidgets.smooth(g, x0 + .5f,  y0 + .5f,  x1,       y1,       2.5f, light);
        FpWidgets.smooth(g, x0 + .5f,  y0 + .5f,  x1 - .5f, y1 - .5f, 2,    fillT | 0xFF000000);
        g.fillGradient(x0 + 2, y0 + 1, x1 - 2, y0 + 7, Colors.withAlpha(0xFF000000, 0.12f), 0);
    }

    /**
     * Draws the book's inner well, 133 by 152 px starting 7 px inside (xo, yo). Vanilla style uses
     * fixed greys; otherwise it is themed.
     */
    void drawBookInterior(GuiGraphicsExtractor g, int xo, int yo) {
        Theme th = fp.activeTheme();
        boolean van = fp.vanillaStyle();
        int well = van ? 0xFF383838
                : Colors.withAlpha(Colors.lerpColor(th.glassBottom | 0xFF000000, 0xFF07090E, 0.62f), 0.74f);
        int edge = van ? 0xFF1E1E1E : Colors.withAlpha(th.rimTop, 0.45f);
        FpWidgets.round(g, xo + 7, yo + 7, xo + 140, yo + 159, well);
        FpWidgets.outline(g, xo + 7, yo + 7, xo + 140, yo + 159, edge);

        // Small magnifier icon: lens outline plus a diagonal handle
        int ic = van ? 0xFFB0B0B0 : Colors.withAlpha(0xFF000000 | th.accent, 0.9f);
        // The lens is a 7 px square outline and the handle two stepped 2 px bars running down-left
        // from its corner.
        FpWidgets.outline(g, xo + 13, yo + 15, xo + 20, yo + 22, ic);
        g.fill(xo + 11, yo + 22, xo + 13, yo + 23, ic);
        g.fill(xo + 10, yo + 23, xo + 12, yo + 24, ic);
    }
}
