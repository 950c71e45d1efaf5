// Stand-in for Minecraft's TextureTarget (the game is not available here): an offscreen render
// target.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class TextureTarget extends RenderTarget {
    /** `depthFormat` null: colour only. */
    public TextureTarget(String label, int width, int height, GpuFormat colorFormat, GpuFormat depthFormat) {
        super(label, width, height, colorFormat, depthFormat);
    }
}
