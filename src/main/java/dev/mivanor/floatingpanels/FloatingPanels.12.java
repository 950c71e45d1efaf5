package dev.mivanor.floatingpanels;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.joml.Matrix4f;

public final class FloatingPanels {

    /** One panel instance. */
    public static final class Panel {
        final Role role;
        float x, y, w, h, lift, alpha = 1f, glow;
        boolean anchored;
        float[] grid, result;
        float dy, dx, sortZ;
        float born = -1f;
        float[] body;
        Panel owner;
        float lx, ly;
        float calm;
        float selX = -1f;
        float morph;
        final Matrix4f closeFrom = new Matrix4f();
        float closeAlpha = 1f;
        final List<float[]> cells = new ArrayList<>();
        // reusable scratch matrices, allocated once per panel
        final Matrix4f model = new Matrix4f(), inv = new Matrix4f();

        /**
         * The role is fixed for the panel's lifetime. All other fields start at their declared
         * values.
         */
        Panel(Role role) { this.role = role; }

        /**
         * Bounds are half-open, so a point on the right or bottom edge falls outside. Two panels
         * that touch therefore never both claim it, and a panel with zero or negative width or
         * height contains nothing.
         */
        boolean contains(double gx, double gy) { return gx >= x && gx < x + w && gy >= y && gy < y + h; }
    }

    // back-to-front order by sort depth
    private static final Comparator<Panel> BY_Z = (a, b) -> Float.compare(a.sortZ, b.sortZ);

    // ---- render helpers ------------------------------------------------------

    private static void pipe(RenderPass pass, RenderPipeline pipeline) {
        pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
    }

    private static void sampler(RenderPass pass, GpuTextureView view, GpuSampler sampler) {
        // This name must match the sampler name declared by the shader of the pipeline in use.
        pass.setUniform("Sampler0", view, sampler);
    }

}
