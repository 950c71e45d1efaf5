// Stand-in for Minecraft's ChatScreen (the game is not available here): the chat input line, a type
// the mod tells screens apart by (the stand-in game opens none).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen() {
        super(Component.translatable("chat_screen.title"));
    }
}
