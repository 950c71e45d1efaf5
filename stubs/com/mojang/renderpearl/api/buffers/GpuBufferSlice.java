// Stand-in for the game's GpuBufferSlice (the game is not available here): a range of a buffer.
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
