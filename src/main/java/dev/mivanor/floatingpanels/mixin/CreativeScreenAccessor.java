package dev.mivanor.floatingpanels.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The creative screen's active tab, queried without a screen instance, and its search box. */
@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeScreenAccessor {
    @Accessor("selectedTab")
    static CreativeModeTab fp$selectedTab() {
        // Mixin replaces this body. The AssertionError surfaces only if the accessor was not
        // applied.
        throw new AssertionError();
    }

    @Accessor("searchBox")
    EditBox fp$searchBox();
}
