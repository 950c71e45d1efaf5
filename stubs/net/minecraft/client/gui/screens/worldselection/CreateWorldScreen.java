// Stand-in for Minecraft's CreateWorldScreen (the game is not available here): the world creation
// form's choices (name, game mode, commands, world type, set through getUiState); creating prints
// them, gives the player the chosen game mode and closes the screen (the stand-in game keeps its
// one world).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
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

    private void onCreate() {
        Console.print("world: create \"" + uiState.getName() + "\" mode=" + uiState.getGameMode().name().toLowerCase()
                + " commands=" + uiState.isAllowCommands() + " type=" + uiState.getWorldType().preset().value());
        minecraft.player.getAbilities().instabuild = uiState.getGameMode() == WorldCreationUiState.SelectedGameMode.CREATIVE;
        minecraft.gui.setScreen(null);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(null);
        onClose.run();
    }
}
