// Stand-in host (not part of the game or of ModMenu): a plain mod list, the parent screen from which
// a mod's config screen opens through its `modmenu` entrypoint (ModMenuApi).
package standin.game;

import java.util.List;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import standin.Console;

public class ModListScreen extends Screen {
    private final List<ModMenuApi> mods;

    public ModListScreen(List<ModMenuApi> mods) {
        super(Component.literal("Mods"));
        this.mods = mods;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, 8, -1);
        for (int i = 0; i < mods.size(); i++) {
            g.text(font, Component.literal(mods.get(i).getClass().getSimpleName()), 20, 30 + i * 12, -1, true);
        }
    }

    /** Opens the list, then the first mod's config screen with the list as its parent (as a click on it would). */
    public static void openModConfig(Minecraft mc) {
        List<ModMenuApi> mods = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
        ModListScreen list = new ModListScreen(mods);
        mc.gui.setScreen(list);
        for (ModMenuApi api : mods) {
            ConfigScreenFactory<?> factory = api.getModConfigScreenFactory();
            if (factory == null) continue;
            mc.gui.setScreen(factory.create(list));
            return;
        }
        Console.print("modmenu: no mod has a config screen");
    }
}
