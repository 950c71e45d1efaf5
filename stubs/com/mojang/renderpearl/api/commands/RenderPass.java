// Stand-in for the game's RenderPass (the game is not available here): records the draws made
// into its target with their vertex counts (uniforms are not kept); a draw without
// pipeline or buffers, or a pass sampling its own target, fails as on a GPU.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import standin.render.GpuRecorder;

public class RenderPass implements AutoCloseable {
    private final GpuRecorder.Pass record;
    private final GpuTextureView color;
    private CompiledRenderPipeline pipeline;
    private GpuBufferSlice vertexBuffer;
    private GpuBuffer indexBuffer;
    private IndexType indexType;
    private boolean closed;

    RenderPass(GpuRecorder.Pass record, GpuTextureView color) {
        this.record = record;
        this.color = color;
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        open();
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice value) {
        open();
    }

    /** Binds a texture view with its sampler to a sampler uniform (e.g. "Sampler0"). */
    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
        open();
        if (view == null || view.isClosed()) throw new IllegalStateException("sampled view for " + name + " is missing or closed");
        if (view.texture() == color.texture()) throw new IllegalStateException("a pass cannot sample its own target");
    }

    public void setVertexBuffer(int slot, GpuBufferSlice slice) {
        open();
        if (slot != 0) throw new IndexOutOfBoundsException("vertex buffer slot " + slot);
        this.vertexBuffer = slice;
    }

    public void setIndexBuffer(GpuBuffer buffer, IndexType type) {
        open();
        this.indexBuffer = buffer;
        this.indexType = type;
    }

    /** Draws `indexCount` indices from the index buffer; vertices counted from its layout. */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        ready();
        if (indexBuffer == null || indexType == null) throw new IllegalStateException("no index buffer bound");
        if ((long) (firstIndex + indexCount) * indexType.bytes > indexBuffer.size())
            throw new IndexOutOfBoundsException("indices " + firstIndex + "+" + indexCount + " past " + indexBuffer.getLabel());
        long verts = (long) indexCount * indexBuffer.verticesPer / indexBuffer.indicesPer;
        GpuRecorder.draw(record, verts * Math.max(1, instanceCount));
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        GpuRecorder.passEnded(record);
    }

    private void open() {
        if (closed) throw new IllegalStateException("render pass " + record.name + " is closed");
    }

    private void ready() {
        open();
        if (pipeline == null) throw new IllegalStateException("draw without a pipeline in pass " + record.name);
        if (vertexBuffer == null) throw new IllegalStateException("draw without a vertex buffer in pass " + record.name);
        if (vertexBuffer.buffer().isClosed()) throw new IllegalStateException("vertex buffer is closed");
    }
}
