/*
 * Adds three hooks at the head of the GUI graphics extractor. Sprite blits and texture blits are
 * offered to the mod first and are skipped when it returns true. Each text submission is only
 * reported and is never stopped. The extractor instance itself is passed along, so the mod can
 * tell which graphics a call belongs to.
 */
package dev.mivanor.floatingpanels.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphicsExtractor.class)
public class GuiGraphicsExtractorMixin {
    // Themed sprites replace the atlas sprite when the styler draws them itself.
    @Inject(method = "blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
            at = @At("HEAD"), cancellable = true)
    private void fp$sprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h, CallbackInfo ci) {
        // A true result means styleSprite drew the area itself. Cancelling at HEAD skips the atlas
        // blit entirely, so the vanilla sprite never shows under the themed one.
        if (FloatingPanels.INSTANCE.styleSprite((GuiGraphicsExtractor) (Object) this, sprite, x, y, w, h)) ci.cancel();
    }

    // Every texture blit: vanilla page backgrounds are dropped from the captured pass.
    @Inject(method = "submitBlit", at = @At("HEAD"), cancellable = true)
    private void fp$blit(RenderPipeline pipeline, Identifier texture, int x0, int y0, int x1, int y1,
                         float u0, float u1, float v0, float v1, int color, CallbackInfo ci) {
        // Only the texture id and the destination corners reach suppressBlit; UVs and tint play no
        // part in the decision. Cancelling drops the whole quad.
        if (FloatingPanels.INSTANCE.suppressBlit((GuiGraphicsExtractor) (Object) this, texture, x0, y0, x1, y1)) ci.cancel();
    }

    // Every text draw: its extent feeds the decoration and label layout.
    @Inject(method = "submitText", at = @At("HEAD"))
    private void fp$text(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow,
                         CallbackInfo ci) {
        // This hook is not cancellable, so the text is still drawn normally. The call only records
        // the text and its position.
        FloatingPanels.INSTANCE.noteText((GuiGraphicsExtractor) (Object) this, text, x, y);
    }
}
