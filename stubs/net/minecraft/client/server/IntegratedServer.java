// Stand-in for Minecraft's IntegratedServer (the game is not available here): the single-player
// server in the same process; when it opens a menu for the player, the client shows its screen.
package net.minecraft.client.server;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.BlockHitResult;

public class IntegratedServer extends MinecraftServer {
    private final Minecraft minecraft;
    private final MenuScreenFactory screens;

    /** Makes the client's screen for a menu the server opened (null if the menu has none). */
    @FunctionalInterface
    public interface MenuScreenFactory {
        Screen create(AbstractContainerMenu menu, Component title);
    }

    public IntegratedServer(Minecraft minecraft, MenuScreenFactory screens) {
        this.minecraft = minecraft;
        this.screens = screens;
    }

    /** The server side of a right-click on a block with an empty hand: the block's own use. */
    public InteractionResult useBlock(UUID player, BlockPos pos, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer sp = getPlayerList().getPlayer(player);
        if (sp == null) return InteractionResult.PASS;
        ServerLevel level = sp.level();
        return level.getBlockState(pos).useWithoutItem(level, sp, hit);
    }

    /** The open-screen "packet": the client player takes the menu and its screen opens. */
    @Override
    public void sendOpenScreen(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        var client = minecraft.player;
        if (client == null || !client.getUUID().equals(player.getUUID())) return;
        Screen screen = screens.create(menu, title);
        client.containerMenu = menu;
        minecraft.gui.setScreen(screen);
    }
}
