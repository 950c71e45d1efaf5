// Stand-in for the game's GpuSampler (the game is not available here): how a texture is sampled.
package com.mojang.renderpearl.api.textures;

public record GpuSampler() {
}
