/*
 * Mixin accessor that reads a container screen's panel position and size, label coordinates,
 * hovered slot and player inventory title. It also writes the title's X and Y and the inventory
 * label's Y, so callers can move labels for one draw and then restore them.
 */
package dev.mivanor.floatingpanels.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Panel geometry and label positions of a container screen. */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("leftPos")
    int fp$leftPos();

    @Accessor("topPos")
    int fp$topPos();

    @Accessor("imageWidth")
    int fp$imageWidth();

    @Accessor("imageHeight")
    int fp$imageHeight();

    @Accessor("titleLabelX")
    int fp$titleLabelX();

    @Accessor("titleLabelY")
    int fp$titleLabelY();

    /**
     * Targets the same field as the getter above; Mixin treats this one as a setter because it
     * returns void and takes the new value.
     */
    @Accessor("titleLabelY")
    void fp$setTitleLabelY(int value);

    @Accessor("titleLabelX")
    void fp$setTitleLabelX(int value);

    @Accessor("inventoryLabelX")
    int fp$inventoryLabelX();

    @Accessor("inventoryLabelY")
    int fp$inventoryLabelY();

    @Accessor("inventoryLabelY")
    void fp$setInventoryLabelY(int value);

    /** The slot under the cursor. */
    @Accessor("hoveredSlot")
    Slot fp$hoveredSlot();

    @Accessor("playerInventoryTitle")
    Component fp$playerInventoryTitle();
}
