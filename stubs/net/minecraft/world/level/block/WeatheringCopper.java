// Stand-in for Minecraft's WeatheringCopper (the game is not available here): copper's ageing stages.
package net.minecraft.world.level.block;

public interface WeatheringCopper {
    enum WeatherState { UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED }
}
