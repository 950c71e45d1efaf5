// Stand-in for the game's GpuFormat (the game is not available here): texture pixel formats.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM,
    D32_FLOAT
}
