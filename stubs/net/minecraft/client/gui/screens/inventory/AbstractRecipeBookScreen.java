// Stand-in for Minecraft's AbstractRecipeBookScreen (the game is not available here): a container
// screen with a recipe book and the button that opens it (the container moves right of the book).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractRecipeBookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    public static final WidgetSprites RECIPE_BUTTON_SPRITES = new WidgetSprites(
            Identifier.withDefaultNamespace("recipe_book/button"), Identifier.withDefaultNamespace("recipe_book/button_highlighted"));

    private final RecipeBookComponent<?> recipeBookComponent;
    private boolean widthTooNarrow;

    public AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBookComponent, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBookComponent;
    }

    @Override
    protected void init() {
        super.init();
        widthTooNarrow = width < 379;
        recipeBookComponent.init(width, height, minecraft, widthTooNarrow);
        leftPos = recipeBookComponent.updateScreenPosition(width, imageWidth);
        addRenderableWidget(new ImageButton(recipeButtonX(), recipeButtonY(), 20, 18, RECIPE_BUTTON_SPRITES, b -> {
            recipeBookComponent.toggleVisibility();
            leftPos = recipeBookComponent.updateScreenPosition(width, imageWidth);
            b.setPosition(recipeButtonX(), recipeButtonY());
        }));
    }

    /** Where the recipe book button sits (it follows leftPos). */
    protected abstract int recipeButtonX();

    protected abstract int recipeButtonY();

    @Override
    public void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        recipeBookComponent.extractRenderState(g, mouseX, mouseY, partialTick);
        super.extractContents(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click over the open book that the book does not take still counts as outside the
        // image, because hasClickedOutside is not overridden here, while Minecraft excludes the
        // book's area.
        if (recipeBookComponent.mouseClicked(event.x(), event.y())) return true;
        return super.mouseClicked(event, doubleClick);
    }
}
