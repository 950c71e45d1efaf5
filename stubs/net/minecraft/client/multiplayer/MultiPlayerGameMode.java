// Stand-in for Minecraft's MultiPlayerGameMode (the game is not available here): the client side of
// the player's actions: using a block (UseBlockCallback first, then the block opens its menu) and
// clicking slots of the open menu.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The player's game mode (survival in the stand-in world). */
    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    /** Right-click on a block: the callback may take the use; otherwise the server uses the block. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = UseBlockCallback.EVENT.invoker().interact(player, player.level(), hand, hit);
        if (r != InteractionResult.PASS) return r;
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server == null) return InteractionResult.PASS;
        BlockPos pos = hit.getBlockPos();
        return server.useBlock(player.getUUID(), pos, hand, hit);
    }

    /** A click on slot `slot` of the open menu (containerId must match it). */
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId) return;
        menu.clicked(slot, button, input, player);
    }
}
