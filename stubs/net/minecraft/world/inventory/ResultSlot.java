// Stand-in for Minecraft's ResultSlot (the game is not available here): the crafting output; taking
// it uses up one item from each filled grid slot.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final Container craftSlots;
    private final Player player;

    public ResultSlot(Player player, Container craftSlots, Container resultContainer, int slot, int x, int y) {
        super(resultContainer, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return false; }

    @Override
    protected boolean allowPartialTake() { return false; }

    @Override
    public void onTake(Player p, ItemStack taken) {
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
        }
        super.onTake(p, taken);
    }
}
