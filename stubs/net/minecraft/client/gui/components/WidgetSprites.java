// Stand-in for Minecraft's WidgetSprites (the game is not available here): the sprites of a widget
// for enabled/disabled and plain/focused (hovered counts as focused).
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused,
                            Identifier disabledFocused) {
    public WidgetSprites(Identifier enabled, Identifier enabledFocused) {
        this(enabled, enabled, enabledFocused, enabledFocused);
    }

    public Identifier get(boolean isEnabled, boolean isFocused) {
        if (isEnabled) return isFocused ? enabledFocused : enabled;
        return isFocused ? disabledFocused : disabled;
    }
}
