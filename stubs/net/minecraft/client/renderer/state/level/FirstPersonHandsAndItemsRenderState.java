// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderState (the game is not available here):
// the first-person hands and held items for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderState {
    /** False when the hands are not drawn at all (third person, hidden GUI). */
    public boolean visible = true;
    /** Null or empty: nothing held. */
    public ItemStack mainHandItem;
    public ItemStack offHandItem;
}
