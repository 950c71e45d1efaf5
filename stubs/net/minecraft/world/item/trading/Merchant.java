// Stand-in for Minecraft's Merchant (the game is not available here): something that trades.
package net.minecraft.world.item.trading;

public interface Merchant {
    MerchantOffers getOffers();

    /** 1 (novice) to 5 (master). */
    default int getVillagerLevel() {
        return 1;
    }
}
