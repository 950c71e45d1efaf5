// Stand-in for Minecraft's MerchantOffers (the game is not available here): a trader's offers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
}
