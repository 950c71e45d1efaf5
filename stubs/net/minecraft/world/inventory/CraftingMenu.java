// Stand-in for Minecraft's CraftingMenu (the game is not available here): a 3x3 grid and its output,
// with a few shapeless recipes (also used by the inventory's 2x2 grid and the crafter).
package net.minecraft.world.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CraftingMenu extends AbstractContainerMenu {
    private record Recipe(Map<Item, Integer> in, Item out, int count) {
    }

    private static final List<Recipe> RECIPES = List.of(
            new Recipe(Map.of(Items.OAK_LOG, 1), Items.OAK_PLANKS, 4),
            new Recipe(Map.of(Items.OAK_PLANKS, 2), Items.STICK, 4),
            new Recipe(Map.of(Items.OAK_PLANKS, 4), Items.CRAFTING_TABLE, 1),
            new Recipe(Map.of(Items.OAK_PLANKS, 8), Items.CHEST, 1),
            new Recipe(Map.of(Items.COBBLESTONE, 8), Items.FURNACE, 1),
            new Recipe(Map.of(Items.COAL, 1, Items.STICK, 1), Items.TORCH, 4),
            new Recipe(Map.of(Items.DIAMOND, 2, Items.STICK, 1), Items.DIAMOND_SWORD, 1),
            new Recipe(Map.of(Items.IRON_INGOT, 3, Items.STICK, 2), Items.IRON_PICKAXE, 1),
            new Recipe(Map.of(Items.WHEAT, 3), Items.BREAD, 1),
            new Recipe(Map.of(Items.PAPER, 3), Items.BOOK, 1));

    private final SimpleContainer craftSlots = new SimpleContainer(9);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory) {
        super(containerId);
        this.player = inventory.player;
        addSlot(new ResultSlot(player, craftSlots, resultSlots, 0, 124, 35));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) addSlot(new Slot(craftSlots, c + r * 3, 30 + c * 18, 17 + r * 18));
        addStandardInventorySlots(inventory, 8, 84);
    }

    /** What the grid makes: each filled slot gives one item; the counts must match a recipe exactly. */
    public static ItemStack craft(Container grid) {
        Map<Item, Integer> have = new HashMap<>();
        for (int i = 0; i < grid.getContainerSize(); i++) {
            ItemStack s = grid.getItem(i);
            if (!s.isEmpty()) have.merge(s.getItem(), 1, Integer::sum);
        }
        for (Recipe r : RECIPES) if (r.in.equals(have)) return new ItemStack(r.out, r.count);
        return ItemStack.EMPTY;
    }

    /** The outputs of the recipes, in order (the recipe book lists them). */
    public static List<Item> recipeOutputs() {
        return RECIPES.stream().map(Recipe::out).toList();
    }

    @Override
    public void slotsChanged(Container container) {
        resultSlots.setItem(0, craft(craftSlots));
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        clearContainer(p, craftSlots);
        resultSlots.setItem(0, ItemStack.EMPTY);
    }
}
