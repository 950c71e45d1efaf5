// Stand-in host (not part of the game): the fabric.mod.json files found on the class path, read
// once. Used by the launcher (mixin configs) and by the FabricLoader stand-in (metadata, entrypoints).
package standin.boot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModJson {
    private static List<ModJson> all;

    public final String id;
    public final String version;
    /** Entrypoint key -> class names, in file order. */
    public final Map<String, List<String>> entrypoints = new LinkedHashMap<>();
    public final List<String> mixinConfigs = new ArrayList<>();

    private ModJson(JsonObject o) {
        id = o.get("id").getAsString();
        version = o.get("version").getAsString();
        if (o.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("entrypoints").entrySet()) {
                List<String> names = new ArrayList<>();
                for (JsonElement v : e.getValue().getAsJsonArray()) names.add(v.getAsString());
                entrypoints.put(e.getKey(), names);
            }
        }
        if (o.has("mixins")) {
            for (JsonElement v : o.getAsJsonArray("mixins")) mixinConfigs.add(v.getAsString());
        }
    }

    /** Every fabric.mod.json on the class path (read on the first call). */
    public static synchronized List<ModJson> all() {
        if (all != null) return all;
        List<ModJson> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = ModJson.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new ModJson(new JsonParser().parse(r).getAsJsonObject()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        all = Collections.unmodifiableList(mods);
        return all;
    }
}
