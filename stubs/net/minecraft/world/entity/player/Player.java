// Stand-in for Minecraft's Player (the game is not available here): inventory, ender chest items,
// abilities, and the menus (the inventory's own and the one open). A client and a server player
// may share one inventory (the stand-in runs both in one process).
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected final Inventory inventory;
    private final SimpleContainer enderChestInventory;
    private final Abilities abilities;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level) {
        this(level, null);
    }

    /** With {@code shareWith} set, this player uses that player's id, inventory, ender chest and abilities. */
    protected Player(Level level, Player shareWith) {
        super(level);
        if (shareWith != null) {
            uuid = shareWith.uuid;
            inventory = shareWith.inventory;
            enderChestInventory = shareWith.enderChestInventory;
            abilities = shareWith.abilities;
        } else {
            inventory = new Inventory(this);
            enderChestInventory = new SimpleContainer(27);
            abilities = new Abilities();
        }
        inventoryMenu = new InventoryMenu(inventory, this);
        containerMenu = inventoryMenu;
    }

    public Inventory getInventory() { return inventory; }
    public SimpleContainer getEnderChestInventory() { return enderChestInventory; }

    public Abilities getAbilities() { return abilities; }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    @Override
    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    /** Opens a menu; only the server player does (see ServerPlayer). */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Back to the inventory's own menu. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    /** Throws a stack out of the inventory; the stand-in world has no item entities, so it is gone. */
    public void drop(ItemStack stack, boolean randomly) {
    }
}
