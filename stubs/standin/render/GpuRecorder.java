// Stand-in GPU recorder (part of the stand-in host, not of the game): what the stand-in GPU was
// asked to do during the current frame (passes, draws, vertices, targets, GUI elements), for the
// frame summary.
package standin.render;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.textures.GpuTexture;

public final class GpuRecorder {
    private GpuRecorder() {}

    /** One render pass of the frame. */
    public static final class Pass {
        public final String name;
        public final GpuTexture target;
        public int draws;
        public long vertices;
        public boolean ended;

        Pass(String name, GpuTexture target) {
            this.name = name;
            this.target = target;
        }
    }

    private static final Map<GpuTexture, RenderTarget> OWNERS = new WeakHashMap<>();
    private static final List<Pass> PASSES = new ArrayList<>();
    private static final List<String> CREATED = new ArrayList<>();
    private static final Set<GpuTexture> CLEARED = new LinkedHashSet<>();
    private static final List<String> GUI = new ArrayList<>();
    private static final List<String> NOTES = new ArrayList<>();
    private static Pass open;

    /** Starts a new frame: forgets everything recorded for the last one. */
    public static void beginFrame() {
        PASSES.clear();
        CREATED.clear();
        CLEARED.clear();
        GUI.clear();
        NOTES.clear();
        open = null;
    }

    public static void targetCreated(RenderTarget t) {
        OWNERS.put(t.getColorTexture(), t);
        if (t.getDepthTexture() != null) OWNERS.put(t.getDepthTexture(), t);
        if (!(t instanceof MainTarget)) CREATED.add(t.label + " " + t.width + "x" + t.height);
    }

    public static Pass passBegun(String name, GpuTexture color) {
        if (open != null && !open.ended) throw new IllegalStateException("render pass " + open.name + " is still open");
        open = new Pass(name, color);
        PASSES.add(open);
        return open;
    }

    public static void passEnded(Pass p) {
        p.ended = true;
        if (open == p) open = null;
    }

    public static void draw(Pass p, long vertices) {
        p.draws++;
        p.vertices += vertices;
    }

    public static void cleared(GpuTexture t) {
        CLEARED.add(t);
    }

    /** A GUI renderer drew its state into `target`: one line per element. */
    public static void guiRendered(String target, List<String> elements) {
        GUI.add("gui -> " + target + ": " + elements.size() + " elements");
        for (String e : elements) GUI.add("  " + e);
    }

    /** Any other line for the frame summary (e.g. what the hands renderer submitted). */
    public static void note(String line) {
        NOTES.add(line);
    }

    public static int passCount() {
        return PASSES.size();
    }

    public static int drawCount() {
        int n = 0;
        for (Pass p : PASSES) n += p.draws;
        return n;
    }

    public static long vertexCount() {
        long n = 0;
        for (Pass p : PASSES) n += p.vertices;
        return n;
    }

    /** The offscreen targets drawn into by a pass this frame, by name. */
    public static List<String> offscreenDrawn() {
        Set<String> out = new LinkedHashSet<>();
        for (Pass p : PASSES) {
            RenderTarget t = OWNERS.get(p.target);
            if (!(t instanceof MainTarget)) out.add(describe(p.target));
        }
        return new ArrayList<>(out);
    }

    /** The name of a texture for the summary: its target's label and size, or its own label. */
    public static String describe(GpuTexture tex) {
        RenderTarget t = OWNERS.get(tex);
        String name = t != null ? t.label : tex.getLabel();
        return name + " " + tex.getWidth(0) + "x" + tex.getHeight(0);
    }

    /** The frame as text lines: totals, each pass, offscreen targets, GUI elements, notes. */
    public static List<String> summary() {
        List<String> out = new ArrayList<>();
        List<String> drawn = offscreenDrawn();
        out.add("gpu: " + passCount() + " passes, " + drawCount() + " draws, " + vertexCount() + " vertices, "
                + drawn.size() + " offscreen targets drawn, " + CREATED.size() + " created");
        for (Pass p : PASSES) {
            out.add("pass \"" + p.name + "\" -> " + describe(p.target) + ": " + p.draws + " draws, "
                    + p.vertices + " vertices" + (p.ended ? "" : " (not closed)"));
        }
        Map<String, String> off = new LinkedHashMap<>();
        for (String c : CREATED) off.put(c, "created");
        for (String d : drawn) off.merge(d, "drawn", (a, b) -> a + ", " + b);
        for (GpuTexture t : CLEARED) {
            RenderTarget rt = OWNERS.get(t);
            if (rt != null && !(rt instanceof MainTarget) && t == rt.getColorTexture())
                off.merge(describe(t), "cleared", (a, b) -> a + ", " + b);
        }
        off.forEach((k, v) -> out.add("offscreen: " + k + " (" + v + ")"));
        out.addAll(GUI);
        out.addAll(NOTES);
        return out;
    }
}
