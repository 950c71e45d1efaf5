// Stand-in for Minecraft's GuiRenderer (the game is not available here): draws an extracted
// GuiRenderState into the main render target in one render pass (consecutive elements with the same
// pipeline, texture and scissor share a draw) and records it; endFrame() clears the state.
package net.minecraft.client.gui.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import standin.render.GpuRecorder;

public class GuiRenderer {
    private static final TextureSetup ITEM_ATLAS = TextureSetup.texture(Identifier.withDefaultNamespace("textures/atlas/items.png"));
    private static final TextureSetup FONT = TextureSetup.texture(Identifier.withDefaultNamespace("textures/font/ascii.png"));
    private static final Vector4f WHITE = new Vector4f(1f, 1f, 1f, 1f);

    final GuiRenderState renderState;
    final Map<Class<?>, PictureInPictureRenderer<?>> pictureInPictureRenderers;
    private final StagedVertexBuffer vertices = new StagedVertexBuffer(() -> "GUI vertices", 786432);
    private ProjectionMatrixBuffer projection;

    /** Consecutive draws sharing pipeline, texture and scissor. */
    private record Batch(RenderPipeline pipeline, TextureSetup textures, ScreenRectangle scissor, StagedVertexBuffer.Draw draw) {}

    /**
     * featureRenderDispatcher is ignored here, and the picture-in-picture renderers are only
     * indexed by state class and never called, whereas Minecraft uses the dispatcher for GUI items
     * and calls these renderers to draw picture-in-picture states.
     */
    public GuiRenderer(GuiRenderState renderState, FeatureRenderDispatcher featureRenderDispatcher,
                       List<PictureInPictureRenderer<?>> pictureInPictureRenderers) {
        this.renderState = renderState;
        this.pictureInPictureRenderers = new HashMap<>();
        for (PictureInPictureRenderer<?> r : pictureInPictureRenderers)
            this.pictureInPictureRenderers.put(r.getRenderStateClass(), r);
    }

    /** Draws the state into the main render target (one pass). */
    public void render() {
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        if (renderState.isEmpty()) return;
        Window window = Minecraft.getInstance().getWindow();
        int guiW = Math.max(1, window.getGuiScaledWidth()), guiH = Math.max(1, window.getGuiScaledHeight());

        vertices.endFrame();
        List<Batch> batches = new ArrayList<>();
        for (Object o : renderState.entries()) {
            if (o instanceof GuiElementRenderState e) {
                add(batches, e.pipeline(), e.textureSetup(), e.scissorArea(), e::buildVertices);
            } else if (o instanceof GuiItemRenderState i) {
                // Each item is drawn straight into the pass as a textured quad batch here, while
                // Minecraft first renders item models into a GUI item atlas texture and then draws
                // from that.
                add(batches, RenderPipelines.GUI_TEXTURED, ITEM_ATLAS, i.scissor, i::buildVertices);
            } else if (o instanceof GuiTextRenderState t) {
                add(batches, RenderPipelines.TEXT, FONT, t.scissor, t::buildVertices);
            }
        }
        vertices.upload();
        RenderSystem.resizeAllAutoStorageIndexBuffers();

        if (projection == null) projection = new ProjectionMatrixBuffer("GUI projection");
        GpuBufferSlice transform = RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f(), WHITE);
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(projection.getBuffer(new Matrix4f().setOrtho(0, guiW, guiH, 0, 1000f, 11000f)),
                ProjectionType.ORTHOGRAPHIC);
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "GUI",
                target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transform);
            for (Batch b : batches) {
                StagedVertexBuffer.ExecuteInfo info = vertices.getExecuteInfo(b.draw);
                if (info == null) continue;
                pass.setPipeline(RenderSystem.getCompiledPipeline(b.pipeline));
                pass.setVertexBuffer(0, info.vertexBuffer().slice());
                pass.setIndexBuffer(info.indexBuffer(), info.indexType());
                pass.drawIndexed(info.indexCount(), 1, info.firstIndex(), info.baseVertex(), 0);
            }
        } finally {
            RenderSystem.restoreProjectionMatrix();
        }
        GpuRecorder.guiRendered(GpuRecorder.describe(target.getColorTexture()), renderState.describe());
    }

    private void add(List<Batch> batches, RenderPipeline pipeline, TextureSetup textures, ScreenRectangle scissor,
                     Consumer<VertexConsumer> build) {
        Batch last = batches.isEmpty() ? null : batches.get(batches.size() - 1);
        if (last == null || last.pipeline != pipeline || !last.textures.equals(textures) || !Objects.equals(last.scissor, scissor)) {
            last = new Batch(pipeline, textures, scissor,
                    vertices.appendDraw(pipeline.getVertexFormatBinding(0), pipeline.getPrimitiveTopology()));
            batches.add(last);
        }
        build.accept(vertices.getVertexBuilder(last.draw));
    }

    /** Ends the frame: forgets this frame's vertices and clears the state for the next extraction. */
    public void endFrame() {
        vertices.endFrame();
        renderState.reset();
    }
}
