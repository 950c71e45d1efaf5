// Stand-in for Minecraft's CopperChestBlock (the game is not available here): a chest of a copper
// ageing stage (a type the mod tells blocks apart by; the stand-in world places none).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.MapColor;

public abstract class CopperChestBlock extends Block {
    public CopperChestBlock(String id) {
        super(id, MapColor.COLOR_ORANGE);
    }

    public abstract WeatheringCopper.WeatherState getState();
}
