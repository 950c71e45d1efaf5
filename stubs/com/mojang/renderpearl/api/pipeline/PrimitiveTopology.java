// Stand-in for the game's primitive topology (the game is not available here): how vertices form
// primitives, and how many indices a primitive takes when drawn as triangles.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    QUADS(4, 6);

    public final int vertices;
    public final int indices;

    PrimitiveTopology(int vertices, int indices) {
        this.vertices = vertices;
        this.indices = indices;
    }

    /** Index count for drawing `vertexCount` vertices (whole primitives only). */
    public int indexCount(int vertexCount) {
        return vertexCount / vertices * indices;
    }
}
