// Stand-in for Minecraft's LocalPlayer (the game is not available here): the client's player, with
// its inventory and open menu (from Player) and the chat/overlay messages it shows.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import standin.Console;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private Vec3 respawnPos = new Vec3(0, 0, 0);

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Shows a message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    /** Shows a message above the hotbar (overlay) or in the chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        Console.print((overlay ? "overlay: " : "chat: ") + message.getString());
    }

    /**
     * Closes the open menu: the server side closes it (the menu gives back what it holds), then the
     * client goes back to the inventory's menu and the screen closes.
     */
    @Override
    public void closeContainer() {
        IntegratedServer server = minecraft.getSingleplayerServer();
        ServerPlayer sp = server == null ? null : server.getPlayerList().getPlayer(getUUID());
        if (sp != null) sp.doCloseContainer();
        super.closeContainer();
        minecraft.gui.setScreen(null);
    }

    public void setRespawnPosition(Vec3 pos) {
        respawnPos = pos;
    }

    /** Back at the respawn position, looking ahead, with the inventory's menu. */
    public void respawn() {
        setPos(respawnPos.x, respawnPos.y, respawnPos.z);
        setXRot(0);
        setOldPosAndRot();
        super.closeContainer();
    }
}
