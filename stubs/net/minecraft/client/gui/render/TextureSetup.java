// Stand-in for Minecraft's TextureSetup (the game is not available here): which texture a GUI draw
// samples: none, a named texture or atlas, or a GPU texture view with its sampler.
package net.minecraft.client.gui.render;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.resources.Identifier;

public record TextureSetup(Identifier texture, GpuTextureView view, GpuSampler sampler) {
    private static final TextureSetup NONE = new TextureSetup(null, null, null);

    public static TextureSetup noTexture() {
        return NONE;
    }

    /** A texture (or atlas) by its resource id. */
    public static TextureSetup texture(Identifier texture) {
        return new TextureSetup(texture, null, null);
    }

    /** A texture on the GPU, e.g. a render target's colour view. */
    public static TextureSetup singleTexture(GpuTextureView view, GpuSampler sampler) {
        return new TextureSetup(null, view, sampler);
    }

    public boolean isEmpty() {
        return texture == null && view == null;
    }

    public String describe() {
        if (texture != null) return texture.toString();
        if (view != null) return view.texture().getLabel();
        return "no texture";
    }
}
