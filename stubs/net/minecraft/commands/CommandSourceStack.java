// Stand-in for Minecraft's CommandSourceStack (the game is not available here): who runs a
// command; feedback goes to chat (printed).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return player; }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        standin.Console.print("chat: " + message.get().getString());
    }

    public void sendFailure(Component message) {
        standin.Console.print("chat: " + message.getString());
    }
}
