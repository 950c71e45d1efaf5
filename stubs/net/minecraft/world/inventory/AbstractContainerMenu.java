// Stand-in for Minecraft's AbstractContainerMenu (the game is not available here): a menu's slots,
// the stack carried on the cursor, and slot clicks (pick up, place, swap, quick move...).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** The slot id of a click outside the menu's image (drops the carried stack). */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The player's 27 main slots in three rows from (left, top), and the hotbar 58 below top. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, 9 + r * 9 + c, left + c * 18, top + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, left + c * 18, top + 58));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    /** The items changed: menus that show a result (anvil, enchanting table) work it out again. */
    public void slotsChanged(Container container) {
    }

    /** Whether a double-click gathering the carried item may take from this slot. */
    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        return !(slot.container instanceof ResultContainer);
    }

    /** Closing: the carried stack goes back into the inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.removeItemNoUpdate(i);
            if (!s.isEmpty()) player.getInventory().placeItemBackInInventory(s);
        }
    }

    /**
     * Shift-click: a stack moves between the player's inventory slots and the menu's other slots.
     * Returns a copy of what the slot held, or EMPTY when nothing moved.
     */
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), before = stack.copy();
        boolean fromPlayer = slot.container instanceof Inventory;
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < slots.size() && !stack.isEmpty(); i++) {
                Slot to = slots.get(i);
                if (to == slot || (to.container instanceof Inventory) == fromPlayer || !to.mayPlace(stack)) continue;
                ItemStack cur = to.getItem();
                // first pass: onto matching stacks; second: into empty slots
                if (pass == 0 ? cur.isEmpty() || !ItemStack.isSameItemSameComponents(cur, stack) : !cur.isEmpty()) continue;
                int n = Math.min(stack.getCount(), to.getMaxStackSize(stack) - cur.getCount());
                if (n <= 0) continue;
                if (cur.isEmpty()) to.set(stack.split(n));
                else {
                    cur.grow(n);
                    stack.shrink(n);
                    to.setChanged();
                }
                moved = true;
            }
        }
        if (!moved) return ItemStack.EMPTY;
        // an output gives all or nothing: what did not fit goes to the inventory (or is dropped)
        if (slot.container instanceof ResultContainer && !stack.isEmpty()) {
            player.getInventory().placeItemBackInInventory(stack.copy());
            stack.setCount(0);
        }
        int taken = before.getCount() - stack.getCount();
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, before.copyWithCount(taken));
        return before;
    }

    /** A click on slot {@code slotId} (or SLOT_CLICKED_OUTSIDE) with a mouse button or hotbar key. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        doClick(slotId, button, input, player);
        slotsChanged(null);
    }

    private void doClick(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (input == ContainerInput.PICKUP && !carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0 || carried.isEmpty()) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        switch (input) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                ItemStack moved;
                do {
                    moved = quickMoveStack(player, slotId);
                    slotsChanged(slot.container);
                } while (!moved.isEmpty() && slot.hasItem() && ItemStack.isSameItem(slot.getItem(), moved)
                        && slot.container instanceof ResultContainer);
            }
            case SWAP -> swap(slot, button, player);
            case CLONE -> {
                if (player.hasInfiniteMaterials() && carried.isEmpty() && slot.hasItem())
                    carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
            }
            case THROW -> {
                if (!carried.isEmpty() || !slot.hasItem()) return;
                ItemStack t = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
                if (!t.isEmpty()) player.drop(t, true);
            }
            case PICKUP_ALL -> {
                if (carried.isEmpty() || (slot.hasItem() && slot.mayPickup(player))) return;
                for (Slot s : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    if (s.hasItem() && ItemStack.isSameItemSameComponents(s.getItem(), carried)
                            && canTakeItemForPickAll(carried, s)) {
                        ItemStack t = s.safeTake(s.getItem().getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                        carried.grow(t.getCount());
                    }
                }
            }
            case QUICK_CRAFT -> {
                // dragging a stack across slots is not stood in
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        if (button != 0 && button != 1) return;
        ItemStack s = slot.getItem();
        if (s.isEmpty()) {
            if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                setCarried(slot.safeTake(button == 0 ? s.getCount() : (s.getCount() + 1) / 2, Integer.MAX_VALUE, player));
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(s, carried)) {
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = s;
                    slot.set(carried);
                    carried = old;
                    slot.onTake(player, old);
                }
            } else if (ItemStack.isSameItemSameComponents(s, carried)) {
                ItemStack t = slot.safeTake(s.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                carried.grow(t.getCount());
            }
        }
    }

    /** Hotbar key (button 0-8) or offhand (40) over a slot: the two stacks trade places. */
    private void swap(Slot slot, int button, Player player) {
        if (button != Inventory.SLOT_OFFHAND && (button < 0 || button > 8)) return;
        Inventory inv = player.getInventory();
        ItemStack hot = inv.getItem(button), s = slot.getItem();
        if (hot.isEmpty() && s.isEmpty()) return;
        if (hot.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            inv.setItem(button, s);
            slot.set(ItemStack.EMPTY);
            slot.onTake(player, s);
        } else if (slot.mayPlace(hot) && hot.getCount() <= slot.getMaxStackSize(hot)) {
            if (!s.isEmpty() && !slot.mayPickup(player)) return;
            slot.set(hot);
            inv.setItem(button, s);
            if (!s.isEmpty()) slot.onTake(player, s);
        }
    }
}
