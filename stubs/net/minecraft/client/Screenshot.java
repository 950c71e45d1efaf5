// Stand-in for Minecraft's Screenshot (the game is not available here): the stand-in GPU keeps no
// pixels, so a screenshot is a blank (transparent) PNG of the target's size, written to
// <gameDirectory>/screenshots/<name>.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    /** `downscale` divides the target's size; the callback gets the message to show the player. */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale,
                            Consumer<Component> callback) {
        int f = Math.max(1, downscale);
        int w = Math.max(1, target.width / f), h = Math.max(1, target.height / f);
        File dir = new File(gameDirectory, "screenshots");
        File file = new File(dir, name);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            if (!ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file))
                throw new IOException("no PNG writer");
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
