// Stand-in for Minecraft's RenderSystem (the game is not available here): the GPU device and the
// shared render state (projection, compiled pipelines, samplers, dynamic uniforms, the generated
// index buffers).
package com.mojang.blaze3d.systems;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.DynamicUniforms;

public final class RenderSystem {
    private RenderSystem() {}

    private static GpuDevice device;
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static DynamicUniforms dynamicUniforms;
    private static final Map<RenderPipeline, CompiledRenderPipeline> COMPILED = new HashMap<>();
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> INDICES = new EnumMap<>(PrimitiveTopology.class);
    private static GpuBufferSlice projection;
    private static GpuBufferSlice savedProjection;
    private static boolean projectionSaved;

    public static GpuDevice getDevice() {
        // The device is made on first use here, whereas the game's RenderSystem throws if it is
        // asked for before it was initialised.
        if (device == null) device = new GpuDevice();
        return device;
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return COMPILED.computeIfAbsent(pipeline, CompiledRenderPipeline::new);
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static DynamicUniforms getDynamicUniforms() {
        if (dynamicUniforms == null) dynamicUniforms = new DynamicUniforms();
        return dynamicUniforms;
    }

    /** The generated index buffer that draws vertices of `topology` as triangles. */
    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return INDICES.computeIfAbsent(topology, AutoStorageIndexBuffer::new);
    }

    /** Grows every generated index buffer to the largest size asked for since the last call. */
    public static void resizeAllAutoStorageIndexBuffers() {
        for (AutoStorageIndexBuffer b : INDICES.values()) b.resize();
    }

    public static void setProjectionMatrix(GpuBufferSlice matrix, ProjectionType type) {
        // The projection type is ignored here; the game keeps it as well and saves it along with
        // the backup.
        projection = matrix;
    }

    public static void backupProjectionMatrix() {
        savedProjection = projection;
        projectionSaved = true;
    }

    public static void restoreProjectionMatrix() {
        if (!projectionSaved) throw new IllegalStateException("projection matrix restored without a backup");
        projection = savedProjection;
        projectionSaved = false;
    }

    /** Binds the uniforms every pipeline reads: the projection. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (projection != null) pass.setUniform("Projection", projection);
    }

    /** An index buffer generated for a topology, grown as larger draws ask for it. */
    public static final class AutoStorageIndexBuffer {
        private final PrimitiveTopology topology;
        private GpuBuffer buffer;
        private IndexType type = IndexType.SHORT;
        private int capacity;
        private int requested;

        AutoStorageIndexBuffer(PrimitiveTopology topology) {
            this.topology = topology;
        }

        public IndexType type() {
            return type;
        }

        public boolean hasStorage(int indexCount) {
            return buffer != null && indexCount <= capacity;
        }

        /** The buffer holding at least `indexCount` indices. */
        public GpuBuffer getBuffer(int indexCount) {
            requested = Math.max(requested, indexCount);
            if (!hasStorage(indexCount)) resize();
            return buffer;
        }

        void resize() {
            if (buffer != null && requested <= capacity) return;
            int count = Math.max(requested, topology.indices * 256);
            int vertices = count / topology.indices * topology.vertices;
            type = IndexType.least(vertices);
            if (buffer != null) buffer.close();
            buffer = getDevice().createBuffer(() -> "Auto storage index buffer (" + topology + ")", (long) count * type.bytes);
            buffer.verticesPer = topology.vertices;
            buffer.indicesPer = topology.indices;
            // This write only checks the size; the game's buffer fills in the generated indices
            // here.
            buffer.write(0, buffer.size());
            capacity = count;
        }
    }
}
