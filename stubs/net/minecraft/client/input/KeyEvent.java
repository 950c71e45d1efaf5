// Stand-in for Minecraft's KeyEvent (the game is not available here): a key press with its GLFW
// key code and modifier bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int modifiers) implements InputWithModifiers {
}
