// Part of the backend stand-in (see BackendServer): its data. Tables are JSON arrays of JSON objects, seeded from
// every *.json file of the catalogue folder (each file an object whose keys name tables), and changed by the routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {
    private final Map<String, JsonArray> tables = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();

    Store(File dataDir) throws IOException {
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IOException("No catalogue folder: " + dataDir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File f : files) {
            for (Map.Entry<String, JsonElement> e : BackendServer.readJson(f).entrySet()) {
                table(e.getKey()).addAll(BackendServer.array(e.getValue()));
            }
        }
    }

    /** A table by name, created empty when new. */
    public JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    /** The rows of a table that match. */
    public List<JsonObject> rows(String name, Predicate<JsonObject> match) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(name)) {
            if (e.isJsonObject() && match.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The rows whose field equals the value (field case and value case ignored); all rows when value is null. */
    public List<JsonObject> where(String name, String field, String value) {
        return rows(name, o -> value == null || value.equalsIgnoreCase(BackendServer.text(o, field)));
    }

    /** The first row whose field equals the value, or null. */
    public JsonObject find(String name, String field, String value) {
        List<JsonObject> r = value == null ? new ArrayList<>() : where(name, field, value);
        return r.isEmpty() ? null : r.get(0);
    }

    public void add(String name, JsonObject row) {
        table(name).add(row);
    }

    public void remove(String name, Predicate<JsonObject> match) {
        JsonArray t = table(name);
        for (int i = t.size() - 1; i >= 0; i--) {
            if (t.get(i).isJsonObject() && match.test(t.get(i).getAsJsonObject())) {
                t.remove(i);
            }
        }
    }

    /** The next id of a sequence, above every number already in the table's idField. */
    public long nextId(String name, String idField) {
        long max = ids.getOrDefault(name, 0L);
        for (JsonElement e : table(name)) {
            String v = e.isJsonObject() ? BackendServer.text(e.getAsJsonObject(), idField) : null;
            try {
                max = Math.max(max, v == null ? 0 : Long.parseLong(v));
            } catch (NumberFormatException ignored) {
                // not a number: not part of the sequence
            }
        }
        ids.put(name, max + 1);
        return max + 1;
    }
}
