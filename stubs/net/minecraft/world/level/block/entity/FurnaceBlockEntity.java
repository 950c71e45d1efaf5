// Stand-in for Minecraft's FurnaceBlockEntity (the game is not available here): input, fuel and
// result slots; while it has raw iron to smelt it burns coal (1600 ticks each) and turns one raw
// iron into an iron ingot every 200 ticks.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class FurnaceBlockEntity extends BaseContainerBlockEntity {
    int litTime, litDuration, cookingProgress, cookingTotalTime = 200;

    /** litTime, litDuration, cookingProgress, cookingTotalTime, as the menu reads them. */
    public final ContainerData data = i -> switch (i) {
        case 0 -> litTime;
        case 1 -> litDuration;
        case 2 -> cookingProgress;
        default -> cookingTotalTime;
    };

    public FurnaceBlockEntity() {
        super(3, "container.furnace", null);
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new FurnaceMenu(id, inv, this, data);
    }

    @Override
    public void tick() {
        if (litTime > 0) litTime--;
        ItemStack in = getItem(0), fuel = getItem(1), out = getItem(2);
        boolean canSmelt = in.is(Items.RAW_IRON)
                && (out.isEmpty() || out.is(Items.IRON_INGOT) && out.getCount() < out.getMaxStackSize());
        if (litTime <= 0 && canSmelt && fuel.is(Items.COAL)) {
            litTime = litDuration = 1600;
            fuel.shrink(1);
            if (fuel.isEmpty()) setItem(1, ItemStack.EMPTY);
        }
        if (litTime > 0 && canSmelt) {
            if (++cookingProgress >= cookingTotalTime) {
                cookingProgress = 0;
                in.shrink(1);
                if (in.isEmpty()) setItem(0, ItemStack.EMPTY);
                if (out.isEmpty()) setItem(2, new ItemStack(Items.IRON_INGOT));
                else out.grow(1);
            }
        } else {
            cookingProgress = Math.max(0, cookingProgress - 2);
        }
    }
}
