// Stand-in for the game's compiled pipeline (the game is not available here): a pipeline ready to
// bind on a render pass.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline) {
}
