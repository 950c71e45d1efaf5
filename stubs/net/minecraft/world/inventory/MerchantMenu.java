// Stand-in for Minecraft's MerchantMenu (the game is not available here): two payment slots and the
// output of the chosen (or first matching) trade; the image is 276 wide.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final SimpleContainer payment = new SimpleContainer(2);
    private final ResultContainer result = new ResultContainer();
    private final Inventory inventory;
    private int selectionHint = -1;
    private MerchantOffer active;

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(containerId);
        this.trader = trader;
        this.inventory = inventory;
        addSlot(new Slot(payment, 0, 136, 37));
        addSlot(new Slot(payment, 1, 162, 37));
        addSlot(new Slot(result, 0, 220, 37) {
            @Override
            public boolean mayPlace(ItemStack s) { return false; }

            @Override
            protected boolean allowPartialTake() { return false; }

            @Override
            public void onTake(Player p, ItemStack taken) {
                if (active != null && active.take(payment.getItem(0), payment.getItem(1))) trader.notifyTrade(active);
                for (int i = 0; i < 2; i++) if (payment.getItem(i).isEmpty()) payment.setItem(i, ItemStack.EMPTY);
                super.onTake(p, taken);
            }
        });
        addStandardInventorySlots(inventory, 108, 84);
    }

    public MerchantOffers getOffers() { return trader.getOffers(); }
    public int getTraderXp() { return trader.getVillagerXp(); }
    public int getTraderLevel() { return trader.getVillagerLevel(); }

    public void setSelectionHint(int i) {
        selectionHint = i;
        slotsChanged(payment);
    }

    @Override
    public void slotsChanged(Container c) {
        active = null;
        MerchantOffers offers = getOffers();
        ItemStack a = payment.getItem(0), b = payment.getItem(1);
        if (selectionHint >= 0 && selectionHint < offers.size() && offers.get(selectionHint).satisfiedBy(a, b))
            active = offers.get(selectionHint);
        for (int i = 0; i < offers.size() && active == null; i++) if (offers.get(i).satisfiedBy(a, b)) active = offers.get(i);
        result.setItem(0, active == null || active.isOutOfStock() ? ItemStack.EMPTY : active.assemble());
    }

    /** Choosing a trade moves its costs from the inventory into the payment slots. */
    public void tryMoveItems(int offerIndex) {
        if (offerIndex < 0 || offerIndex >= getOffers().size()) return;
        clearContainer(inventory.player, payment);
        MerchantOffer o = getOffers().get(offerIndex);
        fill(0, o.getCostA());
        fill(1, o.getCostB());
        setSelectionHint(offerIndex);
    }

    private void fill(int slot, ItemStack cost) {
        if (cost.isEmpty()) return;
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack s = inventory.getItem(i), cur = payment.getItem(slot);
            if (!ItemStack.isSameItem(s, cost) || (!cur.isEmpty() && !ItemStack.isSameItemSameComponents(cur, s))) continue;
            int n = Math.min(s.getCount(), s.getMaxStackSize() - cur.getCount());
            if (n <= 0) break;
            if (cur.isEmpty()) payment.setItem(slot, s.split(n));
            else {
                cur.grow(n);
                s.shrink(n);
            }
            if (s.isEmpty()) inventory.setItem(i, ItemStack.EMPTY);
        }
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, payment);
    }
}
