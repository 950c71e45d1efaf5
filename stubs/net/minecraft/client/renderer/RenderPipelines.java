// Stand-in for Minecraft's RenderPipelines (the game is not available here): the pipelines the GUI
// draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public final class RenderPipelines {
    private RenderPipelines() {}

    /** Flat coloured quads (fill, gradients). */
    public static final RenderPipeline GUI = new RenderPipeline("pipeline/gui",
            VertexFormat.POSITION_COLOR, PrimitiveTopology.QUADS);
    /** Textured quads (blits, sprites, items). */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("pipeline/gui_textured",
            VertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS);
    /** Textured quads of a premultiplied-alpha texture (render targets drawn back onto others). */
    public static final RenderPipeline GUI_TEXTURED_PREMULTIPLIED_ALPHA = new RenderPipeline(
            "pipeline/gui_textured_premultiplied_alpha", VertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS);
    /** Glyph quads of text. */
    public static final RenderPipeline TEXT = new RenderPipeline("pipeline/text",
            VertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS);
    /** Solid world geometry (level, hands, items held). */
    public static final RenderPipeline SOLID = new RenderPipeline("pipeline/solid",
            VertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS);
}
