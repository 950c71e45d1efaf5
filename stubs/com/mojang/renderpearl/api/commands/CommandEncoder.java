// Stand-in for the game's CommandEncoder (the game is not available here): clears textures and
// opens render passes; the recorder notes both.
package com.mojang.renderpearl.api.commands;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.joml.Vector4f;

import standin.render.GpuRecorder;

public class CommandEncoder {
    public void clearColorTexture(GpuTexture color, Vector4f rgba) {
        check(color);
        GpuRecorder.cleared(color);
    }

    public void clearColorAndDepthTextures(GpuTexture color, Vector4f rgba, GpuTexture depth, double clearDepth) {
        check(color);
        check(depth);
        if (color.getWidth(0) != depth.getWidth(0) || color.getHeight(0) != depth.getHeight(0))
            throw new IllegalArgumentException("colour and depth textures differ in size");
        GpuRecorder.cleared(color);
        GpuRecorder.cleared(depth);
    }

    /**
     * Opens a pass drawing into `color` (and `depth` when not null); a present clear colour or depth
     * clears first. Only one pass may be open at a time.
     */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4f> clearColor,
                                       GpuTextureView depth, OptionalDouble clearDepth) {
        if (color == null || color.isClosed()) throw new IllegalStateException("render pass needs an open colour view");
        if (depth != null && depth.isClosed()) throw new IllegalStateException("depth view is closed");
        if (clearColor.isPresent()) GpuRecorder.cleared(color.texture());
        if (depth != null && clearDepth.isPresent()) GpuRecorder.cleared(depth.texture());
        return new RenderPass(GpuRecorder.passBegun(label.get(), color.texture()), color);
    }

    /** A write of `length` bytes into the slice (checked; no data is kept). */
    public void writeToBuffer(GpuBufferSlice slice, long length) {
        if (length > slice.length()) throw new IndexOutOfBoundsException("write of " + length + " into a slice of " + slice.length());
        slice.buffer().write(slice.offset(), length);
    }

    private static void check(GpuTexture t) {
        if (t == null || t.isClosed()) throw new IllegalStateException("texture is missing or closed");
    }
}
