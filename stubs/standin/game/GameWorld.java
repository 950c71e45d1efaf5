// Stand-in host (not part of the game): the small world of the stand-in game. A grass floor, the
// blocks with menus at fixed positions in a row in front of the player, a villager, the player
// (client and server copies sharing one inventory) and the integrated server.
package standin.game;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.screens.inventory.MenuScreens;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import standin.Console;

final class GameWorld {
    /** A block of the world at its fixed position. */
    record Placed(Block block, BlockPos pos) {}

    static final List<Placed> BLOCKS = List.of(
            new Placed(Blocks.CHEST, new BlockPos(-3, 64, 2)),
            new Placed(Blocks.CRAFTING_TABLE, new BlockPos(-2, 64, 2)),
            new Placed(Blocks.FURNACE, new BlockPos(-1, 64, 2)),
            new Placed(Blocks.ANVIL, new BlockPos(0, 64, 2)),
            new Placed(Blocks.ENCHANTING_TABLE, new BlockPos(1, 64, 2)),
            new Placed(Blocks.SHULKER_BOX, new BlockPos(2, 64, 2)),
            new Placed(Blocks.ENDER_CHEST, new BlockPos(3, 64, 2)));
    static final Vec3 SPAWN = new Vec3(0.5, 64, 0.5);
    static final Vec3 VILLAGER = new Vec3(0.5, 64, 5.5);

    private final IntegratedServer server;

    private GameWorld(IntegratedServer server) {
        this.server = server;
    }

    IntegratedServer server() {
        return server;
    }

    static GameWorld create(Minecraft mc) {
        IntegratedServer server = new IntegratedServer(mc, (menu, title) -> MenuScreens.create(menu, mc.player.getInventory(), title));
        ServerLevel serverLevel = new ServerLevel(server);
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++) serverLevel.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
        for (Placed p : BLOCKS) serverLevel.setBlock(p.pos(), p.block().defaultBlockState());
        Villager villager = new Villager(serverLevel);
        villager.setPos(VILLAGER.x, VILLAGER.y, VILLAGER.z);
        villager.setOldPosAndRot();
        serverLevel.addFreshEntity(villager);

        // The client level is built straight on the server level here, unlike the game, where the
        // client builds its own level from data the server sends over the connection.
        ClientLevel level = new ClientLevel(serverLevel);
        LocalPlayer player = new LocalPlayer(mc, level, new ClientPacketListener(FeatureFlagSet.of("vanilla")));
        player.setPos(SPAWN.x, SPAWN.y, SPAWN.z);
        player.setOldPosAndRot();
        player.setRespawnPosition(SPAWN);
        Inventory inv = player.getInventory();
        inv.setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        inv.setItem(1, new ItemStack(Items.IRON_PICKAXE));
        inv.setItem(2, new ItemStack(Items.TORCH, 32));
        inv.setItem(3, new ItemStack(Items.BREAD, 16));
        inv.setItem(4, new ItemStack(Items.OAK_PLANKS, 64));
        inv.setItem(9, new ItemStack(Items.COAL, 20));
        inv.setItem(10, new ItemStack(Items.RAW_IRON, 12));
        inv.setItem(11, new ItemStack(Items.LAPIS_LAZULI, 9));
        inv.setItem(12, new ItemStack(Items.EMERALD, 24));
        inv.setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.APPLE, 5));

        // The server player is built from the client player here, unlike the game, where it is
        // built from a game profile and keeps an inventory apart from the client's.
        ServerPlayer serverPlayer = new ServerPlayer(server, serverLevel, player);
        serverPlayer.setPos(SPAWN.x, SPAWN.y, SPAWN.z);
        server.getPlayerList().placeNewPlayer(serverPlayer);

        mc.setSingleplayerServer(server);
        mc.level = level;
        mc.player = player;
        mc.gameMode = new MultiPlayerGameMode(mc);

        for (Placed p : BLOCKS) {
            Console.print("world: " + p.block().getId() + " at " + p.pos().getX() + " " + p.pos().getY() + " " + p.pos().getZ());
        }
        Console.print("world: villager at " + VILLAGER.x + " " + VILLAGER.y + " " + VILLAGER.z
                + ", player at " + SPAWN.x + " " + SPAWN.y + " " + SPAWN.z);
        return new GameWorld(server);
    }
}
