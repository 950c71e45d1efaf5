// Stand-in for Minecraft's DynamicUniforms (the game is not available here): per-draw transform
// blocks (model-view matrix + colour) written into a ring of uniform slots.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import org.joml.Matrix4fc;
import org.joml.Vector4fc;

public class DynamicUniforms {
    /** A mat4 and a vec4 (80 bytes) in a slot aligned to 256 bytes. */
    private static final int BLOCK = 80, SLOT = 256, SLOTS = 512;
    private final GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Dynamic uniforms", (long) SLOT * SLOTS);
    private int next;

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc color) {
        if (!modelView.isFinite()) throw new IllegalArgumentException("model-view matrix is not finite");
        GpuBufferSlice slice = buffer.slice((long) next * SLOT, BLOCK);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(slice, BLOCK);
        next = (next + 1) % SLOTS;
        return slice;
    }
}
