// Stand-in for the Realm database (io.realm), which is served but needs Android natives and a Gradle byte-code step
// that the JVM host lacks. A small working replacement with the members the app calls: rows are stored as copies of
// the model objects, queried by field name, and written to the configured file as JSON at each commit; migrations
// run on that file through DynamicRealm.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Realm {
    private static final Gson GSON = new Gson();
    private static Context context;
    private static final Map<String, Realm> instances = new HashMap<>();

    private final RealmConfiguration config;
    /** Rows of the model classes, by class name. */
    private final Map<String, List<RealmObject>> tables = new LinkedHashMap<>();
    /** Rows of tables whose class is not in this program (made by a migration), kept as they were read. */
    private final Map<String, JsonArray> otherTables = new LinkedHashMap<>();

    public static void init(Context ctx) {
        context = ctx;
    }

    static File directory() {
        if (context == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return context.getFilesDir();
    }

    /**
     * Unlike Realm, which keeps a reference-counted instance for each thread, needs close, and
     * throws IllegalStateException when an instance is used from another thread, this stub gives
     * every caller on every thread the same instance for a path and has no close.
     */
    public static synchronized Realm getInstance(RealmConfiguration config) {
        Realm realm = instances.get(config.getPath());
        if (realm == null) {
            realm = new Realm(config);
            instances.put(config.getPath(), realm);
        }
        return realm;
    }

    /** Runs the configuration's migration on an existing file whose schema version is older. */
    public static synchronized void migrateRealm(RealmConfiguration config) throws FileNotFoundException {
        if (!config.file.exists()) {
            throw new FileNotFoundException(config.getPath());
        }
        JsonObject root = read(config.file);
        long oldVersion = root.get("schemaVersion").getAsLong();
        if (oldVersion < config.schemaVersion && config.migration != null) {
            config.migration.migrate(new DynamicRealm(root.getAsJsonObject("tables")), oldVersion, config.schemaVersion);
            root.addProperty("schemaVersion", config.schemaVersion);
            write(config.file, root);
        }
    }

    private Realm(RealmConfiguration config) {
        this.config = config;
        if (!config.file.exists()) {
            return;
        }
        JsonObject root = read(config.file);
        if (root.get("schemaVersion").getAsLong() != config.schemaVersion) {
            if (!config.deleteRealmIfMigrationNeeded) {
                // Realm throws RealmMigrationNeededException here, and it does so also when the
                // model classes differ from the file's schema at the same version; this stub
                // compares only the version numbers and throws IllegalStateException.
                throw new IllegalStateException("Migration is required: " + config.getPath());
            }
            config.file.delete();
            return;
        }
        for (Entry<String, JsonElement> table : root.getAsJsonObject("tables").entrySet()) {
            Class<?> clazz;
            try {
                clazz = Class.forName(table.getKey(), false, Realm.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                otherTables.put(table.getKey(), table.getValue().getAsJsonArray());
                continue;
            }
            List<RealmObject> rows = new ArrayList<>();
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                RealmObject object = (RealmObject) GSON.fromJson(row, clazz);
                object.realm = this;
                rows.add(object);
            }
            tables.put(table.getKey(), rows);
        }
    }

    public String getPath() {
        return config.getPath();
    }

    /**
     * The body is empty. Realm takes the write lock here and makes writes outside a transaction
     * throw IllegalStateException. This stub allows inserts and deletes at any time and keeps them
     * in memory until commitTransaction writes the file.
     */
    public void beginTransaction() {
    }

    /** Writes every table to the file. */
    public void commitTransaction() {
        JsonObject tablesJson = new JsonObject();
        for (Entry<String, List<RealmObject>> table : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject row : table.getValue()) {
                rows.add(GSON.toJsonTree(row));
            }
            tablesJson.add(table.getKey(), rows);
        }
        for (Entry<String, JsonArray> table : otherTables.entrySet()) {
            tablesJson.add(table.getKey(), table.getValue());
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", config.schemaVersion);
        root.add("tables", tablesJson);
        write(config.file, root);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void insertOrUpdate(RealmObject object) {
        store(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(store(object));
        }
        return stored;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        for (RealmObject row : table(clazz)) {
            row.realm = null;
        }
        table(clazz).clear();
    }

    /** Stores a copy of the object, in place of the row with the same primary key if there is one. */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object) {
        List<RealmObject> rows = table(object.getClass());
        E copy = (E) copy(object);
        copy.realm = this;
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object value = get(object, key.getName());
            for (int i = 0; i < rows.size(); i++) {
                Object rowValue = get(rows.get(i), key.getName());
                if (value == null ? rowValue == null : value.equals(rowValue)) {
                    rows.get(i).realm = null;
                    rows.set(i, copy);
                    return copy;
                }
            }
        }
        rows.add(copy);
        return copy;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        return (List<E>) table(clazz);
    }

    void remove(RealmObject object) {
        List<RealmObject> rows = table(object.getClass());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                rows.remove(i);
                object.realm = null;
                return;
            }
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> rows = tables.get(clazz.getName());
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz.getName(), rows);
        }
        return rows;
    }

    // Field access by name, for queries and copies.

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object get(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static Object copy(Object object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object copy = constructor.newInstance();
            for (Class<?> c = object.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(copy, f.get(object));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass().getName(), e);
        }
    }

    private static JsonObject read(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new RealmError("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    private static void write(File file, JsonObject root) {
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RealmError("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }
}
