/*
 * Client entry point: registers four key mappings, loads the saved settings, then hooks the
 * end-of-tick event and a block-use callback before starting the dev bridge. Each tick drains
 * queued presses of every key into its action and then hands the tick to DevBridge, while
 * handleScreenKey lets open screens route the same keys to the same actions. The toggle, mode and
 * theme actions change FloatingPanels.INSTANCE, save the config straight away and may show an
 * overlay message.
 */
package dev.mivanor.floatingpanels;

import dev.mivanor.floatingpanels.compat.Compat;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FloatingPanelsClient implements ClientModInitializer {

    public static final Logger LOG = LoggerFactory.getLogger("floatingpanels");

    /**
     * These stay null until onInitializeClient runs; handleScreenKey checks for that, and tick
     * only runs after they are assigned, since it is registered later.
     */
    private static net.minecraft.client.KeyMapping toggleKey;
    private static net.minecraft.client.KeyMapping themeKey;
    private static net.minecraft.client.KeyMapping settingsKey;
    private static net.minecraft.client.KeyMapping modeKey;

    /** This build's version from the mod metadata, prefixed with "v"; empty if unknown. */
    public static String version() {
        // If no mod container with this id is found, the Optional is empty and the result is "".
        return FabricLoader.getInstance().getModContainer("floatingpanels")
                .map(c -> "v" + c.getMetadata().getVersion().getFriendlyString())
                .orElse("");
    }

    /** Every keybind of the mod. */
    public static net.minecraft.client.KeyMapping[] keys() {
        // Entries are null before onInitializeClient has run, and the array order differs from the
        // order the keys are registered in.
        return new net.minecraft.client.KeyMapping[] {modeKey, toggleKey, themeKey, settingsKey};
    }

    @Override
    public void onInitializeClient() {
        toggleKey = KeyMappingHelper.registerKeyMapping(new net.minecraft.client.KeyMapping(
                "key.floatingpanels.toggle", GLFW.GLFW_KEY_A, net.minecraft.client.KeyMapping.Category.MISC));
        themeKey = KeyMappingHelper.registerKeyMapping(new net.minecraft.client.KeyMapping(
                "key.floatingpanels.theme", GLFW.GLFW_KEY_B, net.minecraft.client.KeyMapping.Category.MISC));
        modeKey = KeyMappingHelper.registerKeyMapping(new net.minecraft.client.KeyMapping(
                "key.floatingpanels.mode", GLFW.GLFW_KEY_M, net.minecraft.client.KeyMapping.Category.MISC));
        settingsKey = KeyMappingHelper.registerKeyMapping(new net.minecraft.client.KeyMapping(
                "key.floatingpanels.settings", GLFW.GLFW_KEY_C, net.minecraft.client.KeyMapping.Category.MISC));

        // Loaded before the tick hook is registered, so the first tick already sees the stored
        // settings; load also writes the file back.
        Config.load();

        ClientTickEvents.END_CLIENT_TICK.register(this::tick);

        // Notes the block the player uses on the client; never consumes the interaction.
        net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (level.isClientSide()) FloatingPanels.INSTANCE.noteBlock(hit.getBlockPos());
            return net.minecraft.world.InteractionResult.PASS;
        });

        DevBridge.init();
    }

    private void tick(Minecraft mc) {
        // consumeClick is true once per queued press, so several presses within one tick each run
        // the action.
        while (toggleKey.consumeClick()) {
            toggle();
        }
        while (themeKey.consumeClick()) {
            cycleTheme();
        }
        while (settingsKey.consumeClick()) {
            openSettings();
        }
        while (modeKey.consumeClick()) {
            cycleMode();
        }
        // Runs every tick, but DevBridge returns at once unless init found the devbridge system
        // property.
        DevBridge.tick(mc);
    }

    /** Runs the mod action bound to a key pressed while a screen is open; true if the key
     *  was one of the mod's keybinds. */
    public static boolean handleScreenKey(net.minecraft.client.input.KeyEvent event) {
        // The first matching keybind wins, checked in the order toggle, theme, settings, mode.
        if (toggleKey != null && toggleKey.matches(event)) { toggle(); return true; }
        if (themeKey != null && themeKey.matches(event)) { cycleTheme(); return true; }
        if (settingsKey != null && settingsKey.matches(event)) { openSettings(); return true; }
        if (modeKey != null && modeKey.matches(event)) { cycleMode(); return true; }
        return false;
    }

    public static void openSettings() {
        Minecraft mc = Minecraft.getInstance();
        // Returns early so a second settings screen is never stacked on the first; otherwise the
        // current screen is handed to the new one.
        if (Compat.screen(mc) instanceof SettingsScreen) return;
        Compat.setScreen(mc, new SettingsScreen(Compat.screen(mc)));
    }

    static void toggle() {
        FloatingPanels fp = FloatingPanels.INSTANCE;
        // Every action saves immediately, so the state survives a crash or restart.
        fp.enabled = !fp.enabled;
        Config.save();
        message(Component.translatable(fp.enabled ? "floatingpanels.msg.on" : "floatingpanels.msg.off"));
    }

    static void cycleMode() {
        FloatingPanels fp = FloatingPanels.INSTANCE;
        // Read first: setMode drops the captured screen so that it is laid out again.
        boolean inUi = fp.hintVisibleInUi();
        fp.setMode(fp.mode.next());
        Config.save();
        if (!inUi) message(Component.translatable("floatingpanels.msg.mode", fp.mode.displayName()));
    }

    static void cycleTheme() {
        FloatingPanels fp = FloatingPanels.INSTANCE;
        fp.setTheme(fp.theme.next(fp.hiddenThemeSet()));
        Config.save();
        // The chat overlay message is skipped when the hint is already visible in the UI, unlike
        // toggle, which always messages.
        if (!fp.hintVisibleInUi()) message(Component.translatable("floatingpanels.msg.theme", fp.theme.displayName()));
    }

    private static void message(Component text) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, for example on the title screen, the message is dropped.
        if (mc.player != null) Compat.overlayMessage(mc.player, text);
    }
}
