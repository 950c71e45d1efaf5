// Stand-in for the game's RenderPipeline (the game is not available here): a named shader set-up
// with its vertex format and topology.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderPipeline {
    private final String location;
    private final VertexFormat vertexFormat;
    private final PrimitiveTopology topology;

    public RenderPipeline(String location, VertexFormat vertexFormat, PrimitiveTopology topology) {
        this.location = location;
        this.vertexFormat = vertexFormat;
        this.topology = topology;
    }

    /** The vertex format of binding `index` (the stand-in pipelines have one binding, 0). */
    public VertexFormat getVertexFormatBinding(int index) {
        if (index != 0) throw new IndexOutOfBoundsException("pipeline " + location + " has no vertex binding " + index);
        return vertexFormat;
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return topology;
    }

    @Override
    public String toString() {
        return location;
    }
}
