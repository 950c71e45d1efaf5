// Stand-in for the game's language table (the game is not available here): reads every
// assets/<namespace>/lang/en_us.json found on the class path once and formats translations.
// Not a class of the game itself (it lives in the game's language package there); kept here,
// package-private to the chat stand-ins.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> table;

    private Language() {
    }

    /** The translation of a key, or null when no language file has it. */
    static synchronized String get(String key) {
        if (table == null) table = load();
        return table.get(key);
    }

    /** The translated text with %s / %n$s replaced by the arguments; the key when it has no entry. */
    static String format(String key, Object[] args) {
        String pattern = get(key);
        if (pattern == null) return key;
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                sb.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                sb.append('%');
                i++;
            } else if (d == 's') {
                sb.append(arg(args, next++));
                i++;
            } else if (Character.isDigit(d)) {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (pattern.startsWith("$s", j)) {
                    sb.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String arg(Object[] args, int i) {
        if (i < 0 || i >= args.length) return "";
        Object a = args[i];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        try {
            // Folders and jars of the class path the loaders can name...
            ClassLoader cl = Language.class.getClassLoader();
            if (cl == null) cl = ClassLoader.getSystemClassLoader();
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) readRoot(roots.nextElement(), map);
        } catch (IOException ignored) {
        }
        // ...and every entry of java.class.path (jars may have no folder entries).
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (e.isEmpty()) continue;
            Path p = Paths.get(e);
            if (Files.isDirectory(p)) readDir(p.resolve("assets"), map);
            else if (Files.isRegularFile(p)) readJar(p.toFile(), map);
        }
        return map;
    }

    private static void readRoot(URL url, Map<String, String> map) {
        try {
            if (url.getProtocol().equals("file")) {
                readDir(Paths.get(url.toURI()), map);
            } else if (url.getProtocol().equals("jar")) {
                URLConnection con = url.openConnection();
                if (con instanceof JarURLConnection j) readJar(new File(j.getJarFileURL().toURI()), map);
            }
        } catch (Exception ignored) {
        }
    }

    private static void readDir(Path assets, Map<String, String> map) {
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> ns = Files.list(assets)) {
            for (Path n : (Iterable<Path>) ns::iterator) {
                Path f = n.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(f)) {
                    try (InputStream in = Files.newInputStream(f)) {
                        readJson(in, map);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void readJar(File file, Map<String, String> map) {
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> en = jar.entries();
            while (en.hasMoreElements()) {
                JarEntry e = en.nextElement();
                if (LANG_FILE.matcher(e.getName()).matches()) {
                    try (InputStream in = jar.getInputStream(e)) {
                        readJson(in, map);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void readJson(InputStream in, Map<String, String> map) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = new JsonParser().parse(r);
            if (!root.isJsonObject()) return;
            JsonObject o = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonPrimitive()) map.putIfAbsent(e.getKey(), e.getValue().getAsString());
            }
        } catch (RuntimeException bad) {
            // an unreadable language file adds nothing
        }
    }
}
