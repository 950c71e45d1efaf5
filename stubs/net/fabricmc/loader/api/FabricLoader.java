// Stand-in for Fabric Loader's FabricLoader (the loader is not available here): answers from the
// fabric.mod.json files on the class path (standin.boot.ModJson) and the config folder given at
// start (system property standin.configDir, default run/config under the working directory).
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.metadata.ModMetadata;
import standin.boot.ModJson;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /** One instance per entrypoint class, as the loader makes them once. */
    private final Map<String, Object> entrypointInstances = new ConcurrentHashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("standin.configDir", "run/config")).toAbsolutePath();
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<ModContainer> getModContainer(String id) {
        for (ModJson mod : ModJson.all()) {
            if (mod.id.equals(id)) return Optional.of(container(mod));
        }
        return Optional.empty();
    }

    /** The instances of every mod's entrypoint classes under the key, made through this loader. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ModJson mod : ModJson.all()) {
            for (String name : mod.entrypoints.getOrDefault(key, List.of())) {
                result.add(type.cast(entrypointInstances.computeIfAbsent(name, FabricLoader::instantiate)));
            }
        }
        return result;
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className, true, FabricLoader.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + className, e);
        }
    }

    private static ModContainer container(ModJson mod) {
        Version version = () -> mod.version;
        ModMetadata metadata = () -> version;
        return () -> metadata;
    }
}
