/*
 * Wraps each text draw in the enchanting screen's background pass so the mod can swap the colour
 * argument. Font, string, position and shadow flag go through unchanged.
 */
package dev.mivanor.floatingpanels.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EnchantmentScreen.class)
public class EnchantmentScreenMixin {
    /** The option texts take the theme's ink instead of the two vanilla colours. */
    @WrapOperation(method = "extractBg",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V"))
    private void fp$textColor(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color, boolean shadow,
                              Operation<Void> original) {
        // The vanilla colour is passed in so the mod's choice can depend on it. original.call
        // still performs the draw, so leaving it out would lose the option text.
        original.call(g, font, text, x, y, FloatingPanels.INSTANCE.enchantTextColor(g, color), shadow);
    }
}
