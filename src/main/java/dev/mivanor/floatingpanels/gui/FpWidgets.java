/*
 * Gathers static colour and drawing helpers with three widget types: buttons (plain, tab and a
 * reset glyph), a slider that maps its 0..1 position onto a stepped range, and theme swatches.
 * Every widget draws through GuiGraphicsExtractor fills and sprite blits, and the anti-aliased
 * shapes go to Poly. The one piece of shared state is the active theme on FloatingPanels.INSTANCE;
 * swatches read it at render time to mark themselves. Button labels come from a supplier that is
 * re-read every frame and after every press.
 */
package dev.mivanor.floatingpanels.gui;

import dev.mivanor.floatingpanels.FloatingPanels;
import dev.mivanor.floatingpanels.Theme;

import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Themed widgets and small drawing helpers.
 */
public final class FpWidgets {
    /**
     * Holds only static members, so the private constructor keeps it from being instantiated.
     */
    private FpWidgets() {
    }

    /**
     * The global theme is read on every call, so a theme change shows on the next frame without
     * notifying any widget.
     */
    static Theme theme() {
        return FloatingPanels.INSTANCE.theme;
    }

    /** Scale a 32-bit colour's alpha. */
    static int alpha(int argb, float mul) {
        // The top byte is scaled by mul, which is floored at 0; the result is rounded and capped
        // at 255, and RGB stays untouched. For example 0x80FFFFFF with mul 0.5 gives alpha 64, so
        // 0x40FFFFFF, and mul 3 gives 384, capped to 255.
        int a = Math.min(255, Math.round((argb >>> 24) * Math.max(0f, mul)));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    /** Linear blend of two colours; {@code t}=0 is {@code a}, 1 is {@code b}. */
    static int mix(int a, int b, float t) {
        // Each of the four 8-bit lanes, alpha included, is interpolated separately. For example,
        // mixing 0xFF000000 with 0xFFFFFFFF at t=0.3 gives round(255*0.3)=77 in each RGB lane and
        // keeps alpha 255, so 0xFF4D4D4D.
        int r = 0;
        for (int sh = 0; sh < 32; sh += 8) {
            int ca = (a >>> sh) & 0xFF, cb = (b >>> sh) & 0xFF;
            r |= Math.round(ca + (cb - ca) * t) << sh;
        }
        return r;
    }

    /** Filled rect with its 1px corners cut off. */
    public static void round(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int c) {
        // Below 3px on either side, cutting corners would leave almost nothing, so a plain fill is
        // used instead.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            g.fill(x0, y0, x1, y1, c);
            return;
        }
        // A full-height middle column plus left and right columns that are one pixel shorter at
        // each end leaves exactly the four corner pixels unpainted.
        g.fill(x0 + 1, y0, x1 - 1, y1, c);
        g.fill(x0, y0 + 1, x0 + 1, y1 - 1, c);
        g.fill(x1 - 1, y0 + 1, x1, y1 - 1, c);
    }

    /**
     * Anti-aliased rounded rect with fractional coordinates.
     */
    public static void smooth(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1,
                              float r, int c) {
        // Poly.fill sizes its anti-aliased edge to one physical pixel at the current GUI scale and
        // submits at the current pose and scissor.
        Poly.fill(g, x0, y0, x1, y1, r, c);
    }

    /** Anti-aliased rounded ring of thickness {@code t} inside the rect, corner radius {@code r}. */
    public static void smoothRing(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1,
                                  float r, float t, int c) {
        Poly.ring(g, x0, y0, x1, y1, r, t, c);
    }

    /**
     * Each edge skips the corner pixels, so the outline matches the cut corners that round()
     * produces.
     */
    public static void outline(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int c) {
        g.fill(x0 + 1, y0, x1 - 1, y0 + 1, c);
        g.fill(x0 + 1, y1 - 1, x1 - 1, y1, c);
        g.fill(x0, y0 + 1, x0 + 1, y1 - 1, c);
        g.fill(x1 - 1, y0 + 1, x1, y1 - 1, c);
    }

    /** The theme's label colour, fully opaque. */
    static int textColor(Theme t) {
        // OR-ing in 0xFF000000 forces full alpha whatever the theme stores in its top byte.
        return t.label | 0xFF000000;
    }

    // --- tab ---------------------------------------------------------------

    private static Identifier spr(String p) {
        // Sprite ids resolve in the default namespace, so these are the built-in GUI sprites.
        return Identifier.withDefaultNamespace(p);
    }

    /**
     * extractContents picks one of these four from the selected and hovered flags.
     */
    static final Identifier TAB = spr("widget/tab");
    static final Identifier TAB_HL = spr("widget/tab_highlighted");
    static final Identifier TAB_SEL = spr("widget/tab_selected");
    static final Identifier TAB_SEL_HL = spr("widget/tab_selected_highlighted");

    /** The vanilla scrollbar sprites. */
    static final Identifier SCROLLER = spr("widget/scroller");
    static final Identifier SCROLLER_BG = spr("widget/scroller_background");

    /**
     * The thin Minecraft scroller: 6px-wide track with a knob.
     */
    public static void scrollbar(GuiGraphicsExtractor g, int x, int y0, int y1,
                                 int knobY, int knobH) {
        // The track is stretched over y0..y1 and then the knob is drawn over it; the caller must
        // compute knobY and knobH in screen space.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER_BG, x, y0, 6, y1 - y0);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER, x, knobY, 6, knobH);
    }

    // --- button ------------------------------------------------------------

    /** Plain buttons render the vanilla button sprite; {@link #tab} makes them tabs. */
    public static class FpButton extends AbstractButton {
        /**
         * Runs on press; the label supplier is re-read afterwards so its text can reflect the new
         * state.
         */
        private final Runnable action;
        private final Supplier<Component> label;
        /** Marks the button as active: outlined button, or selected tab with underline. */
        public boolean selected;
        /** Render the vanilla horizontal tab sprite instead of the button. */
        public boolean tab;

        /**
         * The supplier is called once here for the initial message.
         */
        public FpButton(int x, int y, int w, int h, Supplier<Component> label, Runnable action) {
            super(x, y, w, h, label.get());
            this.label = label;
            this.action = action;
        }

        public FpButton tooltip(Component c) {
            setTooltip(Tooltip.create(c));
            return this;
        }

        @Override
        public void onPress(InputWithModifiers input) {
            this.action.run();
            // the label may change as a result of the action
            setMessage(this.label.get());
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            // Refreshing every frame picks up state changes made outside this button.
            setMessage(this.label.get());
            int x0 = this.getX(), y0 = this.getY(), x1 = x0 + this.getWidth(), y1 = y0 + this.getHeight();
            boolean hot = this.isHoveredOrFocused();
            if (this.tab) {
                Identifier t = this.selected ? (hot ? TAB_SEL_HL : TAB_SEL) : (hot ? TAB_HL : TAB);
                g.blitSprite(RenderPipelines.GUI_TEXTURED, t, x0, y0, this.getWidth(), this.getHeight());
                Minecraft mc = Minecraft.getInstance();
                int tw = mc.font.width(this.getMessage());
                int tx = x0 + (this.getWidth() - tw) / 2;
                // The text is centred on the 8px font height, and unselected tabs drop it by one
                // pixel.
                int ty = y0 + (this.getHeight() - 8) / 2 + (this.selected ? 0 : 1);
                g.text(mc.font, this.getMessage(), tx, ty,
                        this.selected || hot ? -1 : -6250336, true);
                // Because ty+10 lies two pixels below the 8px glyphs, the underline sits just
                // under the text and spans its measured width.
                if (this.selected) g.fill(tx, ty + 10, tx + tw, ty + 11, -1); // underline
                return;
            }
            this.extractDefaultSprite(g);
            // On selected plain buttons, a white outline and a translucent line one pixel inside
            // the top edge are drawn over the vanilla sprite, and then the label.
            if (this.selected) {
                outline(g, x0, y0, x1, y1, -1);
                g.fill(x0 + 1, y0 + 1, x1 - 1, y0 + 2, 0x60FFFFFF);
            }
            this.extractDefaultLabel(g.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }

    /** Square button showing a small circular-arrow reset glyph. */
    public static class FpResetButton extends FpButton {
        public FpResetButton(int x, int y, int size, Runnable action) {
            // The empty label means only the glyph shows.
            super(x, y, size, size, Component::empty, action);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            // tab is false unless set, so this normally draws the vanilla button sprite with an
            // empty label.
            super.extractContents(g, mouseX, mouseY, partialTick);
            // 7px glyph drawn twice: a dark shadow offset by 1px, then the icon itself.
            int c = this.isHoveredOrFocused() ? 0xFFFFFFA0 : -1;
            // The glyph is centred in a 7px box; the arrow head reaches one pixel above it, at
            // y-1.
            int x = this.getX() + (this.getWidth() - 7) / 2, y = this.getY() + (this.getHeight() - 7) / 2;
            for (int pass = 0; pass < 2; pass++) {
                // The shadow pass runs first, so the icon overwrites it wherever the two overlap.
                int cc = pass == 0 ? 0xFF3F3F3F : c, o = pass == 0 ? 1 : 0;
                g.fill(x + 1 + o, y + o, x + 4 + o, y + 1 + o, cc); // circle top
                g.fill(x + o, y + 1 + o, x + 1 + o, y + 6 + o, cc); // circle left
                g.fill(x + 1 + o, y + 6 + o, x + 6 + o, y + 7 + o, cc); // circle bottom
                g.fill(x + 6 + o, y + 2 + o, x + 7 + o, y + 6 + o, cc); // circle right
                g.fill(x + 4 + o, y + -1 + o, x + 5 + o, y + 2 + o, cc); // arrow head
                g.fill(x + 5 + o, y + o, x + 6 + o, y + 1 + o, cc); // arrow tip
            }
        }
    }

    // --- slider ------------------------------------------------------------

    public static class FpSlider extends AbstractSliderButton {
        private final Component name;
        private final double min, max, step;
        private final Consumer<Double> setter;
        private final DoubleFunction<String> fmt;

        public FpSlider(int x, int y, int w, int h, Component name, double min, double max, double step,
                        double current, Consumer<Double> setter,
                        DoubleFunction<String> fmt) {
            // The super constructor takes a normalised position. For example, min 0, max 10 and
            // current 2.5 give 0.25.
            super(x, y, w, h, name, (current - min) / (max - min));
            this.name = name;
            this.min = min;
            this.max = max;
            this.step = step;
            this.setter = setter;
            this.fmt = fmt;
            // updateMessage has to be called again here because the fields it reads are only
            // assigned after super() returns.
            updateMessage();
        }

        public FpSlider tooltip(Component c) {
            setTooltip(Tooltip.create(c));
            return this;
        }

        double real() {
            // The position is mapped back to the range, snapped to a multiple of step and clamped.
            // For example, min 0, max 10, step 0.5 and value 0.37 give 3.7, which becomes
            // round(7.4)=7 and so 3.5. A step of 0 or less leaves the value continuous.
            double v = min + value * (max - min);
            if (step > 0) v = Math.round(v / step) * step;
            return Math.max(min, Math.min(max, v));
        }

        @Override
        protected void updateMessage() {
            // The label reads "name: " followed by the formatted snapped value.
            setMessage(Component.empty().append(name).append(": ").append(fmt.apply(real())));
        }

        @Override
        protected void applyValue() {
            // The setter receives the snapped, clamped value, never the raw slider fraction.
            setter.accept(real());
        }
    }

    // --- swatch ------------------------------------------------------------

    /**
     * A theme swatch. Hovering highlights the swatch and puts the theme
     * name in a vanilla tooltip; the active theme is marked with a white ring.
     */
    public static class FpSwatch extends AbstractButton {
        private final Theme t;
        private final Runnable action;

        public FpSwatch(int x, int y, int w, int h, Theme t, Runnable action) {
            super(x, y, w, h, Component.literal(t.displayName()));
            this.t = t;
            this.action = action;
            this.setTooltip(Tooltip.create(Component.literal(t.displayName())));
        }

        @Override
        public void onPress(InputWithModifiers input) {
            this.action.run();
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            // The selection test compares by reference against the current global theme.
            boolean sel = theme() == this.t, hot = this.isHoveredOrFocused();
            int x0 = this.getX(), y0 = this.getY(), x1 = x0 + this.getWidth(), y1 = y0 + this.getHeight();
            // The layered bevel is a black border, a dark inner frame and a lighter inset from the
            // top-left, and then an opaque glassTop-to-glassBottom gradient.
            g.fill(x0, y0, x1, y1, 0xFF000000);
            g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF373737);
            g.fill(x0 + 2, y0 + 2, x1 - 1, y1 - 1, 0xFF8B8B8B);
            g.fillGradient(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFF000000 | this.t.glassTop, 0xFF000000 | this.t.glassBottom);
            // three mini cells in a cell/glass blend; the middle one is outlined in the accent colour
            int cw = Math.max(4, Math.min(8, (this.getWidth() - 8) / 3)), gap = 1, total = cw * 3 + gap * 2;
            int cx = x0 + (this.getWidth() - total) / 2, cy = y0 + (this.getHeight() - cw) / 2;
            for (int i = 0; i < 3; i++) {
                int wx = cx + i * (cw + gap);
                // & binds tighter than |, so each theme colour has its alpha forced opaque; the
                // cell is 30% of the way from cellTop toward glassBottom.
                g.fill(wx, cy, wx + cw, cy + cw, mix(0xFF000000 | this.t.cellTop & 0xFFFFFF, 0xFF000000 | this.t.glassBottom & 0xFFFFFF, 0.3f));
                // The accent outline sits one pixel outside the middle cell.
                if (i == 1) outline(g, wx - 1, cy - 1, wx + cw + 1, cy + cw + 1, 0xFF000000 | this.t.accent);
            }
            if (sel || hot) {
                // The ring is drawn one pixel outside the widget bounds. Selection wins over
                // hover: white when selected, the dimmer constant when only hovered.
                int c = sel ? -1 : -6250336;
                g.fill(x0 - 1, y0 - 1, x1 + 1, y0, c);
                g.fill(x0 - 1, y1, x1 + 1, y1 + 1, c);
                g.fill(x0 - 1, y0, x0, y1, c);
                g.fill(x1, y0, x1 + 1, y1, c);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            this.defaultButtonNarrationText(output);
        }
    }
}
