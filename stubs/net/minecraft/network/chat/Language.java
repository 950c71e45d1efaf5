// Stand-in for the game's language table (the game is not available here): reads the
// assets/<namespace>/lang/en_us.json files the class loader finds for the game's namespace and each
// mod's id, once, and formats translations.
// Not a class of the game itself (it lives in the game's language package there); kept here,
// package-private to the chat stand-ins.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.boot.ModJson;

final class Language {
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
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        for (ModJson mod : ModJson.all()) namespaces.add(mod.id);
        for (String ns : namespaces) {
            try {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        readJson(in, map);
                    }
                }
            } catch (IOException ignored) {
            }
        }
        return map;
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
