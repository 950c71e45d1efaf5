// Stand-in for Minecraft's AnvilScreen (the game is not available here): the two inputs, the name
// field (editing it renames) and the output; extractLabels draws the cost on a dark box (fill) then
// its text.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    private static final Identifier TEXT_FIELD = Identifier.withDefaultNamespace("container/anvil/text_field");
    private static final Identifier TEXT_FIELD_DISABLED = Identifier.withDefaultNamespace("container/anvil/text_field_disabled");
    private static final Identifier ERROR = Identifier.withDefaultNamespace("container/anvil/error");
    private EditBox name;
    private ItemStack named = ItemStack.EMPTY;

    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        titleLabelX = 60;
    }

    @Override
    protected void init() {
        super.init();
        name = new EditBox(font, leftPos + 62, topPos + 24, 103, 12, Component.translatable("container.repair"));
        name.setBordered(false);
        name.setMaxLength(50);
        name.setTextColor(0xFFFFFFFF);
        name.setResponder(s -> {
            // Here the menu is renamed directly; the game's anvil screen also sends the new name
            // to the server in a rename packet.
            if (menu.getSlot(0).hasItem()) menu.setItemName(s);
        });
        addRenderableWidget(name);
        setFocused(name);
        followInput();
    }

    /** The field shows the first input's name and is editable only while there is one. */
    private void followInput() {
        ItemStack in = menu.getSlot(0).getItem();
        if (in != named) {
            named = in;
            name.setValue(in.isEmpty() ? "" : in.getHoverName().getString());
        }
        name.setEditable(!in.isEmpty());
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        followInput();
        blitImage(g, containerTexture("anvil"));
        g.blitSprite(RenderPipelines.GUI_TEXTURED, menu.getSlot(0).hasItem() ? TEXT_FIELD : TEXT_FIELD_DISABLED,
                leftPos + 59, topPos + 20, 110, 16);
        if ((menu.getSlot(0).hasItem() || menu.getSlot(1).hasItem()) && !menu.getSlot(2).hasItem())
            g.blitSprite(RenderPipelines.GUI_TEXTURED, ERROR, leftPos + 99, topPos + 45, 28, 21);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractLabels(g, mouseX, mouseY);
        // The cost is always drawn in green in this stub, whereas the game shows "Too Expensive!"
        // at a cost of 40 or more outside creative mode and uses red text when the output can't be
        // taken.
        int cost = menu.getCost();
        if (cost <= 0) return;
        Component text = Component.translatable("container.repair.cost", cost);
        int x = imageWidth - 8 - font.width(text) - 2;
        g.fill(x - 2, 67, imageWidth - 8, 79, 0x4F000000);
        g.text(font, text, x, 69, 0xFF80FF20, true);
    }

    /** Escape closes; while the name field is being typed in, it takes the keys. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (name.keyPressed(event) || (name.isFocused() && name.isVisible() && menu.getSlot(0).hasItem())) return true;
        return super.keyPressed(event);
    }
}
