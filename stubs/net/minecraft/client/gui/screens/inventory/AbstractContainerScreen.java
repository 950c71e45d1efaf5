// Stand-in for Minecraft's AbstractContainerScreen (the game is not available here): a menu's screen.
// The image (imageWidth x imageHeight) is centred at leftPos/topPos; the frame draws the container
// texture, the widgets, the slots' items, the labels (extractLabels, called from extractContents)
// and then the carried stack (extractCarriedItem, called from extractRenderState). Clicks on slots
// go to the menu (pick up / place / swap, shift: quick move); E and Escape close it.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** Label colour of the container and inventory titles. */
    protected static final int LABEL_COLOR = 0xFF404040;

    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;
    private Slot lastClickSlot;
    private int lastClickButton = -1;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** The container texture's image, as the game's textures/gui/container files hold it. */
    protected static Identifier containerTexture(String name) {
        return Identifier.withDefaultNamespace("textures/gui/container/" + name + ".png");
    }

    protected void blitImage(GuiGraphicsExtractor g, Identifier texture) {
        g.blit(RenderPipelines.GUI_TEXTURED, texture, leftPos, topPos, 0f, 0f, imageWidth, imageHeight, 256, 256);
    }

    // --- frame ---------------------------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        extractBg(g, partialTick, mouseX, mouseY);
    }

    /** The container's texture and its progress sprites. */
    protected abstract void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY);

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractContents(g, mouseX, mouseY, partialTick);
        extractCarriedItem(g, mouseX, mouseY);
        extractTooltip(g, mouseX, mouseY);
    }

    /** Widgets, then (in image space) the slots and the labels. */
    public void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        hoveredSlot = getHoveredSlot(mouseX, mouseY);
        g.pose().pushMatrix();
        g.pose().translate(leftPos, topPos);
        extractSlots(g);
        extractLabels(g, mouseX, mouseY);
        g.pose().popMatrix();
    }

    protected void extractSlots(GuiGraphicsExtractor g) {
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            if (slot == hoveredSlot) g.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            extractSlot(g, slot);
        }
    }

    protected void extractSlot(GuiGraphicsExtractor g, Slot slot) {
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return;
        g.item(minecraft.player, stack, slot.x, slot.y, slot.x + slot.y * imageWidth);
        g.itemDecorations(font, stack, slot.x, slot.y);
    }

    /** The title and the inventory label, in image space. */
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title, titleLabelX, titleLabelY, LABEL_COLOR, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL_COLOR, false);
    }

    /** The stack on the cursor, centred on it. */
    protected void extractCarriedItem(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        ItemStack carried = menu.getCarried();
        if (carried.isEmpty()) return;
        g.item(minecraft.player, carried, mouseX - 8, mouseY - 8, 0);
        g.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
    }

    /** The hovered slot's item name, when nothing is carried. */
    protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (hoveredSlot == null || !hoveredSlot.hasItem() || !menu.getCarried().isEmpty()) return;
        // Only the item's hover name is shown in this stub, while Minecraft shows the item's full
        // tooltip lines.
        Tooltip.create(hoveredSlot.getItem().getHoverName()).extract(g, font, mouseX, mouseY, width, height);
    }

    // --- input ---------------------------------------------------------------------------------

    protected boolean isHovering(int x, int y, int w, int h, double mouseX, double mouseY) {
        double mx = mouseX - leftPos, my = mouseY - topPos;
        return mx >= x - 1 && mx < x + w + 1 && my >= y - 1 && my < y + h + 1;
    }

    protected Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots)
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) return slot;
        return null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
        return mouseX < left || mouseY < top || mouseX >= left + imageWidth || mouseY >= top + imageHeight;
    }

    @Override
    public void mouseMoved(double x, double y) {
        super.mouseMoved(x, y);
        hoveredSlot = getHoveredSlot(x, y);
    }

    /**
     * Dragging a carried stack across several slots is not handled in this stub, while Minecraft
     * spreads the stack over the dragged slots.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        hoveredSlot = getHoveredSlot(event.x(), event.y());
        boolean outside = hasClickedOutside(event.x(), event.y(), leftPos, topPos);
        int slotId = hoveredSlot != null ? hoveredSlot.index : outside ? AbstractContainerMenu.SLOT_CLICKED_OUTSIDE : -1;
        if (slotId == -1) return false;
        int button = event.button();
        // a double click counts on the slot clicked just before, with the same button
        boolean again = doubleClick && hoveredSlot != null && hoveredSlot == lastClickSlot && button == lastClickButton;
        lastClickSlot = hoveredSlot;
        lastClickButton = button;
        ContainerInput input;
        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) input = ContainerInput.CLONE;
        else if (again && button == 0 && !menu.getCarried().isEmpty()) input = ContainerInput.PICKUP_ALL;
        else if (event.hasShiftDown() && hoveredSlot != null) input = ContainerInput.QUICK_MOVE;
        else input = ContainerInput.PICKUP;
        slotClicked(hoveredSlot, slotId, button, input);
        return true;
    }

    /** Sends the click to the menu, through the game mode as the game does. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        if (slot != null) slotId = slot.index;
        var player = minecraft.player;
        if (player == null) return;
        // When there is no game mode, or the player's open menu is another one, this stub calls
        // menu.clicked directly, while Minecraft always sends slot clicks through the game mode.
        if (minecraft.gameMode != null && player.containerMenu == menu) {
            minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, player);
        } else {
            menu.clicked(slotId, button, input, player);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        int key = event.key();
        // The keys here are fixed GLFW codes (E, 1 to 9, F, Q), while Minecraft matches the
        // player's key bindings for inventory, hotbar slots, swap offhand and drop, so in this
        // stub remapped keys do nothing.
        if (key == GLFW.GLFW_KEY_E) {
            onClose();
            return true;
        }
        if (hoveredSlot != null && menu.getCarried().isEmpty()) {
            if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
                slotClicked(hoveredSlot, hoveredSlot.index, key - GLFW.GLFW_KEY_1, ContainerInput.SWAP);
                return true;
            }
            if (key == GLFW.GLFW_KEY_F) {
                slotClicked(hoveredSlot, hoveredSlot.index, Inventory.SLOT_OFFHAND, ContainerInput.SWAP);
                return true;
            }
            if (key == GLFW.GLFW_KEY_Q && hoveredSlot.hasItem()) {
                slotClicked(hoveredSlot, hoveredSlot.index, event.hasControlDown() ? 1 : 0, ContainerInput.THROW);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    /** The carried stack goes back, crafting grids empty into the inventory. */
    @Override
    public void removed() {
        if (minecraft.player != null) menu.removed(minecraft.player);
    }
}
