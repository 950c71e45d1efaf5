/*
 * Mixin accessor that writes the extractor's render state field; @Mutable removes the field's
 * final flag so the setter can replace the instance after construction.
 */
package dev.mivanor.floatingpanels.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lets us substitute the extractor's render state. */
@Mixin(GuiGraphicsExtractor.class)
public interface GuiGraphicsExtractorAccessor {
    @Mutable
    @Accessor("guiRenderState")
    void fp$setRenderState(GuiRenderState renderState);
}
