// Stand-in for Minecraft's MinecraftServer (the game is not available here): the server side of
// the one-process stand-in: its level, players and commands. Tasks run at once (one thread).
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private ServerLevel overworld;

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Called by the ServerLevel constructor: the first level made is the overworld. */
    public void addLevel(ServerLevel level) {
        if (overworld == null) overworld = level;
    }

    /** Runs a task on the server thread; in the stand-in that is the calling thread, now. */
    public void execute(Runnable task) {
        task.run();
    }

    /** One server tick: the world (furnaces...), then the players. */
    public void tickServer() {
        if (overworld != null) overworld.tick();
        for (ServerPlayer p : playerList.getPlayers()) p.tick();
    }

    public Commands getCommands() {
        return commands;
    }

    /** A command source for the first player (or the server itself when there is none). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, playerList.getPlayers().isEmpty() ? null : playerList.getPlayers().get(0));
    }

    /**
     * Stands in for the open-screen packet: a server player's menu was opened. The client side
     * (IntegratedServer) overrides this to show the screen for {@code menu}.
     */
    public void sendOpenScreen(ServerPlayer player, AbstractContainerMenu menu, Component title) {
    }
}
