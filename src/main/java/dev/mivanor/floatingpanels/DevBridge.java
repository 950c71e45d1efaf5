package dev.mivanor.floatingpanels;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Dev/test automation bridge (active only under -Dfloatingpanels.devbridge=DIR).
 * Command file DIR/cmd.txt (read each tick, then deleted): shot <name>, use x y z,
 * screen x y z, close, look yaw pitch, slot n, creative, tabs, ctab n, settings, scroll N, guiscale
 * n, toggle, burst <name> <n>. Writes DIR/status.txt each 10 ticks.
 */
public final class DevBridge {

    /**
     * Null means the bridge is off; tick and frame return at once.
     */
    private static Path dir;

    /** Short or old setting names accepted by the {@code set} command. */
    private static final Map<String, String> SET_ALIASES = Map.of(
            "anchor", "anchorToBlock",
            "floatHotbar", "floatingHotbar",
            "face", "curve",
            "anim", "animSpeed",
            "decor", "decorations",
            "hover", "hoverLift",
            "vanillaHotbar", "vanillaHotbarAll");
    private static int ticks;
    private static String burstName;
    private static int burstLeft;
    private static int burstIdx;

    static void init() {
        String p = System.getProperty("floatingpanels.devbridge");
        // A blank property counts as unset.
        if (p != null && !p.isBlank()) dir = Path.of(p);
    }

    /** Last frame captured by a burst, so each burst shot lands on a distinct frame. */
    private static long burstFrame = -1;

    public static void frame(Minecraft mc, long frame) {
        // Skips when no burst is pending or when this frame was already captured.
        if (dir == null || burstLeft <= 0 || frame == burstFrame) return;
        burstFrame = frame;
        burstLeft--;
        // Files are numbered from 0, e.g. "burst run 3" writes run_0.png, run_1.png and run_2.png.
        Screenshot.grab(dir.toFile(), burstName + "_" + (burstIdx++) + ".png",
                mc.gameRenderer.mainRenderTarget(), 1, c -> {});
        // Numbering restarts at 0 for the next burst.
        if (burstLeft == 0) burstIdx = 0;
    }

    static void tick(Minecraft mc) {
        if (dir == null) return;
        ticks++;
        frame(mc, FloatingPanels.INSTANCE.frameStamp());
        try {
            // Status goes out every 10 client ticks, with perf figures covering only those ticks.
            if (ticks % 10 == 0) {
                Screen s = mc.gui.screen();
                Files.writeString(dir.resolve("status.txt"),
                        "inworld=" + (mc.player != null && mc.level != null)
                                + " screen=" + (s == null ? "none" : s.getClass().getSimpleName())
                                + " fp=" + FloatingPanels.INSTANCE.enabled
                                + " tick=" + ticks + " fps=" + mc.getFps()
                                + perf() + "\n");
            }
            Path cmd = dir.resolve("cmd.txt");
            if (!Files.exists(cmd)) return;
            List<String> lines = Files.readAllLines(cmd);
            // The file is deleted before its lines run, so a command that throws is not repeated
            // next tick. An exception stops the remaining lines of that file; the outer catch logs
            // it.
            Files.delete(cmd);
            for (String line : lines) run(mc, line.trim());
        } catch (Exception e) {
            System.err.println("[floatingpanels devbridge] " + e);
        }
    }

    /** Reports the collected per-frame timings of the mod's render work, then resets them. */
    private static String perf() {
        FloatingPanels fp = FloatingPanels.INSTANCE;
        // At least 1 to avoid dividing by zero when no frame was timed; frames= still reports the
        // real count.
        int n = Math.max(1, fp.perfFrames);
        // Nanoseconds to microseconds, e.g. perfNanos 6000000 over 3 frames gives modUs=2000.
        String r = " modUs=" + (fp.perfNanos / n / 1000)
                + " renderMaxUs=" + (fp.perfMax / 1000)
                + " frames=" + fp.perfFrames
                + " verts=" + (fp.perfVerts / n)
                + Perf.report(fp.perfFrames);
        // Reset after each report so the next line starts a fresh window.
        fp.perfVerts = 0;
        fp.perfNanos = 0;
        fp.perfFrames = 0;
        fp.perfMax = 0;
        return r;
    }

    private static void run(Minecraft mc, String line) {
        if (line.isEmpty()) return;
        // Splits on single spaces, so doubled spaces yield empty arguments. A missing argument
        // throws, and tick catches it.
        String[] a = line.split(" ");
        LocalPlayer pl = mc.player;
        switch (a[0]) {
            case "use" -> { // use x y z
                if (pl != null && mc.gameMode != null) {
                    // The hit is placed at the block's center on its top face.
                    BlockPos bp = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]),
                            Integer.parseInt(a[3]));
                    mc.gameMode.useItemOn(pl, InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.atCenterOf(bp), Direction.UP, bp, false));
                }
            }
            case "screen", "serverscreen" -> { // screen x y z: open the block's menu from the integrated server
                // The menu provider is looked up server-side and opened on the ServerPlayer;
                // "serverscreen" does the same without noting the block on the client.
                IntegratedServer server = mc.getSingleplayerServer();
                BlockPos bp = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                if (a[0].equals("screen")) FloatingPanels.INSTANCE.noteBlock(bp);
                if (server != null && pl != null) {
                    // Runs on the server thread because server-side state is read and changed
                    // there.
                    server.execute(() -> {
                        ServerPlayer sp = server.getPlayerList().getPlayer(pl.getUUID());
                        ServerLevel lvl = sp.level();
                        // The block state's provider comes first; the block entity is the
                        // fallback.
                        MenuProvider prov = lvl.getBlockState(bp).getMenuProvider(lvl, bp);
                        if (prov == null) {
                            BlockEntity be = lvl.getBlockEntity(bp);
                            if (be instanceof MenuProvider be2) prov = be2;
                        }
                        if (prov != null) sp.openMenu(prov);
                    });
                }
            }
            // The last argument is the action, 1 for press and 0 for release; the optional second
            // argument is the modifier bits, 0 if omitted.
            case "press" -> // press button [mods]: feeds a mouse press straight into MouseHandler
                mc.mouseHandler.onButton(mc.getWindow().handle(),
                        new MouseButtonInfo(
                                Integer.parseInt(a[1]),
                                a.length > 2 ? Integer.parseInt(a[2]) : 0
                        ),
                        GLFW.GLFW_PRESS
                );
            case "release" ->
                mc.mouseHandler.onButton(mc.getWindow().handle(),
                        new MouseButtonInfo(
                                Integer.parseInt(a[1]),
                                a.length > 2 ? Integer.parseInt(a[2]) : 0
                        ),
                        GLFW.GLFW_RELEASE
                );
            case "ctab" -> { // ctab n: select the n-th creative tab
                if (mc.gui.screen() instanceof CreativeModeInventoryScreen cs) {
                    try {
                        // The index counts into CreativeModeTabs.allTabs(), the same order that
                        // the tabs command lists.
                        CreativeModeTab tab = CreativeModeTabs.allTabs().get(Integer.parseInt(a[1]));
                        Method m =
                                CreativeModeInventoryScreen.class.getDeclaredMethod("selectTab", CreativeModeTab.class);
                        m.setAccessible(true);
                        // selectTab is not public, so it is reached by reflection; failures are
                        // only logged.
                        m.invoke(cs, tab);
                    } catch (Exception e) {
                        System.err.println("[floatingpanels devbridge] ctab " + e);
                    }
                }
            }
            case "tabs" -> { // tabs: writes the creative tab list (index=name row column) to tabs.txt
                var all = CreativeModeTabs.allTabs();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < all.size(); i++) {
                    sb.append(i).append('=').append(all.get(i).getDisplayName().getString())
                            .append(' ').append(all.get(i).row()).append(' ').append(all.get(i).column()).append('\n');
                }
                try {
                    Files.writeString(dir.resolve("tabs.txt"), sb.toString());
                } catch (Exception ignored) {}
            }
            case "guiscale" -> {
                mc.options.guiScale().set(Integer.parseInt(a[1]));
                mc.resizeGui();
            }
            case "burst" -> { // burst name n: capture the next n distinct frames
                burstName = a[1];
                burstLeft = Integer.parseInt(a[2]);
            }
            case "cmd" -> { // cmd <command>: runs the command on the integrated server
                IntegratedServer srv = mc.getSingleplayerServer();
                // Drops "cmd " and passes the rest of the trimmed line, spaces included.
                String cmd = line.substring(4);
                if (srv != null) {
                    srv.execute(() -> srv.getCommands().performPrefixedCommand(srv.createCommandSourceStack(), cmd));
                }
            }
            case "slot" -> {
                if (pl != null) pl.getInventory().setSelectedSlot(Integer.parseInt(a[1]));
            }
            case "inventory" -> { if (pl != null) mc.gui.setScreen(new InventoryScreen(pl)); }
            case "dump" -> { // writes carried + non-empty slots to dump.txt
                // Returns from run, ending this command only.
                if (pl == null) return;
                StringBuilder sb = new StringBuilder("carried=" + pl.containerMenu.getCarried() + "\n");
                NonNullList<Slot> sl = pl.containerMenu.slots;
                for (int i = 0; i < sl.size(); i++) {
                    if (!sl.get(i).getItem().isEmpty()) sb.append(i).append('=').append(sl.get(i).getItem()).append('\n');
                }
                try { Files.writeString(dir.resolve("dump.txt"), sb.toString()); } catch (Exception ignored) {}
            }
            case "mouse" -> // mouse x y
                mc.mouseHandler.onMove(mc.getWindow().handle(), Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, 0);
            case "click" -> { // click slot: left-click pickup on a slot of the open menu
                if (pl != null && mc.gameMode != null) {
                    // Button 0 with PICKUP is a left click on the slot with that index in the open
                    // menu.
                    mc.gameMode.handleContainerInput(pl.containerMenu.containerId, Integer.parseInt(a[1]), GLFW.GLFW_MOUSE_BUTTON_LEFT, ContainerInput.PICKUP, pl);
                }
            }
            case "creative" -> {
                if (pl != null) mc.gui.setScreen(new CreativeModeInventoryScreen(pl, pl.connection.enabledFeatures(), false));
            }
            case "createnow" -> { // on the open world creation screen: fill in a creative flat test world and create it
                if (!(mc.gui.screen() instanceof CreateWorldScreen cws)) return;
                WorldCreationUiState ui = cws.getUiState();
                ui.setName("fptest");
                ui.setGameMode(WorldCreationUiState.SelectedGameMode.CREATIVE);
                ui.setAllowCommands(true);
                for (WorldCreationUiState.WorldTypeEntry e : ui.getNormalPresetList())
                    if (e.preset().is(WorldPresets.FLAT)) ui.setWorldType(e);
                try {
                    Method m = cws.getClass().getDeclaredMethod("onCreate");
                    m.setAccessible(true);
                    m.invoke(cws);
                } catch (Exception e) { System.err.println("[floatingpanels devbridge] create " + e); }
            }
            case "shot" -> Screenshot.grab(dir.toFile(), a[1] + ".png", mc.gameRenderer.mainRenderTarget(), 1, c -> {});
            case "load" -> mc.createWorldOpenFlows().openWorld(a[1], () -> {});
            case "newworld" -> CreateWorldScreen.openFresh(mc, () -> {});
            case "close" -> { if (pl != null) pl.closeContainer(); }
            case "look" -> { // look yaw pitch: sets the player's rotation
                if (pl != null) {
                    pl.setYRot(Float.parseFloat(a[1]));
                    pl.setXRot(Float.parseFloat(a[2]));
                    // Setting the previous rotation too makes the view jump straight to the new
                    // angle with no interpolated sweep.
                    pl.yRotO = pl.getYRot();
                    pl.xRotO = pl.getXRot();
                }
            }
            case "settings" -> { // settings [tab]: opens the settings screen, optionally on a tab
                if (a.length > 1) SettingsScreen.devTab(Integer.parseInt(a[1]));
                FloatingPanelsClient.openSettings();
            }
            case "scroll" -> { // scroll N: scrolls the open screen at three quarters of its width
                Screen scr = mc.gui.screen();
                // Only vertical scroll; the horizontal amount is 0.
                if (scr != null) scr.mouseScrolled(scr.width * 0.75, scr.height / 2.0, 0, Double.parseDouble(a[1]));
            }
            case "respawn" -> { if (pl != null) { pl.respawn(); mc.gui.setScreen(null); } }
            case "toggle" -> FloatingPanels.INSTANCE.enabled = !FloatingPanels.INSTANCE.enabled;
            case "trade" -> { // interacts with the first villager within 8 blocks, like a right click
                IntegratedServer srv = mc.getSingleplayerServer();
                if (srv != null && pl != null) srv.execute(() -> {
                    ServerPlayer sp = srv.getPlayerList().getPlayer(pl.getUUID());
                    java.util.List<Villager> vs = sp.level().getEntitiesOfClass(
                            Villager.class, sp.getBoundingBox().inflate(8));
                    // Takes the first entity in the returned list, which need not be the nearest.
                    if (!vs.isEmpty()) vs.get(0).mobInteract(sp, InteractionHand.MAIN_HAND);
                });
            }
            case "hide" -> { // hide theme [0|1]
                Theme t = Theme.byName(a[1]);
                // Without a flag the theme is hidden; any flag but "0" hides it too. byName falls
                // back to CLASSIC, so an unknown name is skipped by comparing names.
                if (t.name().equalsIgnoreCase(a[1])) FloatingPanels.INSTANCE.setThemeHidden(t, a.length < 3 || !a[2].equals("0"));
                Config.save();
            }
            case "set" -> { // set floatingHotbar 1.5: settings by (camelCase) name; accepts old names too, see SET_ALIASES
                FloatingPanels fp = FloatingPanels.INSTANCE;
                double v = Double.parseDouble(a[2]);
                String key = SET_ALIASES.getOrDefault(a[1], a[1]);
                // flipV, mode and theme are set directly and do not go through the Settings
                // registry.
                if (key.equals("flipV")) {
                    fp.flipV = v != 0;
                } else if (key.equals("mode")) {
                    // The index wraps and is truncated first, e.g. 2.7 becomes 2 and -1 picks the
                    // last mode.
                    fp.setMode(FloatingPanels.Mode.values()[Math.floorMod((int) v, FloatingPanels.Mode.values().length)]);
                } else if (key.equals("theme")) {
                    fp.setTheme(Theme.selectable()[Math.floorMod((int) v, Theme.selectable().length)]);
                } else {
                    Settings.Setting st = Settings.byKey(key);
                    if (st == null) {
                        System.err.println("[floatingpanels devbridge] unknown setting: " + a[1]);
                        return;
                    }
                    st.setNumber(fp, v);
                }
                // Saves so a change made here outlasts a restart.
                Config.save();
            }
            default -> System.err.println("[floatingpanels devbridge] unknown: " + line);
        }
    }
}
