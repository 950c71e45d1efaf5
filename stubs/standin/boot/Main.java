// Stand-in host (not part of the game): the launcher, standing where Fabric Loader starts the game.
// It reads fabric.mod.json from the class path, starts the Mixin runtime (with the service of this
// package) and MixinExtras, adds every mixin config the mods name, applies the mixins to all their
// targets (a mixin that fails stops the start), then runs standin.game.Game in the GameClassLoader.
package standin.boot;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Main {
    private static final String GAME_CLASS = "standin.game.Game";
    /** The mixin configs added at start (the runtime drains its own queue when it reads them). */
    private static final List<Config> CONFIGS = new ArrayList<>();

    private Main() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader loader = createGameLoader();
        Thread.currentThread().setContextClassLoader(loader);
        Method main = Class.forName(GAME_CLASS, true, loader).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Starts the Mixin runtime, then makes the loader for the game classes and applies every mixin in it. */
    private static ClassLoader createGameLoader() throws ClassNotFoundException {
        GameClassLoader loader = new GameClassLoader(Main.class.getClassLoader(), bootMixin());
        StandinMixinService.setGameLoader(loader);
        // The first class through the transformer makes the runtime read its configs and mixins;
        // then every target is loaded, so a mixin that cannot apply fails here, not mid-game.
        Class.forName(GAME_CLASS, false, loader);
        for (Config config : CONFIGS) {
            for (String target : config.getConfig().getTargets()) {
                Class.forName(target.replace('/', '.'), false, loader);
            }
        }
        return loader;
    }

    private static IMixinTransformer bootMixin() {
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        MixinBootstrap.init();
        for (ModJson mod : ModJson.all()) {
            for (String config : mod.mixinConfigs) {
                Mixins.addConfiguration(config, new ContainerHandleVirtual(mod.id));
            }
        }
        CONFIGS.addAll(Mixins.getConfigs());
        StandinMixinService service = StandinMixinService.get();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer created = service.createTransformer();
        MixinExtrasBootstrap.init(); // hooks into the transformer just made
        return created;
    }
}
