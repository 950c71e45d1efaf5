// Stand-in for Minecraft's Options (the game is not available here): the game options the mod
// and the stand-in game read (GUI scale: 0 = as large as fits) and the key mappings.
package net.minecraft.client;

import java.util.List;

public class Options {
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(2);

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    /** Every key mapping created so far (the game's and the mods'). */
    public List<KeyMapping> keyMappings() {
        return KeyMapping.all();
    }
}
