// Stand-in for Minecraft's VertexFormat (the game is not available here): the elements of one vertex
// and its size in bytes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(int vertexSize) {
    /** Position (3 floats) and colour (4 bytes). */
    public static final VertexFormat POSITION_COLOR = new VertexFormat(16);
    /** Position (3 floats), texture coordinates (2 floats) and colour (4 bytes). */
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(24);
}
