// Stand-in for Minecraft's TextureSetup (the game is not available here): which texture (or atlas) a
// GUI draw samples, by its resource id, or none.
package net.minecraft.client.gui.render;

import net.minecraft.resources.Identifier;

public record TextureSetup(Identifier texture) {
    private static final TextureSetup NONE = new TextureSetup(null);

    public static TextureSetup noTexture() {
        return NONE;
    }

    public static TextureSetup texture(Identifier texture) {
        return new TextureSetup(texture);
    }

    public String describe() {
        return texture != null ? texture.toString() : "no texture";
    }
}
