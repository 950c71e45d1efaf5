// Stand-in for Minecraft's ClientLevel (the game is not available here): the client's view of the
// world; in the one-process stand-in it shares the server level's blocks and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level serverLevel) {
        super(serverLevel, true);
    }
}
