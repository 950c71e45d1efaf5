// Stand-in for Minecraft's CreateWorldScreen (the game is not available here): the world creation
// form (name, game mode, commands, world type); creating prints the choices and closes the screen
// (the stand-in game keeps its one world).
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import standin.Console;

public class CreateWorldScreen extends Screen {
    private final WorldCreationUiState uiState = new WorldCreationUiState();
    private final Runnable onClose;

    private CreateWorldScreen(Runnable onClose) {
        super(Component.translatable("selectWorld.create"));
        this.onClose = onClose;
    }

    /** Opens the screen with fresh choices; onClose runs when it is left without creating. */
    public static void openFresh(Minecraft mc, Runnable onClose) {
        mc.gui.setScreen(new CreateWorldScreen(onClose));
    }

    public WorldCreationUiState getUiState() {
        return uiState;
    }

    @Override
    protected void init() {
        int x = width / 2 - 100;
        EditBox name = new EditBox(font, x, 40, 200, 20, Component.translatable("selectWorld.enterName"));
        name.setValue(uiState.getName());
        name.setResponder(uiState::setName);
        addRenderableWidget(name);
        addRenderableWidget(new Button(x, 66, 200, 20, modeLabel(), b -> {
            WorldCreationUiState.SelectedGameMode[] ms = WorldCreationUiState.SelectedGameMode.values();
            uiState.setGameMode(ms[(uiState.getGameMode().ordinal() + 1) % ms.length]);
            b.setMessage(modeLabel());
        }));
        addRenderableWidget(new Button(x, 90, 200, 20, commandsLabel(), b -> {
            uiState.setAllowCommands(!uiState.isAllowCommands());
            b.setMessage(commandsLabel());
        }));
        addRenderableWidget(new Button(x, 114, 200, 20, typeLabel(), b -> {
            List<WorldCreationUiState.WorldTypeEntry> l = uiState.getNormalPresetList();
            uiState.setWorldType(l.get((l.indexOf(uiState.getWorldType()) + 1) % l.size()));
            b.setMessage(typeLabel());
        }));
        addRenderableWidget(new Button(x, height - 28, 98, 20, Component.translatable("selectWorld.create"), b -> onCreate()));
        addRenderableWidget(new Button(x + 102, height - 28, 98, 20, Component.translatable("gui.cancel"), b -> onClose()));
    }

    private Component modeLabel() {
        return Component.literal("Game Mode: " + uiState.getGameMode().name().toLowerCase());
    }

    private Component commandsLabel() {
        return Component.literal("Allow Commands: " + (uiState.isAllowCommands() ? "ON" : "OFF"));
    }

    private Component typeLabel() {
        return Component.literal("World Type: " + uiState.getWorldType().preset().value());
    }

    private void onCreate() {
        Console.print("world: create \"" + uiState.getName() + "\" mode=" + uiState.getGameMode().name().toLowerCase()
                + " commands=" + uiState.isAllowCommands() + " type=" + uiState.getWorldType().preset().value());
        minecraft.gui.setScreen(null);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(null);
        onClose.run();
    }
}
