// Stand-in for Minecraft's FurnaceScreen (the game is not available here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.FurnaceMenu;

public class FurnaceScreen extends AbstractFurnaceScreen<FurnaceMenu> {
    public FurnaceScreen(FurnaceMenu menu, Inventory inventory, Component title) {
        // The game's furnace screen also passes a recipe-book filter label and tab list to its
        // superclass.
        super(menu, inventory, title, containerTexture("furnace"),
                Identifier.withDefaultNamespace("container/furnace/lit_progress"),
                Identifier.withDefaultNamespace("container/furnace/burn_progress"));
    }
}
