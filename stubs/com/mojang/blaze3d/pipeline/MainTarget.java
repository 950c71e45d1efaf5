// Stand-in for Minecraft's MainTarget (the game is not available here): the window's render
// target (RGBA8 colour + 32-bit depth), what the frame ends up on.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super("Main", width, height, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
    }
}
