package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

/**
 * The server's state: the data documents (one per data/NAME.json, kept as JSON trees) and the
 * recorded lists (what the server received and kept, such as the request log). A stored document
 * is never changed in place: writers replace it with a changed copy, so readers may hold one
 * without locking.
 */
public final class Store {
    /** Record lists keep at most this many entries, dropping the oldest. */
    private static final int RECORD_LIMIT = 1000;

    private final Path dir;
    private final Map<String, Object> docs = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> records = new ConcurrentHashMap<>();

    public Store(Path dir) {
        this.dir = dir;
        reset();
    }

    /** Reloads every document from the data folder and forgets all records. */
    public synchronized void reset() {
        Map<String, Object> loaded = new TreeMap<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                String name = f.getFileName().toString();
                if (name.endsWith(".json")) {
                    String text = Files.readString(f, StandardCharsets.UTF_8);
                    try {
                        loaded.put(name.substring(0, name.length() - 5), Json.parse(text));
                    } catch (IllegalArgumentException e) {
                        throw new IllegalStateException(f + ": " + e.getMessage(), e);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        docs.clear();
        docs.putAll(loaded);
        records.clear();
    }

    /** The document, or null. Callers must not change it. */
    public Object doc(String name) {
        return docs.get(name);
    }

    /** An object document, or an empty map when absent or not an object. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> obj(String name) {
        Object v = docs.get(name);
        return v instanceof Map ? (Map<String, Object>) v : Map.of();
    }

    public synchronized void put(String name, Object value) {
        docs.put(name, value);
    }

    /** Replaces a document with what the function makes of a deep copy of it (null if absent). */
    public synchronized Object update(String name, UnaryOperator<Object> change) {
        Object next = change.apply(Json.copy(docs.get(name)));
        if (next == null) {
            docs.remove(name);
        } else {
            docs.put(name, next);
        }
        return next;
    }

    public void record(String name, Object entry) {
        List<Object> list = records.computeIfAbsent(name, k -> new ArrayList<>());
        synchronized (list) {
            list.add(entry);
            if (list.size() > RECORD_LIMIT) {
                list.remove(0);
            }
        }
    }

    /** A copy of a record list, or null when nothing was recorded under the name (but for the request log). */
    public List<Object> records(String name) {
        List<Object> list = records.get(name);
        if (list == null) {
            return "requests".equals(name) ? new ArrayList<>() : null; // the request log is empty, never missing
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    public void clearRecords(String name) {
        if (name == null) {
            records.clear();
        } else {
            records.remove(name);
        }
    }

    public List<String> docNames() {
        return new ArrayList<>(new TreeMap<>(docs).keySet());
    }

    public List<String> recordNames() {
        return new ArrayList<>(new TreeMap<>(records).keySet());
    }
}
