// Stand-in for Minecraft's KeyBindsScreen (the game is not available here): one row per key mapping
// (name and its key); clicking a key button selects it and the next key pressed binds it (Escape
// unbinds); "Reset Keys" restores the defaults; Done (or Escape) returns to the screen before.
package net.minecraft.client.gui.screens.options.controls;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Lays every key mapping out as a fixed column of rows 22 pixels apart with no scrolling, unlike
 * the game's scrollable key list, which also marks conflicting keys and offers a reset button for
 * each key.
 */
public class KeyBindsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;
    private final List<Row> rows = new ArrayList<>();
    private KeyMapping selected;

    private record Row(KeyMapping mapping, Button button, int y) {
    }

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        rows.clear();
        int y = 32;
        for (KeyMapping m : options.keyMappings()) {
            Button b = addRenderableWidget(new Button(width / 2 + 10, y, 90, 20, keyLabel(m), btn -> {
                selected = m;
                refresh();
            }));
            rows.add(new Row(m, b, y));
            y += 22;
        }
        addRenderableWidget(new Button(width / 2 - 155, height - 28, 150, 20,
                Component.translatable("controls.resetAll"), b -> {
                    for (KeyMapping m : options.keyMappings()) m.setKey(m.getDefaultKey());
                    refresh();
                }));
        addRenderableWidget(new Button(width / 2 + 5, height - 28, 150, 20, Component.translatable("gui.done"),
                b -> onClose()));
    }

    private Component keyLabel(KeyMapping m) {
        Component k = m.getTranslatedKeyMessage();
        return m == selected ? Component.literal("> ").append(k).append(" <") : k;
    }

    private void refresh() {
        for (Row r : rows) r.button().setMessage(keyLabel(r.mapping()));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (selected != null) {
            selected.setKey(event.key() == GLFW.GLFW_KEY_ESCAPE ? GLFW.GLFW_KEY_UNKNOWN : event.key());
            selected = null;
            refresh();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        for (Row r : rows) {
            g.text(font, Component.translatable(r.mapping().getName()), width / 2 - 155, r.y() + 6, 0xFFFFFFFF, true);
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
