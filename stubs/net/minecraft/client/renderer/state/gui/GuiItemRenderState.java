// Stand-in for Minecraft's GuiItemRenderState (the game is not available here): one extracted item
// icon (16x16).
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;

public final class GuiItemRenderState {
    public final String name;
    public final Matrix3x2f pose;
    public final int x, y;
    public final ScreenRectangle scissor;
    private final ScreenRectangle bounds;

    public GuiItemRenderState(ItemStack stack, Matrix3x2f pose, int x, int y, ScreenRectangle scissor) {
        this.name = String.valueOf(stack);
        this.pose = pose;
        this.x = x;
        this.y = y;
        this.scissor = scissor;
        this.bounds = GuiRenderState.clip(new ScreenRectangle(x, y, 16, 16).transformMaxBounds(pose), scissor);
    }

    public ScreenRectangle bounds() {
        return bounds;
    }

    /** The flat icon quad. */
    public void buildVertices(VertexConsumer vc) {
        vc.addVertexWith2DPose(pose, x, y).setUv(0f, 0f).setColor(-1);
        vc.addVertexWith2DPose(pose, x, y + 16).setUv(0f, 1f).setColor(-1);
        vc.addVertexWith2DPose(pose, x + 16, y + 16).setUv(1f, 1f).setColor(-1);
        vc.addVertexWith2DPose(pose, x + 16, y).setUv(1f, 0f).setColor(-1);
    }

    public String describe() {
        return "item " + name + " " + GuiRenderState.rect(bounds);
    }
}
