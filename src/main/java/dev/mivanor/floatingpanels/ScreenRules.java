package dev.mivanor.floatingpanels;

import java.util.Locale;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.CrafterScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

/**
 * Per-container-type layout rules: maps each kind of container screen onto
 * its configured rule and the setting that stores it.
 */
public final class ScreenRules {

    private ScreenRules() {
    }

    /**
     * Layout-relevant classification of what a container screen is.
     */
    public enum Kind {
        INVENTORY,
        CREATIVE,
        STORAGE,
        CRAFTING,
        FURNACE,
        OTHER;

        public String key() {
            // Locale.ROOT keeps the key stable under any default locale, e.g. INVENTORY becomes
            // "fp.kind.inventory". Renaming a constant changes its key.
            return "fp.kind." + name().toLowerCase(Locale.ROOT);
        }

        /**
         * Checks run in this order and the first match wins, so a screen that passes several tests
         * gets the earliest kind. Moving the storage check below crafting or furnace would change
         * how a screen that also counts as storage is classified.
         */
        public static Kind of(Screen screen) {
            if (screen instanceof InventoryScreen) {
                return INVENTORY;
            }
            if (screen instanceof CreativeModeInventoryScreen) {
                return CREATIVE;
            }
            if (FloatingPanels.isStorage(screen)) {
                return STORAGE;
            }
            if (screen instanceof CraftingScreen || screen instanceof CrafterScreen) {
                return CRAFTING;
            }
            if (screen instanceof AbstractFurnaceScreen) {
                return FURNACE;
            }
            return OTHER;
        }
    }

    /** What to do for one Kind: follow the global mode, pin a layout, or leave the screen alone. */
    public enum Rule {
        DEFAULT,
        FLOAT,
        SPATIAL,
        HYBRID,
        /** The container is left untouched. */
        OFF;

        public String key() {
            return "fp.rule." + name().toLowerCase(Locale.ROOT);
        }

        public Rule next() {
            Rule[] all = values();
            // Wraps from the last constant back to the first, so OFF cycles to DEFAULT. Reordering
            // or adding constants changes the cycle.
            return all[(ordinal() + 1) % all.length];
        }

        /** The mode that applies for this rule, or null when left untouched. */
        public FloatingPanels.Mode resolve(FloatingPanels.Mode global) {
            return switch (this) {
                case DEFAULT -> global;
                case FLOAT -> FloatingPanels.Mode.FLOAT;
                case SPATIAL -> FloatingPanels.Mode.SPATIAL;
                case HYBRID -> FloatingPanels.Mode.HYBRID;
                // Callers must handle null here.
                case OFF -> null;
            };
        }
    }

    public static Rule get(FloatingPanels panels, Kind kind) {
        // Has no default branch, so a new Kind fails to compile until it is mapped here and in
        // setting.
        return switch (kind) {
            case INVENTORY -> panels.ruleInventory;
            case CREATIVE -> panels.ruleCreative;
            case STORAGE -> panels.ruleStorage;
            case CRAFTING -> panels.ruleCrafting;
            case FURNACE -> panels.ruleFurnace;
            case OTHER -> panels.ruleOther;
        };
    }

    public static Settings.E<Rule> setting(Kind kind) {
        return switch (kind) {
            case INVENTORY -> Settings.RULE_INVENTORY;
            case CREATIVE -> Settings.RULE_CREATIVE;
            case STORAGE -> Settings.RULE_STORAGE;
            case CRAFTING -> Settings.RULE_CRAFTING;
            case FURNACE -> Settings.RULE_FURNACE;
            case OTHER -> Settings.RULE_OTHER;
        };
    }
}
