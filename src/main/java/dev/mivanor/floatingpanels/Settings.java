/*
 * Keeps a registry of typed setting descriptors, each pairing a config key, a default and a range
 * or choice list with a getter and setter on a FloatingPanels instance. A static block collects
 * every descriptor field reflectively into an ordered list and a key map, and rejects duplicate
 * keys. Bulk operations built on that list load and save Properties, reset everything or only the
 * spatial group, and build or apply share strings. Presets reuse the same per-setting read path,
 * so their values are clamped exactly like config values. The class holds no values itself; all
 * state lives on the FloatingPanels object passed in.
 */
package dev.mivanor.floatingpanels;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * Declarative registry of every panel setting.
 *
 * <p>Config reading and writing, share strings and presets iterate {@link #all()}.
 * Values live on {@link FloatingPanels}; this class is just metadata plus typed
 * accessors.</p>
 */
public final class Settings {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Settings() {}

    // ---------------------------------------------------------------------------------
    // Types
    // ---------------------------------------------------------------------------------

    /** One panel setting. Subtypes are sealed so {@code switch} over instanceof is safe. */
    public abstract static sealed class Setting permits F, B, I, E, S {
        /** Stable config key (also part of the share-string format). */
        public final String key;
        /** World-space / 3D "Spatial" setting — affects {@link #resetSpatial}. */
        public final boolean spatial;

        /**
         * Subclasses are nested and listed in the permits clause, so no other class can add a
         * setting kind outside this file.
         */
        Setting(String key, boolean spatial) {
            this.key = key;
            this.spatial = spatial;
        }

        /** Parses the current property into the setting on {@code fp} (clamping). Missing/garbage keeps default. */
        public abstract void read(FloatingPanels fp, Properties p);
        /** Text representation of the current value (config / export value, unquoted). */
        public abstract String format(FloatingPanels fp);
        /** Restores the default on {@code fp} ("reset all settings"). */
        public abstract void reset(FloatingPanels fp);
        /** Whether the current value equals the default (export only writes non-default settings). */
        public abstract boolean isDefault(FloatingPanels fp);
        /** Text representation of the default. */
        public abstract String formatDefault();
        /** Sets the value from a number. String settings reset to their default instead. */
        public abstract void setNumber(FloatingPanels fp, double value);
    }

    public interface FloatGetter { float get(FloatingPanels fp); }
    public interface FloatSetter { void set(FloatingPanels fp, float v); }
    public interface IntGetter { int get(FloatingPanels fp); }
    public interface IntSetter { void set(FloatingPanels fp, int v); }

    /** Number clamped setting. */
    public static final class F extends Setting {
        /**
         * The invariant is min <= def <= max; clamp never checks it, so a declaration with def
         * outside the range would make reset store a value that set would later refuse.
         */
        public final float def, min, max;
        private final FloatGetter get;
        private final FloatSetter set;

        F(String key, float def, float min, float max, FloatGetter get, FloatSetter set, boolean spatial) {
            super(key, spatial);
            this.def = def; this.min = min; this.max = max;
            this.get = get; this.set = set;
        }

        /**
         * Non-finite input falls back to the default rather than to an edge. For SCALE (1.10 in
         * 0.4..1.6), 2.0 becomes 1.6, 0.1 becomes 0.4, and NaN becomes 1.10.
         */
        public float clamp(float v) {
            return !Float.isFinite(v) ? def : Math.max(min, Math.min(max, v));
        }

        public float get(FloatingPanels fp) { return get.get(fp); }
        /**
         * Every public write path (read, setNumber, the typed set) goes through clamp; only reset
         * writes the raw setter.
         */
        public void set(FloatingPanels fp, float v) { set.set(fp, clamp(v)); }

        /**
         * A missing, garbage or non-finite property yields def from parseFloat, which then passes
         * through clamp unchanged.
         */
        @Override public void read(FloatingPanels fp, Properties p) { set(fp, parseFloat(p.getProperty(key), def)); }
        @Override public String format(FloatingPanels fp) { return String.valueOf(get(fp)); }
        @Override public String formatDefault() { return String.valueOf(def); }
        @Override public void reset(FloatingPanels fp) { set.set(fp, def); }
        /**
         * The tolerance makes a value within 0.0001 of the default count as default, so
         * writeChanged and exportString omit it and a later load restores the exact default.
         */
        @Override public boolean isDefault(FloatingPanels fp) { return Math.abs(get(fp) - def) < 1.0e-4f; }
        /**
         * The narrowing cast can turn a huge double into infinity, which clamp then maps back to
         * def.
         */
        @Override public void setNumber(FloatingPanels fp, double v) { set(fp, (float) v); }
    }

    /** Toggle setting. */
    public static final class B extends Setting {
        /**
         * Toggles never take part in resetSpatial because the constructor always passes false for
         * spatial.
         */
        public final boolean def;
        private final Predicate<FloatingPanels> get;
        private final BiConsumer<FloatingPanels, Boolean> set;

        B(String key, boolean def, Predicate<FloatingPanels> get, BiConsumer<FloatingPanels, Boolean> set) {
            super(key, false);
            this.def = def; this.get = get; this.set = set;
        }

        public boolean get(FloatingPanels fp) { return get.test(fp); }
        public void set(FloatingPanels fp, boolean v) { set.accept(fp, v); }

        /**
         * Only a trimmed, case-insensitive "true" or "false" is honored; any other text keeps the
         * default. With def true, "yes" reads as true; with def false, it reads as false.
         */
        @Override public void read(FloatingPanels fp, Properties p) {
            String s = p.getProperty(key);
            set(fp, s == null ? def
                    : s.trim().equalsIgnoreCase("true") || (!s.trim().equalsIgnoreCase("false") && def));
        }
        @Override public String format(FloatingPanels fp) { return String.valueOf(get(fp)); }
        @Override public String formatDefault() { return String.valueOf(def); }
        @Override public void reset(FloatingPanels fp) { set(fp, def); }
        @Override public boolean isDefault(FloatingPanels fp) { return get(fp) == def; }
        /**
         * Any non-zero number, including negatives and NaN, turns the toggle on.
         */
        @Override public void setNumber(FloatingPanels fp, double v) { set(fp, v != 0.0); }
    }

    /** Integer clamped setting. */
    public static final class I extends Setting {
        /**
         * Bounds are inclusive; set clamps the value into min..max before storing it.
         */
        public final int def, min, max;
        private final IntGetter get;
        private final IntSetter set;

        I(String key, int def, int min, int max, IntGetter get, IntSetter set, boolean spatial) {
            super(key, spatial);
            this.def = def; this.min = min; this.max = max;
            this.get = get; this.set = set;
        }

        public int get(FloatingPanels fp) { return get.get(fp); }
        public void set(FloatingPanels fp, int v) { set.set(fp, Math.max(min, Math.min(max, v))); }

        /**
         * The value is parsed as a float and rounded, so "1.6" becomes 2 and "0.4" becomes 0
         * before clamping. A missing property rounds def back to itself.
         */
        @Override public void read(FloatingPanels fp, Properties p) {
            set(fp, Math.round(parseFloat(p.getProperty(key), def)));
        }
        @Override public String format(FloatingPanels fp) { return String.valueOf(get(fp)); }
        @Override public String formatDefault() { return String.valueOf(def); }
        @Override public void reset(FloatingPanels fp) { set.set(fp, def); }
        @Override public boolean isDefault(FloatingPanels fp) { return get(fp) == def; }
        /**
         * Rounds to the nearest int, with .5 going up, so 1.5 becomes 2 and -0.5 becomes 0, then
         * clamps like set.
         */
        @Override public void setNumber(FloatingPanels fp, double v) { set(fp, (int) Math.round(v)); }
    }

    /** Enum setting: the configured value is the constant name. */
    public static final class E<T extends Enum<T>> extends Setting {
        /**
         * The configured text is the constant name, so renaming an enum constant makes older
         * configs and share strings fall back to the default.
         */
        public final T def;
        /**
         * Only these constants are accepted by parse and setNumber; THEME passes
         * Theme.selectable(), so any Theme constant outside that array reads as the default.
         */
        private final T[] choices;
        private final Function<FloatingPanels, T> get;
        private final BiConsumer<FloatingPanels, T> set;

        E(String key, T def, T[] choices, Function<FloatingPanels, T> get, BiConsumer<FloatingPanels, T> set) {
            super(key, false);
            this.def = def; this.choices = choices;
            this.get = get; this.set = set;
        }

        public T get(FloatingPanels fp) { return get.apply(fp); }
        public void set(FloatingPanels fp, T v) { set.accept(fp, v); }

        /** Case-insensitive name lookup; anything unparseable falls back to the default. */
        public T parse(String s) {
            // The input is trimmed and compared case-insensitively against each choice in array
            // order; null or no match returns def.
            if (s != null) {
                for (T c : choices) {
                    if (c.name().equalsIgnoreCase(s.trim())) {
                        return c;
                    }
                }
            }
            return def;
        }

        @Override public void read(FloatingPanels fp, Properties p) { set(fp, parse(p.getProperty(key))); }
        /**
         * Always writes the exact constant name, which parse accepts back regardless of case.
         */
        @Override public String format(FloatingPanels fp) { return get(fp).name(); }
        @Override public String formatDefault() { return def.name(); }
        @Override public void reset(FloatingPanels fp) { set(fp, def); }
        @Override public boolean isDefault(FloatingPanels fp) { return get(fp) == def; }
        /**
         * The double is truncated toward zero, then wrapped into range with floorMod. With three
         * choices, 4 selects index 1 and -1 selects index 2.
         */
        @Override public void setNumber(FloatingPanels fp, double v) {
            set(fp, choices[Math.floorMod((int) v, choices.length)]);
        }
    }

    /** Free-form string setting (theme names). */
    public static final class S extends Setting {
        public final String def;
        private final Function<FloatingPanels, String> get;
        private final BiConsumer<FloatingPanels, String> set;
        /**
         * The normalizer runs on every write, including reset and read, so the stored string is
         * always in its normalized form.
         */
        private final UnaryOperator<String> norm;

        S(String key, String def, Function<FloatingPanels, String> get,
                BiConsumer<FloatingPanels, String> set, UnaryOperator<String> norm) {
            super(key, false);
            this.def = def; this.get = get; this.set = set; this.norm = norm;
        }

        public String get(FloatingPanels fp) { return get.apply(fp); }
        /** Stores the normalized form; null stores the normalized default. */
        public void set(FloatingPanels fp, String v) { set.accept(fp, norm.apply(v == null ? def : v)); }

        /**
         * A missing key reads as def, which set then normalizes like any other value.
         */
        @Override public void read(FloatingPanels fp, Properties p) {
            set(fp, p.getProperty(key, def));
        }
        @Override public String format(FloatingPanels fp) { return get(fp); }
        @Override public String formatDefault() { return def; }
        @Override public void reset(FloatingPanels fp) { set(fp, def); }
        /**
         * Compares the stored, normalized value with the raw def, so this holds only when def is
         * already in normalized form.
         */
        @Override public boolean isDefault(FloatingPanels fp) { return def.equals(get(fp)); }
        /**
         * A string cannot be derived from a number, so numeric input resets the setting.
         */
        @Override public void setNumber(FloatingPanels fp, double v) { reset(fp); }
    }

    // ---------------------------------------------------------------------------------
    // Registry
    // ---------------------------------------------------------------------------------

    // Core / behavior
    public static final B ENABLED = new B("enabled", true, fp -> fp.enabled, (fp, v) -> fp.enabled = v);
    /**
     * Every Mode constant is selectable, since the full values() array is passed as choices.
     */
    public static final E<FloatingPanels.Mode> MODE = new E<>("mode", FloatingPanels.Mode.FLOAT,
            FloatingPanels.Mode.values(), fp -> fp.mode, (fp, v) -> fp.mode = v);
    // Look
    public static final E<Theme> THEME = new E<>("theme", Theme.CLASSIC, Theme.selectable(),
            fp -> fp.theme, (fp, v) -> fp.theme = v);
    /**
     * The stored value is whatever Theme.formatSet produces from Theme.parseSet, so equivalent
     * inputs share one stored spelling.
     */
    public static final S HIDDEN_THEMES = new S("hiddenThemes", "", fp -> fp.hiddenThemes,
            (fp, v) -> fp.hiddenThemes = v, v -> Theme.formatSet(Theme.parseSet(v)));
    public static final B THEME_FX = new B("themeFx", true, fp -> fp.themeFx, (fp, v) -> fp.themeFx = v);
    /**
     * The normalizer maps any case-insensitive match among the selectable themes to the constant's
     * exact name; any other text becomes the empty string.
     */
    public static final S NIGHT_THEME = new S("nightTheme", "", fp -> fp.nightTheme,
            (fp, v) -> fp.nightTheme = v, v -> {
                // Only selectable themes are candidates, matching the choices THEME itself
                // accepts.
                for (Theme t : Theme.selectable()) {
                    if (t.name().equalsIgnoreCase(v.trim())) {
                        return t.name();
                    }
                }
                // The empty string equals the default, so an unrecognized theme name makes the
                // setting count as default and drop out of exports.
                return "";
            });
    public static final B TINT_SHULKER = new B("tintShulker", true, fp -> fp.tintShulker, (fp, v) -> fp.tintShulker = v);
    public static final B TINT_ENDER = new B("tintEnder", true, fp -> fp.tintEnder, (fp, v) -> fp.tintEnder = v);
    public static final B TINT_COPPER = new B("tintCopper", true, fp -> fp.tintCopper, (fp, v) -> fp.tintCopper = v);
    public static final B AUTO_PERF = new B("autoPerf", true, fp -> fp.autoPerf, (fp, v) -> fp.autoPerf = v);
    /**
     * Built through f, so it is not spatial and resetSpatial leaves it alone.
     */
    public static final F PANEL_OPACITY = f("panelOpacity", 0.95f, 0.0f, 1.0f, fp -> fp.panelOpacity, (fp, v) -> fp.panelOpacity = v);
    public static final F UI_OPACITY = f("uiOpacity", 0.95f, 0.3f, 1.0f, fp -> fp.uiOpacity, (fp, v) -> fp.uiOpacity = v);
    public static final F DIM = f("dim", 0.5f, 0.0f, 1.5f, fp -> fp.dimStrength, (fp, v) -> fp.dimStrength = v);
    public static final F SHADOWS = f("shadows", 0.15f, 0.0f, 2.0f, fp -> fp.shadowStrength, (fp, v) -> fp.shadowStrength = v);
    public static final F GLOW = f("glow", 0.45f, 0.0f, 2.0f, fp -> fp.glowStrength, (fp, v) -> fp.glowStrength = v);
    public static final F SCALE = f("scale", 1.10f, 0.4f, 1.6f, fp -> fp.baseScale, (fp, v) -> fp.baseScale = v);
    public static final B SLOT_HIGHLIGHT = new B("slotHighlight", true, fp -> fp.slotHighlight, (fp, v) -> fp.slotHighlight = v);
    /**
     * An integer setting with three allowed values, 0 to 2; a stored 5 clamps to 2.
     */
    public static final I SMOOTHING = new I("smoothing", 1, 0, 2, fp -> fp.smoothing, (fp, v) -> fp.smoothing = v, false);
    public static final B DECORATIONS = new B("decorations", true, fp -> fp.decorations, (fp, v) -> fp.decorations = v);
    public static final B WIDGET_CARDS = new B("widgetCards", true, fp -> fp.widgetCards, (fp, v) -> fp.widgetCards = v);
    // Layout / motion
    public static final F TILT = f("tilt", -1.0f, -45.0f, 45.0f, fp -> fp.baseTilt, (fp, v) -> fp.baseTilt = v);
    // Stored under the config key "curve".
    public static final F FACE_CAMERA = f("curve", 0.0f, 0.0f, 1.0f, fp -> fp.faceCamera, (fp, v) -> fp.faceCamera = v);
    /**
     * Keys in this block appear in the preset strings below, so renaming one here also requires
     * editing every Preset that lists it.
     */
    public static final F TILT_AMOUNT = f("tiltAmount", 0.2f, 0.0f, 1.5f, fp -> fp.tiltAmount, (fp, v) -> fp.tiltAmount = v);
    public static final F SPREAD = f("spread", 0.06f, 0.0f, 0.2f, fp -> fp.spread, (fp, v) -> fp.spread = v);
    public static final F PARALLAX = f("parallax", 3.0f, 0.0f, 8.0f, fp -> fp.parallax, (fp, v) -> fp.parallax = v);
    public static final F BOB = f("bob", 1.0f, 0.0f, 2.0f, fp -> fp.bobStrength, (fp, v) -> fp.bobStrength = v);
    public static final F HOVER_LIFT = f("hoverLift", 6.0f, 0.0f, 20.0f, fp -> fp.hoverLift, (fp, v) -> fp.hoverLift = v);
    public static final F ANIM_SPEED = f("animSpeed", 1.4f, 0.5f, 2.0f, fp -> fp.animSpeed, (fp, v) -> fp.animSpeed = v);
    public static final B OPEN_ANIMATION = new B("openAnimation", true, fp -> fp.openAnimation, (fp, v) -> fp.openAnimation = v);
    public static final B SHEEN_SWEEP = new B("sheenSweep", true, fp -> fp.sheenSweep, (fp, v) -> fp.sheenSweep = v);
    // Anchor
    public static final B ANCHOR_TO_BLOCK = new B("anchorToBlock", false, fp -> fp.anchorToBlock, (fp, v) -> fp.anchorToBlock = v);
    // Width factor in the 0.4..2.0 range.
    public static final F ANCHOR_WIDTH = f("anchorWidth", 1.0f, 0.4f, 2.0f, fp -> fp.anchorWidth, (fp, v) -> fp.anchorWidth = v);
    /**
     * Non-spatial, so resetSpatial leaves it alone even though it is declared near the anchor
     * settings.
     */
    public static final B HIDE_HUD_BARS = new B("hideHudBars", true, fp -> fp.hideHudBars, (fp, v) -> fp.hideHudBars = v);
    // Hotbar
    public static final B CUSTOM_HOTBAR = new B("customHotbar", true, fp -> fp.customHotbar, (fp, v) -> fp.customHotbar = v);
    /**
     * The config key differs from the field name; the key is what configs and share strings store,
     * so it must stay as written.
     */
    public static final B VANILLA_HOTBAR = new B("vanillaHotbarAll", false, fp -> fp.vanillaHotbar, (fp, v) -> fp.vanillaHotbar = v);
    public static final B FLOATING_HOTBAR = new B("floatingHotbar", false, fp -> fp.floatingHotbar, (fp, v) -> fp.floatingHotbar = v);
    public static final B HOTBAR_TRANSITION = new B("hotbarTransition", true, fp -> fp.hotbarTransition, (fp, v) -> fp.hotbarTransition = v);
    // Spatial (3D)
    public static final I SP_STYLE = new I("spStyle", 0, 0, 2, fp -> fp.spStyle, (fp, v) -> fp.spStyle = v, true);
    /**
     * Built through sp, so it carries the spatial flag and resetSpatial restores it. Twelve floats
     * use sp and one integer passes true directly, making thirteen spatial settings in all.
     */
    public static final F SPATIAL_TURN = sp("spatialTurn", 0.12f, 0.0f, 1.0f, fp -> fp.spatialTurn, (fp, v) -> fp.spatialTurn = v);
    public static final F SP_YAW_TILT = sp("spYawTilt", 16.0f, 0.0f, 35.0f, fp -> fp.spYawTilt, (fp, v) -> fp.spYawTilt = v);
    public static final F SP_PITCH_TILT = sp("spPitchTilt", -2.0f, -10.0f, 20.0f, fp -> fp.spPitchTilt, (fp, v) -> fp.spPitchTilt = v);
    public static final F SP_MENU_X = sp("spMenuX", 0.22f, -0.3f, 0.5f, fp -> fp.spMenuX, (fp, v) -> fp.spMenuX = v);
    public static final F SP_SCALE = sp("spScale", 1.15f, 0.6f, 1.4f, fp -> fp.spScale, (fp, v) -> fp.spScale = v);
    public static final F SP_WORLD_LIGHT = sp("spWorldLight", 0.5f, 0.0f, 1.0f, fp -> fp.spWorldLight, (fp, v) -> fp.spWorldLight = v);
    public static final F SP_PARALLAX = sp("spParallax", 0.9f, 0.0f, 2.0f, fp -> fp.spParallax, (fp, v) -> fp.spParallax = v);
    /**
     * The hybrid settings use f, not sp, so resetSpatial leaves them unchanged.
     */
    public static final F HYBRID_TINT = f("hybridTint", 0.35f, 0.0f, 1.0f, fp -> fp.hybridTint, (fp, v) -> fp.hybridTint = v);
    public static final F HYBRID_GLOW = f("hybridGlow", 0.6f, 0.0f, 1.0f, fp -> fp.hybridGlow, (fp, v) -> fp.hybridGlow = v);
    public static final F HYBRID_DIM = f("hybridDim", 0.55f, 0.0f, 1.0f, fp -> fp.hybridDim, (fp, v) -> fp.hybridDim = v);
    // Third-person camera override.
    public static final B THIRD_PERSON = new B("thirdPerson", true, fp -> fp.thirdPerson, (fp, v) -> fp.thirdPerson = v);
    /**
     * The whole range is negative, so clamping never lets this value reach zero or above.
     */
    public static final F SP_PLAYER_X = sp("spPlayerX", -0.4f, -0.9f, -0.1f, fp -> fp.spPlayerX, (fp, v) -> fp.spPlayerX = v);
    public static final F SP_CAM_DIST = sp("spCamDist", 2.0f, 1.5f, 4.0f, fp -> fp.spCamDist, (fp, v) -> fp.spCamDist = v);
    public static final F SP_CAM_HEIGHT = sp("spCamHeight", 0.35f, 0.0f, 1.2f, fp -> fp.spCamHeight, (fp, v) -> fp.spCamHeight = v);
    public static final F SP_CAM_PITCH = sp("spCamPitch", 7.0f, 0.0f, 30.0f, fp -> fp.spCamPitch, (fp, v) -> fp.spCamPitch = v);
    public static final F SP_TRANSITION = sp("spTransition", 0.25f, 0.1f, 1.0f, fp -> fp.spTransition, (fp, v) -> fp.spTransition = v);
    /**
     * Toggles here are not spatial, because B always passes false, even though they sit in the
     * spatial group.
     */
    public static final B TETHER = new B("tether", true, fp -> fp.tether, (fp, v) -> fp.tether = v);
    public static final B BACKDROP = new B("backdrop", true, fp -> fp.backdrop, (fp, v) -> fp.backdrop = v);
    // Per-screen panel mode.
    public static final E<ScreenRules.Rule> RULE_INVENTORY = rule("screen.inventory", fp -> fp.ruleInventory, (fp, v) -> fp.ruleInventory = v);
    /**
     * Each rule setting stores one ScreenRules.Rule per screen category, with every constant
     * selectable and DEFAULT as the default.
     */
    public static final E<ScreenRules.Rule> RULE_CREATIVE = rule("screen.creative", fp -> fp.ruleCreative, (fp, v) -> fp.ruleCreative = v);
    public static final E<ScreenRules.Rule> RULE_STORAGE = rule("screen.storage", fp -> fp.ruleStorage, (fp, v) -> fp.ruleStorage = v);
    public static final E<ScreenRules.Rule> RULE_CRAFTING = rule("screen.crafting", fp -> fp.ruleCrafting, (fp, v) -> fp.ruleCrafting = v);
    public static final E<ScreenRules.Rule> RULE_FURNACE = rule("screen.furnace", fp -> fp.ruleFurnace, (fp, v) -> fp.ruleFurnace = v);
    public static final E<ScreenRules.Rule> RULE_OTHER = rule("screen.other", fp -> fp.ruleOther, (fp, v) -> fp.ruleOther = v);

    /**
     * Creates a float setting outside the spatial group.
     */
    private static F f(String key, float def, float min, float max, FloatGetter get, FloatSetter set) {
        return new F(key, def, min, max, get, set, false);
    }

    /**
     * Same as f, but marks the setting spatial so resetSpatial covers it.
     */
    private static F sp(String key, float def, float min, float max, FloatGetter get, FloatSetter set) {
        return new F(key, def, min, max, get, set, true);
    }

    /**
     * Gives every per-screen rule the same default and the full set of Rule constants as choices.
     */
    private static E<ScreenRules.Rule> rule(String key, Function<FloatingPanels, ScreenRules.Rule> get,
            java.util.function.BiConsumer<FloatingPanels, ScreenRules.Rule> set) {
        return new E<>(key, ScreenRules.Rule.DEFAULT, ScreenRules.Rule.values(), get, set);
    }

    /**
     * Filled once in the static block; its order drives every bulk loop, the export line order and
     * the preset lookups.
     */
    private static final List<Setting> ALL;
    /**
     * The initializer runs before the static block because static initializers run in textual
     * order, so the map exists when the block fills it.
     */
    private static final Map<String, Setting> BY_KEY = new LinkedHashMap<>();

    static {
        // Reflection keeps the registry DRY: a new setting is one declaration above.
        List<Setting> all = new ArrayList<>();
        // The static block follows every registry declaration, so each field is already
        // initialized when it is read here; a setting declared after the block would be collected
        // as null.
        for (Field fld : Settings.class.getDeclaredFields()) {
            // Matches on the field's declared type, so ALL, BY_KEY, the key string and the helpers
            // are skipped, while every field typed as a Setting subtype is included.
            if (Setting.class.isAssignableFrom(fld.getType())) {
                try {
                    // A null receiver is correct because every matched field is static.
                    all.add((Setting) fld.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Wrapped read-only, so all() callers cannot change the registry.
        ALL = Collections.unmodifiableList(all);
        for (Setting s : ALL) {
            // A repeated key throws during class initialization, so the class fails to load
            // instead of letting two settings share one config entry.
            if (BY_KEY.put(s.key, s) != null) {
                throw new IllegalStateException("duplicate setting key " + s.key);
            }
        }
    }

    /**
     * Returns the same read-only list on each call.
     */
    public static List<Setting> all() {
        return ALL;
    }

    /**
     * The lookup is exact and case-sensitive; an unknown key returns null.
     */
    public static Setting byKey(String key) {
        return BY_KEY.get(key);
    }

    // ---------------------------------------------------------------------------------
    // Bulk operations
    // ---------------------------------------------------------------------------------

    public static void resetAll(FloatingPanels fp) {
        // Each reset writes the raw default, skipping clamp and normalization for F and I.
        for (Setting s : ALL) {
            s.reset(fp);
        }
    }

    /**
     * Only settings constructed with spatial true are reset; every other value stays as it was.
     */
    public static void resetSpatial(FloatingPanels fp) {
        for (Setting s : ALL) {
            if (s.spatial) {
                s.reset(fp);
            }
        }
    }

    /**
     * Every registered setting is written, so any key absent from p sets that setting to its
     * default rather than leaving the old value.
     */
    public static void readAll(FloatingPanels fp, Properties p) {
        for (Setting s : ALL) {
            s.read(fp, p);
        }
    }

    /** Writes only non-default settings. */
    public static void writeChanged(FloatingPanels fp, Properties p) {
        // Settings at their default are neither written nor removed, so a reused Properties keeps
        // any stale entry; readAll treats a missing key as the default, so omitting it round-trips
        // correctly.
        for (Setting s : ALL) {
            if (!s.isDefault(fp)) {
                p.setProperty(s.key, s.format(fp));
            }
        }
    }

    // ---------------------------------------------------------------------------------
    // Share strings
    // ---------------------------------------------------------------------------------

    static final String SHARE_PREFIX = "FP1:";

    /** Exports every non-default setting as one copy/paste string. */
    public static String exportString(FloatingPanels fp) {
        // The payload is plain key=value lines joined by newlines; an all-default state produces
        // an empty payload and just the prefix.
        StringBuilder sb = new StringBuilder();
        for (Setting s : ALL) {
            if (!s.isDefault(fp)) {
                sb.append(s.key).append('=').append(s.format(fp)).append('\n');
            }
        }
        // The URL-safe alphabet without padding avoids the plus, slash and equals characters when
        // the string is pasted or shared.
        return SHARE_PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Imports a share string: resets all settings, then applies the embedded
     * ones (clamped like config values). Returns false for a malformed string.
     */
    public static boolean importString(FloatingPanels fp, String line) {
        // Returns false without touching any setting when the input is null.
        if (line == null) {
            return false;
        }
        // Trimming accepts strings pasted with surrounding whitespace or a trailing newline.
        line = line.trim();
        if (!line.startsWith(SHARE_PREFIX)) {
            return false;
        }
        Properties p = new Properties();
        try {
            // Decoding and line splitting finish before any setting changes, so a malformed string
            // returns false and leaves the current state untouched.
            byte[] raw = Base64.getUrlDecoder().decode(line.substring(SHARE_PREFIX.length()));
            String text = new String(raw, StandardCharsets.UTF_8);
            for (String l : text.split("\n")) {
                int eq = l.indexOf('=');
                // Lines with no equals sign, or with one in the first position, are skipped; the
                // value keeps any later equals signs, and keys that match no setting are ignored
                // by readAll.
                if (eq > 0) {
                    p.setProperty(l.substring(0, eq).trim(), l.substring(eq + 1).trim());
                }
            }
        } catch (IllegalArgumentException e) {
            // The URL-safe decoder throws IllegalArgumentException for characters outside its
            // alphabet or an invalid length.
            return false;
        }
        // Resetting first, then reading every setting, means any setting absent from the string
        // ends at its default instead of keeping its current value.
        resetAll(fp);
        readAll(fp, p);
        return true;
    }

    // ---------------------------------------------------------------------------------
    // Visual presets (bundles of existing settings — applied like a config load)
    // ---------------------------------------------------------------------------------

    public enum Preset {
        /**
         * The empty list is never parsed, because applyPreset handles DEFAULT with resetAll.
         */
        DEFAULT(""),
        /**
         * Entries are space-separated key=value pairs using registry keys, so a value cannot
         * contain a space.
         */
        MINIMAL("themeFx=false sheenSweep=false bob=0 parallax=0 tiltAmount=0 spread=0 glow=0.2 shadows=0 hoverLift=2 spParallax=0 hybridGlow=0"),
        MAX("themeFx=true sheenSweep=true openAnimation=true bob=1.5 parallax=6 tiltAmount=0.5 spread=0.1 glow=1.2 shadows=0.6 hoverLift=10 spParallax=1.5 hybridGlow=1 hybridTint=0.5"),
        LOW_END("themeFx=false sheenSweep=false openAnimation=false hotbarTransition=false bob=0 parallax=0 glow=0 shadows=0 spParallax=0 spWorldLight=0 hybridGlow=0 autoPerf=true");

        /**
         * Parsed by applyPreset; entries whose key is not registered are ignored.
         */
        final String values;

        Preset(String values) {
            this.values = values;
        }

        /**
         * Lowercases with Locale.ROOT so the result does not depend on the user's locale, giving
         * "fp.preset.low_end" for LOW_END.
         */
        public String key() {
            return "fp.preset." + name().toLowerCase(Locale.ROOT);
        }
    }

    /** Applies a preset: DEFAULT resets every setting, the others only set their listed keys. */
    public static void applyPreset(FloatingPanels fp, Preset preset) {
        // DEFAULT restores every setting, while the other presets leave unlisted settings as they
        // are.
        if (preset == Preset.DEFAULT) {
            resetAll(fp);
            return;
        }
        Properties p = new Properties();
        // Splits on single spaces; an empty piece or one without an equals sign fails the eq > 0
        // check and is skipped.
        for (String kv : preset.values.split(" ")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.setProperty(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        // Iteration order does not matter, because each read touches only its own setting.
        for (String k : p.stringPropertyNames()) {
            Setting s = byKey(k);
            // read takes its value from p, so preset values are clamped or validated exactly like
            // config values; a misspelled key matches no setting and is skipped.
            if (s != null) {
                s.read(fp, p);
            }
        }
    }

    // ---------------------------------------------------------------------------------
    // Parsing helpers
    // ---------------------------------------------------------------------------------

    /** Parses a float, rejecting NaN/Infinity; missing/garbage values keep the default. */
    static float parseFloat(String s, float def) {
        // A missing property always yields the caller's default.
        if (s == null) {
            return def;
        }
        try {
            // Float.parseFloat accepts "NaN" and "Infinity", and an overflowing "1e40" parses to
            // infinity, which is why the finite check follows.
            float v = Float.parseFloat(s.trim());
            // Non-finite results fall back to def, so callers never receive NaN or infinity from
            // this helper.
            return Float.isFinite(v) ? v : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
