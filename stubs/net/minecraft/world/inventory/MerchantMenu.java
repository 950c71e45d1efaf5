// Stand-in for Minecraft's MerchantMenu (the game is not available here): two payment slots and the
// output slot of a trader's offers; the image is 276 wide.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final SimpleContainer payment = new SimpleContainer(2);

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(containerId);
        this.trader = trader;
        addSlot(new Slot(payment, 0, 136, 37));
        addSlot(new Slot(payment, 1, 162, 37));
        addSlot(new ResultSlot(inventory.player, payment, new ResultContainer(), 0, 220, 37));
        addStandardInventorySlots(inventory, 108, 84);
    }

    public MerchantOffers getOffers() { return trader.getOffers(); }
    public int getTraderLevel() { return trader.getVillagerLevel(); }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, payment);
    }
}
