// Stand-in for Minecraft's RenderTarget (the game is not available here): a colour texture and an
// optional depth texture of one size, made on the stand-in GPU device.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import standin.render.GpuRecorder;

public abstract class RenderTarget {
    public final String label;
    public int width;
    public int height;
    private final GpuFormat colorFormat;
    private final GpuFormat depthFormat;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;
    protected GpuTexture depthTexture;
    protected GpuTextureView depthTextureView;

    /** `depthFormat` null: no depth texture. */
    protected RenderTarget(String label, int width, int height, GpuFormat colorFormat, GpuFormat depthFormat) {
        this.label = label;
        this.colorFormat = colorFormat;
        this.depthFormat = depthFormat;
        createBuffers(width, height);
    }

    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    protected void createBuffers(int width, int height) {
        GpuDevice device = RenderSystem.getDevice();
        this.width = width;
        this.height = height;
        colorTexture = device.createTexture(() -> label + " / Color", colorFormat, width, height);
        colorTextureView = device.createTextureView(colorTexture);
        if (depthFormat != null) {
            depthTexture = device.createTexture(() -> label + " / Depth", depthFormat, width, height);
            depthTextureView = device.createTextureView(depthTexture);
        }
        // Reporting to GpuRecorder belongs to this stub; the game's RenderTarget makes its
        // textures without such a recorder.
        GpuRecorder.targetCreated(this);
    }

    public void destroyBuffers() {
        if (colorTextureView != null) colorTextureView.close();
        if (colorTexture != null) colorTexture.close();
        if (depthTextureView != null) depthTextureView.close();
        if (depthTexture != null) depthTexture.close();
        colorTexture = depthTexture = null;
        colorTextureView = depthTextureView = null;
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    public GpuTextureView getDepthTextureView() {
        return depthTextureView;
    }
}
