// Stand-in for Minecraft's StagedVertexBuffer (the game is not available here): draws append
// vertices during a frame, upload() puts them all into one GPU vertex buffer, and each draw then
// has the buffer range and generated index range to draw it with.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

public class StagedVertexBuffer {
    /** One draw of the frame: its vertices, and after upload its place in the buffer. */
    public static final class Draw {
        final BufferBuilder builder;
        final PrimitiveTopology topology;
        int baseVertex, indexCount;
        ExecuteInfo info;

        Draw(VertexFormat format, PrimitiveTopology topology) {
            this.builder = new BufferBuilder(format);
            this.topology = topology;
        }
    }

    public record ExecuteInfo(GpuBuffer vertexBuffer, GpuBuffer indexBuffer, IndexType indexType,
                              int baseVertex, int firstIndex, int indexCount) {}

    private final Supplier<String> label;
    private long capacity;
    private GpuBuffer buffer;
    private final List<Draw> draws = new ArrayList<>();
    private boolean uploaded;

    public StagedVertexBuffer(Supplier<String> label, int initialSize) {
        this.label = label;
        this.capacity = initialSize;
    }

    public Draw appendDraw(VertexFormat format, PrimitiveTopology topology) {
        if (uploaded) throw new IllegalStateException("draw appended after upload; call endFrame first");
        Draw d = new Draw(format, topology);
        draws.add(d);
        return d;
    }

    public VertexConsumer getVertexBuilder(Draw d) {
        if (uploaded) throw new IllegalStateException("vertices added after upload");
        return d.builder;
    }

    /** Lays out every draw's vertices in the buffer (grown when needed) and writes them. */
    public void upload() {
        long offset = 0;
        for (Draw d : draws) {
            int size = d.builder.format().vertexSize();
            offset = (offset + size - 1) / size * size; // each draw starts on a whole vertex of its format
            d.baseVertex = (int) (offset / size);
            d.indexCount = d.topology.indexCount(d.builder.vertexCount());
            if (d.indexCount > 0) RenderSystem.getSequentialBuffer(d.topology).getBuffer(d.indexCount);
            offset += d.builder.byteSize();
        }
        if (buffer == null || offset > capacity) {
            while (offset > capacity) capacity *= 2;
            if (buffer != null) buffer.close();
            buffer = RenderSystem.getDevice().createBuffer(label, capacity);
        }
        if (offset > 0) RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), offset);
        for (Draw d : draws) {
            d.info = null;
            if (d.indexCount <= 0) continue;
            RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(d.topology);
            d.info = new ExecuteInfo(buffer, indices.getBuffer(d.indexCount), indices.type(), d.baseVertex, 0, d.indexCount);
        }
        uploaded = true;
    }

    /** Where to draw `d` from, or null when it has no whole primitive. Only after upload(). */
    public ExecuteInfo getExecuteInfo(Draw d) {
        if (!uploaded) throw new IllegalStateException("execute info before upload");
        return d.info;
    }

    /** Forgets this frame's draws. */
    public void endFrame() {
        draws.clear();
        uploaded = false;
    }
}
