/*
 * Wraps a StagedVertexBuffer so panel geometry can be recorded and drawn in a set order.
 * appendDraw picks a pipeline's vertex format and topology, builder writes vertices for that draw,
 * and upload sends everything to the GPU. info then reads each draw's buffers and ranges, and draw
 * binds them in a RenderPass. endFrame finishes the frame on the buffer.
 */
package dev.mivanor.floatingpanels.compat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.StagedVertexBuffer;

public final class VertexStage {
	private final StagedVertexBuffer buffer;

	/**
	 * The index buffer and index type are stored as Object, and draw() casts them back.
	 */
	public record Info(GpuBufferSlice vertices, Object indexBuffer, Object indexType,
					   int baseVertex, int firstIndex, int indexCount) {}

	public static final class Draw {
		final StagedVertexBuffer.Draw d;
		Draw(StagedVertexBuffer.Draw d) { this.d = d; }
	}

	public VertexStage(String name) {
		this.buffer = new StagedVertexBuffer(() -> name, 786432);
	}

	public Draw appendDraw(RenderPipeline p) {
		return new Draw(buffer.appendDraw(p.getVertexFormatBinding(0), p.getPrimitiveTopology()));
	}

	public VertexConsumer builder(Draw d) {
		return buffer.getVertexBuilder(d.d);
	}

	public void upload() {
		buffer.upload();
		// Index buffers that grow on demand are resized once the upload has finished.
		RenderSystem.resizeAllAutoStorageIndexBuffers();
	}

	public Info info(Draw d) {
		// Returns null when the buffer has no execute info for this draw, so callers must check
		// before calling draw().
		StagedVertexBuffer.ExecuteInfo i = buffer.getExecuteInfo(d.d);
		return i == null ? null : new Info(i.vertexBuffer().slice(), i.indexBuffer(),
			i.indexType(), i.baseVertex(), i.firstIndex(), i.indexCount());
	}

	public void endFrame() {
		buffer.endFrame();
	}

	public static void draw(RenderPass pass, Info info) {
		pass.setVertexBuffer(0, info.vertices());
		pass.setIndexBuffer((GpuBuffer) info.indexBuffer(),
			(IndexType) info.indexType());
		pass.drawIndexed(info.indexCount(), 1, info.firstIndex(), info.baseVertex(), 0);
	}
}
