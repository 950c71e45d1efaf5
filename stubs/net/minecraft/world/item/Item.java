// Stand-in for Minecraft's Item (the game is not available here): an item kind with an id and a
// stack limit.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
    private final String id;
    private final int maxStackSize;
    private final boolean block;

    public Item(String id, int maxStackSize, boolean block) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        this.block = block;
    }

    public String getId() {
        return id;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public String getDescriptionId() {
        return (block ? "block.minecraft." : "item.minecraft.") + id;
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
