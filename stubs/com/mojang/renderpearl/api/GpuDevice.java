// Stand-in for the game's GPU device (the game is not available here): creates textures, views,
// buffers and the command encoder; nothing is drawn, the recorder notes what is done.
package com.mojang.renderpearl.api;

import java.util.function.Supplier;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public int getMaxTextureSize() {
        return 16384;
    }

    /** The device's one command encoder (as in the game, asking again gives the same). */
    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    public GpuTexture createTexture(Supplier<String> label, GpuFormat format, int width, int height) {
        if (width <= 0 || height <= 0 || width > getMaxTextureSize() || height > getMaxTextureSize())
            throw new IllegalArgumentException("texture " + label.get() + ": bad size " + width + "x" + height);
        return new GpuTexture(label.get(), format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        if (texture.isClosed()) throw new IllegalStateException("texture " + texture.getLabel() + " is closed");
        return new GpuTextureView(texture);
    }

    public GpuBuffer createBuffer(Supplier<String> label, long size) {
        if (size <= 0) throw new IllegalArgumentException("buffer " + label.get() + ": bad size " + size);
        return new GpuBuffer(label.get(), size);
    }

    public GpuSampler createSampler(boolean clampToEdge, FilterMode filter) {
        return new GpuSampler();
    }
}
