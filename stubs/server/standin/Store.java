package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in's in-memory data: named tables of Gson JsonObjects (rows carry an int "id"),
 * seeded from seed.json (each top-level array is a table), plus a small key/value map.
 *
 * <p>Every method locks the store, and the server runs each handler under that same lock, so a
 * handler may change rows and the live lists of {@link #table} freely. Outside a handler (e.g. in
 * a test) prefer {@link #where}/{@link #find}, or synchronize on the store.
 */
public final class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, String> kv = new HashMap<>();

    /** A store holding a copy of the seed's tables. */
    public Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray())
                if (row.isJsonObject()) rows.add(row.getAsJsonObject().deepCopy());
        }
    }

    /** A store seeded from the classpath resource /seed.json, else from ./stubs/server/seed.json. */
    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new Store(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            Path p = Path.of("stubs/server/seed.json");
            if (Files.isRegularFile(p)) return new Store(JsonParser.parseString(Files.readString(p)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.err.println("standin: no seed.json found, starting with empty tables");
        return new Store(new JsonObject());
    }

    /** Adds the tables of another seed file (a classpath resource, e.g. an area's "seed-circle.json"). */
    public synchronized void load(String resource) {
        try (InputStream in = Store.class.getResourceAsStream("/" + resource)) {
            Path p = Path.of("stubs/server", resource);
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : Files.readString(p);
            Store more = new Store(JsonParser.parseString(text).getAsJsonObject());
            more.tables.forEach((name, rows) -> table(name).addAll(rows));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The live rows of a table (created empty if absent). */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The row with that id, or null. */
    public synchronized JsonObject find(String table, int id) {
        return first(table, row -> id(row) == id);
    }

    /** The first matching row, or null. */
    public synchronized JsonObject first(String table, Predicate<JsonObject> test) {
        for (JsonObject row : table(table)) if (test.test(row)) return row;
        return null;
    }

    /** The matching rows (a new list; the rows themselves are live). */
    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) if (test.test(row)) out.add(row);
        return out;
    }

    /** Adds the row, giving it the next free int id if it has none; returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        List<JsonObject> rows = table(table);
        if (id(row) == 0) {
            int max = 0;
            for (JsonObject r : rows) max = Math.max(max, id(r));
            row.addProperty("id", max + 1);
        }
        rows.add(row);
        return row;
    }

    public synchronized boolean delete(String table, int id) {
        return table(table).removeIf(row -> id(row) == id);
    }

    /** One page (1-based) of a list, as a new list; past the end gives an empty list; pageSize <= 0 = all. */
    public static <T> List<T> page(List<T> list, int currentPage, int pageSize) {
        if (pageSize <= 0) return new ArrayList<>(list);
        long from = (long) (Math.max(currentPage, 1) - 1) * pageSize;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + pageSize)));
    }

    /** A row's int id (0 if missing or not a number). */
    public static int id(JsonObject row) {
        JsonElement id = row.get("id");
        try {
            return id == null || id.isJsonNull() ? 0 : id.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A row's field as a string (null if missing or JSON null). */
    public static String str(JsonObject row, String key) {
        JsonElement v = row.get(key);
        return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    public synchronized String get(String key) {
        return kv.get(key);
    }

    /** Sets a key/value entry; a null value removes it. */
    public synchronized void put(String key, String value) {
        if (value == null) kv.remove(key);
        else kv.put(key, value);
    }

    /** The latest SMS code "sent" to that phone and not yet used, or null (there is no real SMS). */
    public String lastSmsCode(String phone) {
        return get("sms:" + phone);
    }

    /** Records the code sent to a phone; null consumes it. */
    public void putSmsCode(String phone, String code) {
        put("sms:" + phone, code);
    }
}
