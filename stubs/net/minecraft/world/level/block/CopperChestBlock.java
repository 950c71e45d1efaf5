// Stand-in for Minecraft's CopperChestBlock (the game is not available here): a chest of a copper
// ageing stage (a type the mod tells blocks apart by; the stand-in world places none).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.MapColor;

public class CopperChestBlock extends Block {
    private final WeatheringCopper.WeatherState weatherState;

    public CopperChestBlock(String id, WeatheringCopper.WeatherState weatherState) {
        super(id, MapColor.COLOR_ORANGE);
        this.weatherState = weatherState;
    }

    public WeatheringCopper.WeatherState getState() {
        return weatherState;
    }
}
