// Stand-in for Minecraft's Tooltip (the game is not available here): a widget's hover text, split
// into lines at "\n" and drawn as a dark box beside the cursor.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** The text split at line breaks, each piece keeping its style. */
    public List<Component> lines() {
        List<MutableComponent> out = new ArrayList<>();
        out.add(Component.empty());
        message.visitParts(net.minecraft.network.chat.Style.EMPTY, (style, text) -> {
            String[] parts = text.split("\n", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) out.add(Component.empty());
                if (!parts[i].isEmpty()) out.get(out.size() - 1).append(Component.literal(parts[i]).setStyle(style));
            }
        });
        return new ArrayList<>(out);
    }

    /** Draws the tooltip 12px right of and above the cursor, kept inside the screen. */
    public void extract(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, int screenW, int screenH) {
        List<Component> lines = lines();
        int w = 0;
        for (Component l : lines) w = Math.max(w, font.width(l));
        int h = lines.size() * 10 - 2;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w + 4 > screenW) x = Math.max(4, mouseX - 16 - w);
        if (y + h + 4 > screenH) y = screenH - h - 4;
        y = Math.max(4, y);
        g.fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        g.fill(x - 4, y - 3, x + w + 4, y + h + 3, 0xF0100010);
        g.fillGradient(x - 3, y - 3, x + w + 3, y + h + 3, 0x505000FF, 0x5028007F);
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) g.text(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
    }
}
