// Stand-in for Minecraft's MouseButtonInfo (the game is not available here): a mouse button (GLFW
// number, 0 = left) with the modifier bits held.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}
