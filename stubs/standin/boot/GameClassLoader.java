// Stand-in host (not part of the game): defines the game's and the mods' classes (read from the
// class path) after passing their bytes through the Mixin transformer; libraries, the JDK and the
// launcher itself come from the parent (the application class loader).
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.",
        "org.objectweb.asm.", "org.slf4j.", "org.joml.", "it.unimi.", "org.lwjgl.", "com.google.",
        "standin.boot."
    };
    /** Classes the Mixin runtime declared invalid (they may not be loaded). */
    static final Set<String> INVALID = ConcurrentHashMap.newKeySet();

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-game", parent);
        this.transformer = transformer;
    }

    static boolean parentFirst(String name) {
        for (String p : PARENT_FIRST) {
            if (name.startsWith(p)) return true;
        }
        return false;
    }

    /** The bytes of a class file as found by the loader, or null. */
    static byte[] readClassBytes(ClassLoader loader, String name) {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = define(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        if (INVALID.contains(name)) throw new ClassNotFoundException(name + " (declared invalid by Mixin)");
        byte[] bytes = readClassBytes(getParent(), name);
        if (bytes == null) {
            // Classes the Mixin runtime makes up (e.g. argument bundles of @ModifyArgs).
            bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (bytes == null) throw new ClassNotFoundException(name);
        } else {
            bytes = transformer.transformClassBytes(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
