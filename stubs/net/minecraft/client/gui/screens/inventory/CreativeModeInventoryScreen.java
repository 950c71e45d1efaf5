// Stand-in for Minecraft's CreativeModeInventoryScreen (the game is not available here): tabs above
// and below a 195x136 image; a category tab shows 45 item slots (scrolling) over the hotbar, the
// search tab a search field, the inventory tab the player's own slots. Clicking an item takes a
// stack of it; putting a stack back deletes it.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static final SimpleContainer CONTAINER = new SimpleContainer(45);
    private static CreativeModeTab selectedTab = CreativeModeTabs.getDefaultTab();

    private final Player player;
    private EditBox searchBox;
    private final List<ItemStack> shown = new ArrayList<>();
    private int rowOffset;

    public CreativeModeInventoryScreen(Player player, FeatureFlagSet enabledFeatures, boolean displayOperatorCreativeTab) {
        // In this stub, enabledFeatures and displayOperatorCreativeTab are ignored; in the game
        // they decide which items are listed and whether the operator tab appears.
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        this.player = player;
        player.containerMenu = menu;
        imageWidth = 195;
        imageHeight = 136;
    }

    /** The slots of the creative screen: the item grid and the hotbar, or the whole inventory. */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        public ItemPickerMenu(Player player) {
            super(0);
            layOut(player.getInventory(), false);
        }

        void layOut(Inventory inv, boolean inventoryTab) {
            slots.clear();
            // The game's inventory tab also has a destroy-item slot that deletes whatever is
            // dropped on it; this layout has none.
            if (inventoryTab) {
                int[][] armour = {{54, 6}, {54, 33}, {108, 6}, {108, 33}};
                for (int i = 0; i < 4; i++) addSlot(new Slot(inv, 39 - i, armour[i][0], armour[i][1]));
                addSlot(new Slot(inv, Inventory.SLOT_OFFHAND, 35, 20));
                for (int r = 0; r < 3; r++)
                    for (int c = 0; c < 9; c++) addSlot(new Slot(inv, 9 + r * 9 + c, 9 + c * 18, 54 + r * 18));
            } else {
                for (int r = 0; r < 5; r++)
                    for (int c = 0; c < 9; c++) addSlot(new Slot(CONTAINER, c + r * 9, 9 + c * 18, 18 + r * 18));
            }
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 9 + c * 18, 112));
        }
    }

    @Override
    protected void init() {
        super.init();
        searchBox = new EditBox(font, leftPos + 82, topPos + 6, 80, 9, Component.translatable("itemGroup.search"));
        searchBox.setMaxLength(50);
        searchBox.setBordered(false);
        searchBox.setTextColor(0xFFFFFFFF);
        searchBox.setResponder(s -> refresh());
        addWidget(searchBox);
        selectTab(selectedTab);
    }

    private void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        rowOffset = 0;
        menu.layOut(player.getInventory(), tab.getType() == CreativeModeTab.Type.INVENTORY);
        boolean search = tab.getType() == CreativeModeTab.Type.SEARCH;
        if (searchBox != null) {
            searchBox.setVisible(search);
            if (!search) searchBox.setValue("");
            setFocused(search ? searchBox : null);
        }
        refresh();
    }

    /** The tab's items (filtered by the search text), from the scrolled-to row, into the 45 slots. */
    private void refresh() {
        shown.clear();
        String q = searchBox == null ? "" : searchBox.getValue().toLowerCase(Locale.ROOT);
        // Search here is a plain substring match on item id or name; the game's search also looks
        // up item tags when the text starts with #.
        for (ItemStack s : selectedTab.getDisplayItems())
            if (q.isEmpty() || s.getItem().getId().contains(q) || s.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q))
                shown.add(s);
        rowOffset = Math.max(0, Math.min(rowOffset, maxRowOffset()));
        for (int i = 0; i < 45; i++) {
            int k = rowOffset * 9 + i;
            CONTAINER.setItem(i, k < shown.size() ? shown.get(k).copy() : ItemStack.EMPTY);
        }
    }

    private int maxRowOffset() {
        return Math.max(0, (shown.size() + 8) / 9 - 5);
    }

    private boolean isItemSlot(Slot slot) {
        return slot != null && slot.container == CONTAINER;
    }

    // --- frame ---------------------------------------------------------------------------------

    private int tabX(CreativeModeTab tab) {
        return tab.isAlignedRight() ? leftPos + imageWidth - 27 * (7 - tab.column()) : leftPos + 27 * tab.column();
    }

    private int tabY(CreativeModeTab tab) {
        return tab.row() == CreativeModeTab.Row.TOP ? topPos - 28 : topPos + imageHeight - 4;
    }

    private void extractTab(GuiGraphicsExtractor g, CreativeModeTab tab) {
        boolean top = tab.row() == CreativeModeTab.Row.TOP;
        String name = "container/creative_inventory/tab_" + (top ? "top" : "bottom")
                + (tab == selectedTab ? "_selected_" : "_unselected_") + (tab.column() + 1);
        int x = tabX(tab), y = tabY(tab);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(name), x, y, 26, 32);
        g.item(tab.getIconItem(), x + 5, y + (top ? 9 : 7));
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        for (CreativeModeTab tab : CreativeModeTabs.allTabs()) if (tab != selectedTab) extractTab(g, tab);
        String bg = switch (selectedTab.getType()) {
            case SEARCH -> "item_search";
            case INVENTORY -> "inventory";
            default -> "items";
        };
        g.blit(RenderPipelines.GUI_TEXTURED, containerTexture("creative_inventory/tab_" + bg), leftPos, topPos,
                0f, 0f, imageWidth, imageHeight, 256, 256);
        if (searchBox.isVisible()) searchBox.extractRenderState(g, mouseX, mouseY, partialTick);
        // The scroller here is only drawn and moved by the wheel; in the game it can also be
        // dragged with the mouse.
        if (selectedTab.canScroll()) {
            boolean can = maxRowOffset() > 0;
            int y = topPos + 18 + (can ? (int) ((112 - 18 - 17) * rowOffset / (float) maxRowOffset()) : 0);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(
                    "container/creative_inventory/scroller" + (can ? "" : "_disabled")), leftPos + 175, y, 12, 15);
        }
        extractTab(g, selectedTab);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (selectedTab.showTitle()) g.text(font, selectedTab.getDisplayName(), 8, 6, LABEL_COLOR, false);
    }

    // --- input ---------------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0) {
            for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
                int x = tabX(tab), y = tabY(tab);
                if (event.x() >= x && event.x() < x + 26 && event.y() >= y && event.y() < y + 32) {
                    selectTab(tab);
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (!selectedTab.canScroll() || scrollY == 0) return super.mouseScrolled(x, y, scrollX, scrollY);
        rowOffset = Math.max(0, Math.min(maxRowOffset(), rowOffset - (int) Math.signum(scrollY)));
        refresh();
        return true;
    }

    /** Item slots hand out stacks (and swallow what is put back); the rest are plain slots. */
    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        if (!isItemSlot(slot)) {
            menu.clicked(slot != null ? slot.index : slotId, button, input, player);
            return;
        }
        ItemStack item = slot.getItem(), carried = menu.getCarried();
        switch (input) {
            case QUICK_MOVE -> {
                if (!item.isEmpty()) player.getInventory().add(item.copyWithCount(item.getMaxStackSize()));
            }
            case CLONE -> {
                if (!item.isEmpty() && carried.isEmpty()) menu.setCarried(item.copyWithCount(item.getMaxStackSize()));
            }
            case THROW -> {
                if (!item.isEmpty()) player.drop(item.copyWithCount(button == 0 ? 1 : item.getMaxStackSize()), true);
            }
            default -> {
                if (carried.isEmpty()) {
                    if (!item.isEmpty()) menu.setCarried(item.copyWithCount(button == 0 ? item.getMaxStackSize() : 1));
                } else if (button == 0 && ItemStack.isSameItemSameComponents(carried, item)) {
                    if (carried.getCount() < carried.getMaxStackSize()) carried.grow(1);
                } else {
                    menu.setCarried(ItemStack.EMPTY);
                }
            }
        }
    }

    /** While the search field is typed in, it keeps the keys (Escape still closes). */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // The game's screen also switches to the search tab when the chat key is pressed on
        // another tab; this stub does not.
        if (selectedTab.getType() == CreativeModeTab.Type.SEARCH && searchBox.isFocused()
                && event.key() != GLFW.GLFW_KEY_ESCAPE) {
            searchBox.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }
}
