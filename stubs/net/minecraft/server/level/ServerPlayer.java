// Stand-in for Minecraft's ServerPlayer (the game is not available here): the server's view of the
// player; opens menus and tells the client (MinecraftServer.sendOpenScreen).
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int containerCounter;

    /** {@code shareWith}: the client player whose id, inventory and abilities this one shares (or null). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, Player shareWith) {
        super(level, shareWith);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        server.sendOpenScreen(this, menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    /** Closing: the menu gives back what it holds (carried stack, crafting grid), then the inventory's menu. */
    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    public void doCloseContainer() {
        closeContainer();
    }
}
