// Stand-in for the game's GpuBuffer (the game is not available here): a sized GPU buffer; writes
// are checked against its size, no data is kept.
package com.mojang.renderpearl.api.buffers;

public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final long size;
    private boolean closed;
    /** For an index buffer of quads: vertices drawn per `indicesPer` indices (4 per 6). */
    public int verticesPer = 1, indicesPer = 1;

    public GpuBuffer(String label, long size) {
        this.label = label;
        this.size = size;
    }

    public String getLabel() {
        return label;
    }

    public long size() {
        return size;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The whole buffer. */
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > size)
            throw new IndexOutOfBoundsException("slice " + offset + "+" + length + " of " + label + " (" + size + ")");
        return new GpuBufferSlice(this, offset, length);
    }

    /** A write of `length` bytes at `offset` (the stand-in keeps no data). */
    public void write(long offset, long length) {
        if (closed) throw new IllegalStateException("buffer " + label + " is closed");
        if (offset < 0 || offset + length > size)
            throw new IndexOutOfBoundsException("write " + offset + "+" + length + " into " + label + " (" + size + ")");
    }

    @Override
    public void close() {
        closed = true;
    }
}
