// Stand-in for Minecraft's sampler cache (the game is not available here): one shared clamp-to-edge
// sampler per filter mode.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

public class SamplerCache {
    private final Map<String, GpuSampler> samplers = new HashMap<>();

    public GpuSampler getClampToEdge(FilterMode filter) {
        return samplers.computeIfAbsent("clamp " + filter, k -> RenderSystem.getDevice().createSampler(true, filter));
    }
}
