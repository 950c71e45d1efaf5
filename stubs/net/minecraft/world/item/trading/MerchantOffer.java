// Stand-in for Minecraft's MerchantOffer (the game is not available here): one trade, up to two
// costs for a result, with a use limit.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA, costB, result;
    private final int maxUses;
    private int uses;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getCostA() { return costA; }
    public ItemStack getCostB() { return costB; }
    public ItemStack getResult() { return result; }
    public ItemStack assemble() { return result.copy(); }
    public int getUses() { return uses; }
    public int getMaxUses() { return maxUses; }
    public boolean isOutOfStock() { return uses >= maxUses; }
    public void increaseUses() { uses++; }

    private static boolean covers(ItemStack have, ItemStack cost) {
        return cost.isEmpty() || ItemStack.isSameItem(have, cost) && have.getCount() >= cost.getCount();
    }

    public boolean satisfiedBy(ItemStack a, ItemStack b) {
        return covers(a, costA) && covers(b, costB);
    }

    /** Takes the costs out of the payment stacks; false if they do not pay. */
    public boolean take(ItemStack a, ItemStack b) {
        if (!satisfiedBy(a, b)) return false;
        a.shrink(costA.getCount());
        if (!costB.isEmpty()) b.shrink(costB.getCount());
        return true;
    }
}
