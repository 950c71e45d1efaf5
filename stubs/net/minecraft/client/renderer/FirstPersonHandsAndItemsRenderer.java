// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer (the game is not available here):
// submits the first-person arm or held item of each hand, posed by the given PoseStack (the mod's
// HandsMixin lowers them by changing that pose).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderer {
    public void submitHandsWithItems(float partialTick, PoseStack pose, SubmitNodeCollector out,
                                     PlayerRenderState player, FirstPersonHandsAndItemsRenderState state) {
        if (!state.visible || player.isInvisible) return;
        float side = player.rightHanded ? 1f : -1f;
        submitHand(pose, out, "main hand", side, state.mainHandItem, true);
        submitHand(pose, out, "off hand", -side, state.offHandItem, false);
    }

    /** The arm when the hand is empty (main hand only), else the held item. */
    private static void submitHand(PoseStack pose, SubmitNodeCollector out, String hand, float side,
                                   ItemStack item, boolean showArm) {
        boolean holding = item != null && !item.isEmpty();
        if (!holding && !showArm) return;
        pose.pushPose();
        pose.translate(0.56f * side, -0.52f, -0.72f);
        if (holding) out.submitBox(hand + " item " + item, pose.last().pose(), 0.4f, 0.4f, 0.0625f);
        else out.submitBox(hand + " arm", pose.last().pose(), 0.25f, 0.25f, 0.75f);
        pose.popPose();
    }
}
