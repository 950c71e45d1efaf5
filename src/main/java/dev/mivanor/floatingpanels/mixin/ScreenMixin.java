/*
 * Appends the mod's hint banner to every screen's full extraction pass, after its tooltips and
 * subtitles.
 */
package dev.mivanor.floatingpanels.mixin;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public class ScreenMixin {
    // The hint banner goes on top of everything the captured screen extracted.
    @Inject(method = "extractRenderStateWithTooltipAndSubtitles", at = @At("TAIL"))
    private void fp$hint(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // At TAIL the banner is extracted last, so it sits above the screen's content. extractHint
        // gets the screen, so it can decide per screen whether to draw.
        FloatingPanels.INSTANCE.extractHint((Screen) (Object) this, g);
    }
}
