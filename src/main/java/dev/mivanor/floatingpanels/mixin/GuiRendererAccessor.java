/*
 * Mixin accessor that returns the GUI renderer's picture-in-picture renderer map, so callers can
 * look up the renderer registered for a given class.
 */
package dev.mivanor.floatingpanels.mixin;

import java.util.Map;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The GUI's picture-in-picture renderer map, keyed by class. */
@Mixin(GuiRenderer.class)
public interface GuiRendererAccessor {
    @Accessor("pictureInPictureRenderers")
    Map<Class<?>, PictureInPictureRenderer<?>> fp$pipRenderers();
}
