// Stand-in for Minecraft's BrewingStandBlockEntity (the game is not available here): three bottle
// slots, ingredient and fuel; a brew takes 400 ticks and uses up the ingredient.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    int brewTime, fuel;

    /** brewTime, fuel, as the menu reads them. */
    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) { return i == 0 ? brewTime : fuel; }

        @Override
        public void set(int i, int v) {
            if (i == 0) brewTime = v;
            else fuel = v;
        }

        @Override
        public int getCount() { return 2; }
    };

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 5, "container.brewing", null);
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new BrewingStandMenu(id, inv, this, data);
    }

    private boolean brewable() {
        if (!getItem(3).is(Items.NETHER_WART)) return false;
        for (int i = 0; i < 3; i++) if (getItem(i).is(Items.POTION) && getItem(i).getCustomName() == null) return true;
        return false;
    }

    @Override
    public void tick() {
        ItemStack f = getItem(4);
        if (fuel <= 0 && f.is(Items.BLAZE_POWDER)) {
            fuel = 20;
            f.shrink(1);
            if (f.isEmpty()) setItem(4, ItemStack.EMPTY);
        }
        boolean ok = brewable();
        if (brewTime > 0) {
            brewTime--;
            if (!ok) brewTime = 0;
            else if (brewTime == 0) {
                for (int i = 0; i < 3; i++) if (getItem(i).is(Items.POTION)) getItem(i).setCustomName("Awkward Potion");
                getItem(3).shrink(1);
                if (getItem(3).isEmpty()) setItem(3, ItemStack.EMPTY);
            }
        } else if (ok && fuel > 0) {
            fuel--;
            brewTime = 400;
        }
    }
}
