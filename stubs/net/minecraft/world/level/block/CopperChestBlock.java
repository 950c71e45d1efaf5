// Stand-in for Minecraft's CopperChestBlock (the game is not available here): a chest of a copper
// ageing stage.
package net.minecraft.world.level.block;

import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.material.MapColor;

public class CopperChestBlock extends Block {
    private final WeatheringCopper.WeatherState weatherState;

    public CopperChestBlock(String id, WeatheringCopper.WeatherState weatherState) {
        super(id, MapColor.COLOR_ORANGE);
        this.weatherState = weatherState;
        withBlockEntity((pos, state) -> new BaseContainerBlockEntity(pos, state, 27, "container.copper_chest",
                (id2, inv, c) -> ChestMenu.threeRows(id2, inv, c)));
    }

    public WeatheringCopper.WeatherState getState() {
        return weatherState;
    }
}
