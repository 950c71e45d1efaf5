// Stand-in host (not part of the game): the summary of one drawn frame, printed on `frame`: the
// screen, the camera pose, what the HUD drew, then what the GPU recorder noted (passes, draws,
// vertices, offscreen targets, the GUI elements with their texts).
package standin.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import standin.Console;
import standin.render.GpuRecorder;

final class FrameSummary {
    private final List<String> lines;

    private FrameSummary(List<String> lines) {
        this.lines = lines;
    }

    /** Before a frame: the recorder forgets the last one. */
    static void beginFrame() {
        GpuRecorder.beginFrame();
    }

    /** After a frame: what it drew. */
    static FrameSummary capture(Minecraft mc, long frame) {
        List<String> out = new ArrayList<>();
        Screen screen = mc.gui.screen();
        var w = mc.getWindow();
        out.add("frame " + frame + ": screen " + (screen == null ? "none" : screen.getClass().getSimpleName())
                + ", window " + w.getWidth() + "x" + w.getHeight() + ", gui " + w.getGuiScaledWidth() + "x"
                + w.getGuiScaledHeight() + " at scale " + (int) w.getGuiScale() + ", fps " + mc.getFps());
        Camera cam = mc.gameRenderer.getMainCamera();
        CameraRenderState state = mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
        if (state.initialized && state.pos != null) {
            out.add(String.format("camera: pos (%.2f, %.2f, %.2f) yaw %.1f pitch %.1f, %s", state.pos.x, state.pos.y,
                    state.pos.z, cam.yRot(), cam.xRot(), state.isFirstPerson ? "first person" : "third person"));
        } else {
            out.add("camera: none");
        }
        Hud hud = mc.gui.hud;
        out.add("hud: vanilla hotbar " + drawn(hud.drewHotbar) + ", decorations " + drawn(hud.drewDecorations)
                + ", crosshair " + drawn(hud.drewCrosshair));
        out.addAll(GpuRecorder.summary());
        return new FrameSummary(out);
    }

    private static String drawn(boolean b) {
        return b ? "drawn" : "not drawn";
    }

    void print() {
        for (String l : lines) Console.print(l);
    }
}
