// Stand-in for Minecraft's FurnaceBlockEntity (the game is not available here): input, fuel and
// result slots; burns fuel and smelts a few raw items each tick.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends BaseContainerBlockEntity {
    private static final Map<Item, Item> SMELTS = Map.of(Items.RAW_IRON, Items.IRON_INGOT, Items.SAND, Items.GLASS,
            Items.COBBLESTONE, Items.STONE, Items.OAK_LOG, Items.COAL);
    private static final Map<Item, Integer> FUEL = Map.of(Items.COAL, 1600, Items.OAK_LOG, 300,
            Items.OAK_PLANKS, 300, Items.STICK, 100);

    int litTime, litDuration, cookingProgress, cookingTotalTime = 200;

    /** litTime, litDuration, cookingProgress, cookingTotalTime, as the menu reads them. */
    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) { case 0 -> litTime; case 1 -> litDuration; case 2 -> cookingProgress; default -> cookingTotalTime; };
        }

        @Override
        public void set(int i, int v) {
            switch (i) { case 0 -> litTime = v; case 1 -> litDuration = v; case 2 -> cookingProgress = v; default -> cookingTotalTime = v; }
        }

        @Override
        public int getCount() { return 4; }
    };

    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 3, "container.furnace", null);
    }

    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int id, net.minecraft.world.entity.player.Inventory inv,
                                                                          net.minecraft.world.entity.player.Player player) {
        return new FurnaceMenu(id, inv, this, data);
    }

    /** What the furnace makes (the recipe book lists them). */
    public static java.util.List<Item> smeltOutputs() {
        return java.util.List.of(Items.IRON_INGOT, Items.GLASS, Items.STONE, Items.COAL);
    }

    public static int fuelTime(ItemStack s) {
        return FUEL.getOrDefault(s.getItem(), 0);
    }

    public static boolean isFuel(ItemStack s) {
        return fuelTime(s) > 0;
    }

    public static ItemStack smeltResult(ItemStack in) {
        Item out = SMELTS.get(in.getItem());
        return in.isEmpty() || out == null ? ItemStack.EMPTY : new ItemStack(out);
    }

    @Override
    public void tick() {
        if (litTime > 0) litTime--;
        ItemStack in = getItem(0), fuel = getItem(1), out = getItem(2);
        ItemStack result = smeltResult(in);
        boolean canSmelt = !result.isEmpty() && (out.isEmpty()
                || ItemStack.isSameItemSameComponents(out, result) && out.getCount() < out.getMaxStackSize());
        if (litTime <= 0 && canSmelt && isFuel(fuel)) {
            litTime = litDuration = fuelTime(fuel);
            fuel.shrink(1);
            if (fuel.isEmpty()) setItem(1, ItemStack.EMPTY);
        }
        if (litTime > 0 && canSmelt) {
            if (++cookingProgress >= cookingTotalTime) {
                cookingProgress = 0;
                in.shrink(1);
                if (in.isEmpty()) setItem(0, ItemStack.EMPTY);
                if (out.isEmpty()) setItem(2, result);
                else out.grow(1);
            }
        } else {
            cookingProgress = Math.max(0, cookingProgress - 2);
        }
    }
}
