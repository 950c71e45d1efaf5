// Stand-in for Minecraft's PictureInPictureRenderer (the game is not available here): draws one kind
// of picture-in-picture state into its own offscreen texture, which the GUI then draws as a quad.
package net.minecraft.client.gui.render.pip;

import java.util.Optional;
import java.util.OptionalDouble;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.joml.Vector4f;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {
    private TextureTarget target;

    public abstract Class<T> getRenderStateClass();

    protected abstract String getTextureLabel();

    /** Draws the state's picture; the pass is open on this renderer's own texture. */
    protected abstract void renderToTexture(T state, RenderPass pass);

    /** Renders the state into the own texture (the area's size at `guiScale`); gives that texture. */
    public TextureSetup prepare(T state, float guiScale) {
        ScreenRectangle b = state.bounds();
        int w = Math.max(1, Math.round(b.width() * guiScale)), h = Math.max(1, Math.round(b.height() * guiScale));
        if (target == null) target = new TextureTarget(getTextureLabel(), w, h, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        else if (target.width != w || target.height != h) target.resize(w, h);
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        encoder.clearColorAndDepthTextures(target.getColorTexture(), new Vector4f(), target.getDepthTexture(), 1.0);
        try (RenderPass pass = encoder.createRenderPass(this::getTextureLabel, target.getColorTextureView(),
                Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            renderToTexture(state, pass);
        }
        return TextureSetup.singleTexture(target.getColorTextureView(),
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
    }

    @Override
    public void close() {
        if (target != null) target.destroyBuffers();
    }
}
