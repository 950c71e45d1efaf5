package dev.mivanor.floatingpanels.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.mivanor.floatingpanels.DevBridge;
import dev.mivanor.floatingpanels.FloatingPanels;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public class GameRendererMixin {

    // Once per frame, before the GUI reads the mouse and extracts the HUD and the screen; runs
    // with or without a level.
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/MouseHandler;guiPos()[D"))
    private void fp$beginFrame(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        FloatingPanels.INSTANCE.beginFrameSafe();
    }

    /** The open screen extracts into the mod's graphics while it is captured (not the HUD). */
    @WrapOperation(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/Screen;"
                            + "extractRenderStateWithTooltipAndSubtitles(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void fp$screenGraphics(Screen screen, GuiGraphicsExtractor graphics, int x, int y, float partialTick,
                                   Operation<Void> original) {
        GuiGraphicsExtractor g = FloatingPanels.INSTANCE.redirectGraphics(graphics);
        // Redirected graphics carry the mouse mapped into panel space; the screen gets the same.
        if (g == graphics) original.call(screen, graphics, x, y, partialTick);
        else original.call(screen, g, g.mouseX, g.mouseY, partialTick);
    }

    // After the GUI is extracted: the captured GUI goes to its targets and the panels are drawn,
    // before the main GUI renderer draws the rest on top.
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/render/GuiRenderer;render()V"))
    private void fp$renderFrame(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        FloatingPanels.INSTANCE.renderFrameSafe();
    }

    // The frame is drawn: a pending DevBridge burst takes its shot.
    @Inject(method = "render", at = @At("TAIL"))
    private void fp$frameDone(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        DevBridge.frame(Minecraft.getInstance(), FloatingPanels.INSTANCE.frameStamp());
    }
}
