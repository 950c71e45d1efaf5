/*
 * Holds thin static wrappers over Minecraft client and render calls, so the rest of the mod
 * reaches the screen, the HUD, the main render target, the camera, GUI rendering, GPU clears,
 * render passes and uniforms through one place. Most methods pass straight through. cam() copies
 * camera state into one shared object, and transform() adds a default white colour.
 */
package dev.mivanor.floatingpanels.compat;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class Compat {
	private Compat() {}

	public static Screen screen(Minecraft mc) {
		return mc.gui.screen();
	}

	public static void setScreen(Minecraft mc, Screen s) {
		mc.gui.setScreen(s);
	}

	public static boolean hudHidden(Minecraft mc) {
		return mc.gui.hud.isHidden();
	}

	public static RenderTarget mainTarget(Minecraft mc) {
		return mc.gameRenderer.mainRenderTarget();
	}

	public static final class Cam {
		public boolean initialized;
		public Vec3 pos;
		public Matrix4f viewRotationMatrix;
		public Matrix4f projectionMatrix;
	}

	private static final Cam CAM = new Cam();

	/**
	 * Returns the same static Cam each time and overwrites it, so a caller must read it before the
	 * next call. Its matrices and position point to the render state's own objects rather than
	 * copies. It returns null when there is no camera render state.
	 */
	public static Cam cam(Minecraft mc) {
		CameraRenderState c = mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
		if (c == null) return null;
		CAM.initialized = c.initialized;
		CAM.pos = c.pos;
		CAM.viewRotationMatrix = c.viewRotationMatrix;
		CAM.projectionMatrix = c.projectionMatrix;
		return CAM;
	}

	public static GuiRenderer newGuiRenderer(Minecraft mc, GuiRenderState state, GuiRenderer like, List<PictureInPictureRenderer<?>> pips) {
		// Builds the renderer from the given state, the game's feature render dispatcher and the
		// picture-in-picture renderers.
		return new GuiRenderer(state, mc.gameRenderer.featureRenderDispatcher(), pips);
	}

	public static void renderGui(Minecraft mc, GuiRenderer r) {
		r.render();
	}

	public static void clearColor(GpuTexture color) {
		RenderSystem.getDevice().createCommandEncoder().clearColorTexture(color, new Vector4f(0f, 0f, 0f, 0f));
	}

	public static void clearColorAndDepth(GpuTexture color, GpuTexture depth) {
		// Clears colour to transparent black and depth to 0.0 with a single encoder call.
		RenderSystem.getDevice().createCommandEncoder()
			.clearColorAndDepthTextures(color, new Vector4f(0f, 0f, 0f, 0f), depth, 0.0);
	}

	public static RenderPass pass(Supplier<String> name, GpuTextureView color) {
		// Opens a pass on the colour view alone, with empty values for the other arguments.
		return RenderSystem.getDevice().createCommandEncoder()
			.createRenderPass(name, color, Optional.empty(), null, OptionalDouble.empty());
	}

	public static final class ProjBuffer {
		private final ProjectionMatrixBuffer b;
		public ProjBuffer(String name) { this.b = new ProjectionMatrixBuffer(name); }
		public GpuBufferSlice getBuffer(Matrix4f m) { return b.getBuffer(m); }
	}

	public static void endFrame(GuiRenderer renderer) {
		renderer.endFrame();
	}

	public static void overlayMessage(LocalPlayer p, Component c) {
		p.sendOverlayMessage(c);
	}

	private static final Vector4f WHITE = new Vector4f(1f, 1f, 1f, 1f);
	private static final Vector3f ZERO = new Vector3f();
	private static final Matrix4f IDENTITY = new Matrix4f();

	public static GpuBufferSlice transform(Matrix4f modelView) {
		// Uses opaque white as the colour.
		return transform(modelView, WHITE);
	}

	public static GpuBufferSlice transform(Matrix4f modelView, Vector4f color) {
		return RenderSystem.getDynamicUniforms().writeTransform(modelView, color);
	}

}
