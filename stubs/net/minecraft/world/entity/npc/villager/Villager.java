// Stand-in for Minecraft's Villager (the game is not available here): a trader; using it opens
// its trades.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity implements Merchant {
    private final MerchantOffers offers = new MerchantOffers();

    public Villager(Level level) {
        super(level);
        height = 1.95f;
        // Three fixed trades, whereas the game's villagers draw their offers from profession and
        // level.
        offers.add(new MerchantOffer(new ItemStack(Items.EMERALD), ItemStack.EMPTY, new ItemStack(Items.BREAD, 6)));
        offers.add(new MerchantOffer(new ItemStack(Items.EMERALD, 3), ItemStack.EMPTY, new ItemStack(Items.APPLE, 4)));
        offers.add(new MerchantOffer(new ItemStack(Items.EMERALD, 5), new ItemStack(Items.BREAD), new ItemStack(Items.TORCH)));
    }

    @Override
    public MerchantOffers getOffers() {
        return offers;
    }

    @Override
    public Component getName() {
        return Component.translatable("entity.minecraft.villager");
    }

    /** Right-click: opens the trades for the player (on the server side). */
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Opens the trades without the game's checks for babies, empty offers or a current trader,
        // and sets no trading player.
        if (!level.isClientSide()) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new MerchantMenu(id, inv, this), getName()));
        }
        return InteractionResult.SUCCESS;
    }
}
