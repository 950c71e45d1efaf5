// Stand-in for Minecraft's client class (the game is not available here): one instance holding the
// window, player, level, GUI, options and renderers of the stand-in game (standin.game.Game).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    public final Font font;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;

    private final Window window;
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private IntegratedServer singleplayerServer;
    private int fps;

    public Minecraft(Window window) {
        instance = this;
        this.window = window;
        this.options = new Options();
        this.font = new Font();
        this.gui = new Gui(this);
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.gameRenderer = new GameRenderer(this);
        resizeGui();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    /** Frames drawn in the last second of game time (20 ticks, one frame each). */
    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public RenderTarget getMainRenderTarget() {
        return gameRenderer.mainRenderTarget();
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    /** Applies the GUI scale option (0 = as large as fits) to the window and re-lays the screen. */
    public void resizeGui() {
        int scale = window.calculateScale(options.guiScale().get());
        window.setGuiScale(scale);
        Screen s = gui.screen();
        if (s != null) s.resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }
}
