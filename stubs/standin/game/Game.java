// Stand-in host (not part of the game): the stand-in game's main. Builds the client (Minecraft) and
// the small world, calls the mods' `client` entrypoints, then reads input lines from standard input
// and prints what the game shows through standin.Console. Each tick: the client tick (ending with
// END_CLIENT_TICK), the integrated server's tick, and one frame.
package standin.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.concurrent.locks.LockSupport;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

import standin.Console;

public final class Game {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;

    private final Minecraft mc;
    private final GameWorld world;
    private long ticks;
    private final ArrayDeque<Long> frameTimes = new ArrayDeque<>();
    private FrameSummary lastFrame;

    private Game() {
        mc = new Minecraft(new Window(1L, WIDTH, HEIGHT));
        world = GameWorld.create(mc);
    }

    /** Entry: started by standin.boot.Main inside the transforming class loader; reads System.in. */
    public static void main(String[] args) throws IOException {
        run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** Runs the game on the given input lines until `quit` or the end of the input. */
    public static void run(Reader input) throws IOException {
        Game game = new Game();
        game.start();
        BufferedReader in = new BufferedReader(input);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                game.input(line);
            } catch (RuntimeException e) {
                Console.print("error: " + line + ": " + e);
                e.printStackTrace();
            }
        }
        Console.print("game: stopped");
    }

    private void start() {
        var inits = FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class);
        for (ClientModInitializer init : inits) init.onInitializeClient();
        Console.print("game: " + inits.size() + " client entrypoint(s) initialized");
        for (KeyMapping k : KeyMappingHelper.registered()) {
            Console.print("keymapping: " + k.getName() + " = " + KeyMapping.keyName(k.getKey()) + " (" + k.getKey() + ")");
        }
        Console.print("game: started (" + WIDTH + "x" + HEIGHT + ", gui scale "
                + (int) mc.getWindow().getGuiScale() + ")");
        tick(1, 0);
    }

    private void input(String line) {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "key" -> key(Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 0);
            case "mouse" -> moveMouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "click" -> {
                moveMouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                MouseButtonInfo b = new MouseButtonInfo(a.length > 3 ? Integer.parseInt(a[3]) : 0, 0);
                mc.mouseHandler.onButton(mc.getWindow().handle(), b, GLFW.GLFW_PRESS);
                mc.mouseHandler.onButton(mc.getWindow().handle(), b, GLFW.GLFW_RELEASE);
            }
            case "press", "release" -> { // a button held down (a `mouse` line in between drags), then let go
                moveMouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                MouseButtonInfo b = new MouseButtonInfo(a.length > 3 ? Integer.parseInt(a[3]) : 0, 0);
                mc.mouseHandler.onButton(mc.getWindow().handle(), b, a[0].equals("press") ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE);
            }
            case "scroll" -> {
                moveMouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                mc.mouseHandler.onScroll(mc.getWindow().handle(), 0, Double.parseDouble(a[3]));
            }
            case "use" -> use(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])));
            case "modmenu" -> ModListScreen.openModConfig(mc);
            case "clipboard" -> mc.keyboardHandler.setClipboardFromOutside(line.length() > 10 ? line.substring(10) : "");
            case "look" -> look(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1, a.length > 2 ? Long.parseLong(a[2]) : 0);
            case "frame" -> {
                if (lastFrame == null) Console.print("frame: none drawn yet");
                else lastFrame.print();
            }
            default -> Console.print("error: unknown input: " + line);
        }
    }

    /**
     * A key press and release through the keyboard handler (to the open screen, or to the key
     * mappings when none is open). As in the game, E opens the inventory when no screen is open and
     * F1 hides or shows the HUD.
     */
    private void key(int key, int modifiers) {
        KeyEvent event = new KeyEvent(key, modifiers);
        boolean inWorld = mc.gui.screen() == null;
        mc.keyboardHandler.keyPress(mc.getWindow().handle(), GLFW.GLFW_PRESS, event);
        mc.keyboardHandler.keyPress(mc.getWindow().handle(), GLFW.GLFW_RELEASE, event);
        if (inWorld && key == GLFW.GLFW_KEY_E && mc.player != null) mc.gui.setScreen(new InventoryScreen(mc.player));
        if (key == GLFW.GLFW_KEY_F1) mc.gui.hud.setHidden(!mc.gui.hud.isHidden());
    }

    /** GUI coordinates to window pixels, then to the mouse handler as the window system would. */
    private void moveMouse(double guiX, double guiY) {
        double s = mc.getWindow().getGuiScale();
        mc.mouseHandler.onMove(mc.getWindow().handle(), guiX * s, guiY * s, 0, 0);
    }

    private void use(BlockPos pos) {
        if (mc.player == null || mc.gameMode == null) return;
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
    }

    private void look(float yaw, float pitch) {
        if (mc.player == null) return;
        mc.player.setYRot(yaw);
        mc.player.setXRot(pitch);
        mc.player.yRotO = yaw;
        mc.player.xRotO = pitch;
    }

    /** n ticks, each taking at least millis of real time first (the game's tick is 50 ms; 0: at once). */
    private void tick(int n, long millis) {
        for (int i = 0; i < n; i++) {
            if (millis > 0) LockSupport.parkNanos(millis * 1_000_000L);
            ticks++;
            if (mc.player != null) mc.player.tick();
            Screen screen = mc.gui.screen();
            if (screen != null) screen.tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            world.server().tickServer();
            frame();
        }
    }

    private void frame() {
        // Frames per second, as the game counts them: the frames drawn in the last second of real time.
        long now = System.nanoTime();
        frameTimes.addLast(now);
        while (frameTimes.peekFirst() <= now - 1_000_000_000L) frameTimes.removeFirst();
        mc.setFps(frameTimes.size());
        mc.getDeltaTracker().advance(1f);
        FrameSummary.beginFrame();
        mc.gameRenderer.render(mc.getDeltaTracker(), true);
        lastFrame = FrameSummary.capture(mc, ticks);
    }
}
