// Stand-in for Minecraft's ShulkerBoxBlock (the game is not available here): a shulker box, undyed
// (null colour) or of a dye colour.
package net.minecraft.world.level.block;

import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.material.MapColor;

public class ShulkerBoxBlock extends Block {
    private final DyeColor color;

    public ShulkerBoxBlock(String id, DyeColor color) {
        super(id, color == null ? MapColor.COLOR_PURPLE : new MapColor(color.getTextureDiffuseColor() & 0xFFFFFF));
        this.color = color;
        withBlockEntity(() -> new BaseContainerBlockEntity(27, "container.shulkerBox", ShulkerBoxMenu::new));
    }

    public DyeColor getColor() {
        return color;
    }
}
