// Stand-in for Minecraft's BufferBuilder (the game is not available here): counts the vertices
// built in one format (the stand-in GPU keeps no vertex data); attributes the format lacks are
// ignored.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(VertexFormat format) {
        this.format = format;
    }

    public VertexFormat format() {
        return format;
    }

    public int vertexCount() {
        return vertices;
    }

    public long byteSize() {
        return (long) vertices * format.vertexSize();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z))
            throw new IllegalArgumentException("vertex position is not finite: " + x + ", " + y + ", " + z);
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        if (vertices == 0) throw new IllegalStateException("colour before the first vertex");
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        if (vertices == 0) throw new IllegalStateException("uv before the first vertex");
        return this;
    }
}
