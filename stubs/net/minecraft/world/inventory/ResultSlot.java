// Stand-in for Minecraft's ResultSlot (the game is not available here): the crafting output; nothing
// can be put in.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    public ResultSlot(Player player, Container craftSlots, Container resultContainer, int slot, int x, int y) {
        super(resultContainer, slot, x, y);
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return false; }
}
