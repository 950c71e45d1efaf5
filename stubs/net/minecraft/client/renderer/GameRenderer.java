// Stand-in for Minecraft's GameRenderer (the game is not available here): draws one frame in the
// game's order (camera, level, hands, HUD, open screen, GUI renderer); the GPU side records the
// passes and draws instead of drawing pixels.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Draws one frame: it clears the target, then, when a level and player exist, draws the level and
 * the first-person hands, then the HUD and any open screen into the GUI state. Unlike the game,
 * the level is only plain boxes, one for each non-air block within 12 blocks of the camera and one
 * for each entity other than the player, all in a single indexed draw, with no sky, fog, chunk
 * meshes or textures.
 */
public class GameRenderer {
    private static final Vector4f WHITE = new Vector4f(1f, 1f, 1f, 1f);

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
    private final GuiRenderer guiRenderer;
    private final FirstPersonHandsAndItemsRenderer handsRenderer = new FirstPersonHandsAndItemsRenderer();
    private final PlayerRenderState playerRenderState = new PlayerRenderState();
    private final FirstPersonHandsAndItemsRenderState handsRenderState = new FirstPersonHandsAndItemsRenderState();
    private final StagedVertexBuffer levelVertices = new StagedVertexBuffer(() -> "Level vertices", 65536);
    private MainTarget mainRenderTarget;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.guiRenderer = new GuiRenderer(guiRenderState, featureRenderDispatcher, List.of());
    }

    /** The window's render target, made (or resized) to the window's size. */
    public RenderTarget mainRenderTarget() {
        var w = minecraft.getWindow();
        if (mainRenderTarget == null) mainRenderTarget = new MainTarget(w.getWidth(), w.getHeight());
        else if (mainRenderTarget.width != w.getWidth() || mainRenderTarget.height != w.getHeight())
            mainRenderTarget.resize(w.getWidth(), w.getHeight());
        return mainRenderTarget;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public FeatureRenderDispatcher featureRenderDispatcher() {
        return featureRenderDispatcher;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** One frame; renderLevel false draws only the GUI. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        RenderTarget target = mainRenderTarget();
        RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(
                target.getColorTexture(), new Vector4f(0f, 0f, 0f, 1f), target.getDepthTexture(), 1.0);
        boolean inWorld = renderLevel && minecraft.level != null && minecraft.player != null;
        if (inWorld) {
            if (mainCamera.entity() != minecraft.player) mainCamera.setup(minecraft.level, minecraft.player);
            CameraRenderState camera = gameRenderState.levelRenderState.cameraRenderState;
            mainCamera.alignWithEntity(partialTick);
            mainCamera.extractRenderState(camera, deltaTracker);
            renderLevel(camera, target);
            renderHands(partialTick, camera, target);
        }

        // The GUI: the HUD, then the open screen on top, both extracted into the GUI state.
        double[] mouse = minecraft.mouseHandler.guiPos();
        int mouseX = (int) mouse[0], mouseY = (int) mouse[1];
        guiRenderer.endFrame();
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(minecraft, guiRenderState, mouseX, mouseY);
        if (inWorld) minecraft.gui.hud.extractRenderState(hud, deltaTracker);
        else minecraft.gui.hud.clearDrawn();
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(minecraft, guiRenderState, mouseX, mouseY);
            screen.extractRenderStateWithTooltipAndSubtitles(g, mouseX, mouseY, partialTick);
        }
        guiRenderer.render();
    }

    /** How far around the camera blocks are drawn. */
    private static final int VIEW = 12;

    /** The level: every block near the camera as a cube and every other entity as its box, one pass, one draw. */
    private void renderLevel(CameraRenderState camera, RenderTarget target) {
        Vec3 eye = camera.pos;
        Matrix4f viewProj = new Matrix4f(camera.projectionMatrix).mul(camera.viewRotationMatrix)
                .translate((float) -eye.x, (float) -eye.y, (float) -eye.z);
        RenderPipeline pipe = RenderPipelines.SOLID;
        levelVertices.endFrame();
        StagedVertexBuffer.Draw draw = levelVertices.appendDraw(pipe.getVertexFormatBinding(0), pipe.getPrimitiveTopology());
        VertexConsumer vc = levelVertices.getVertexBuilder(draw);
        BlockPos c = BlockPos.containing(eye);
        for (int x = -VIEW; x <= VIEW; x++)
            for (int y = -VIEW; y <= VIEW; y++)
                for (int z = -VIEW; z <= VIEW; z++) {
                    BlockPos p = new BlockPos(c.getX() + x, c.getY() + y, c.getZ() + z);
                    if (minecraft.level.getBlockState(p).isAir()) continue;
                    FeatureRenderDispatcher.box(vc, viewProj,
                            new AABB(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1));
                }
        for (Entity e : minecraft.level.getEntities()) {
            // The player itself (client or server copy) is not seen from its own eyes.
            if (!e.getUUID().equals(minecraft.player.getUUID())) FeatureRenderDispatcher.box(vc, viewProj, e.getBoundingBox());
        }
        levelVertices.upload();
        StagedVertexBuffer.ExecuteInfo info = levelVertices.getExecuteInfo(draw);
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Level",
                target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f(), WHITE));
            pass.setPipeline(RenderSystem.getCompiledPipeline(pipe));
            if (info != null) {
                pass.setVertexBuffer(0, info.vertexBuffer().slice());
                pass.setIndexBuffer(info.indexBuffer(), info.indexType());
                pass.drawIndexed(info.indexCount(), 1, info.firstIndex(), info.baseVertex(), 0);
            }
        }
    }

    /** The first-person hands and held items (only while the camera is first-person). */
    private void renderHands(float partialTick, CameraRenderState camera, RenderTarget target) {
        var player = minecraft.player;
        handsRenderState.visible = camera.isFirstPerson && !minecraft.gui.hud.isHidden();
        handsRenderState.mainHandItem = player.getMainHandItem();
        handsRenderState.offHandItem = player.getOffhandItem();
        playerRenderState.isInvisible = false;
        PoseStack pose = new PoseStack();
        handsRenderer.submitHandsWithItems(partialTick, pose, featureRenderDispatcher.getSubmitNodeStorage(),
                playerRenderState, handsRenderState);
        featureRenderDispatcher.renderAllFeatures(target);
    }
}
