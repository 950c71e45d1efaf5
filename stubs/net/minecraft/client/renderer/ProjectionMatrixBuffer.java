// Stand-in for Minecraft's ProjectionMatrixBuffer (the game is not available here): a small uniform
// buffer holding one projection matrix.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class ProjectionMatrixBuffer {
    private final GpuBuffer buffer;
    private final Matrix4f last = new Matrix4f();
    private boolean written;

    public ProjectionMatrixBuffer(String name) {
        this.buffer = RenderSystem.getDevice().createBuffer(() -> name, 64);
    }

    /** The buffer holding `projection`; it is written only when the matrix changed. */
    public GpuBufferSlice getBuffer(Matrix4fc projection) {
        if (!written || !last.equals(projection)) {
            last.set(projection);
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), 64);
            written = true;
        }
        return buffer.slice();
    }
}
