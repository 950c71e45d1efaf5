// Stand-in for the game's GpuFormat (the game is not available here): texture pixel formats.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM(4),
    D32_FLOAT(4);

    private final int pixelSize;

    GpuFormat(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    public int pixelSize() {
        return pixelSize;
    }

    public boolean hasDepth() {
        return this == D32_FLOAT;
    }
}
