/*
 * Wraps the GUI renderer's lookup of the main render target so that each GuiRenderer instance can
 * be pointed at a different target.
 */
package dev.mivanor.floatingpanels.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(GuiRenderer.class)
public class GuiRendererMixin {
    /** The mod's renderers draw into their own targets; the main renderer keeps the main one. */
    @WrapOperation(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/Minecraft;getMainRenderTarget()Lcom/mojang/blaze3d/pipeline/RenderTarget;"))
    private RenderTarget fp$target(Minecraft mc, Operation<RenderTarget> original) {
        // The main target is fetched first and handed over, so redirectTarget can return it
        // unchanged for the main renderer. The renderer instance is what tells the mod's renderers
        // apart from the main one.
        return FloatingPanels.INSTANCE.redirectTarget((GuiRenderer) (Object) this, original.call(mc));
    }
}
