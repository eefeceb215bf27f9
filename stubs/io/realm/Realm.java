// Stand-in for the object store: a small store that keeps copies (never live references) of model
// objects, one JSON file per model class (Gson) in a folder named by the RealmConfiguration under
// the app's files dir, so data outlives the Realm instance and the process. Writes happen inside a
// transaction (one writer at a time) and reach the files on commit; executeTransactionAsync runs
// the transaction on a background thread and posts its callbacks on the calling thread's looper
// (the main looper when the caller has none).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    static final Gson GSON = new Gson();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final Object FILES = new Object();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static Context appContext;

    private final RealmConfiguration config;
    /** Working copies of the classes written in the open transaction; null outside one. */
    private Map<Class<?>, List<JsonElement>> pending;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmConfiguration config) {
        this.config = config;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Realm getInstance(RealmConfiguration config) {
        // Makes a new instance on every call, unlike the library, which hands out a cached,
        // reference-counted instance for each thread.
        return new Realm(config);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        WRITE_LOCK.lock();
        pending = new HashMap<>();
    }

    public void commitTransaction() {
        try {
            synchronized (FILES) {
                for (Map.Entry<Class<?>, List<JsonElement>> entry : pending.entrySet()) {
                    save(entry.getKey(), entry.getValue());
                }
            }
        } finally {
            pending = null;
            WRITE_LOCK.unlock();
        }
    }

    /**
     * Package-private here, while the library's cancelTransaction is public.
     */
    void cancelTransaction() {
        pending = null;
        WRITE_LOCK.unlock();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        // The library refuses success or error callbacks from a thread without a Looper; here they
        // go to the main looper instead.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler callbacks = new Handler(looper);
        ASYNC.execute(() -> {
            Realm realm = new Realm(config);
            realm.beginTransaction();
            try {
                transaction.execute(realm);
                realm.commitTransaction();
                if (onSuccess != null) callbacks.post(onSuccess::onSuccess);
            } catch (Throwable e) {
                if (realm.pending != null) realm.cancelTransaction();
                if (onError != null) callbacks.post(() -> onError.onError(e));
                else Log.w("Realm", "async transaction failed", e);
            }
        });
    }

    /** Stores a copy; a stored object with the same primary key makes it fail. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return insert(object, false);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(insert(object, false));
        return copies;
    }

    /** Stores a copy, replacing the stored object with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // A class without a primary key is simply appended here, whereas the library's
        // copyToRealmOrUpdate throws IllegalArgumentException for such a class.
        return insert(object, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E insert(E object, boolean update) {
        Class<E> clazz = (Class<E>) object.getClass();
        List<JsonElement> rows = working(clazz);
        JsonElement row = GSON.toJsonTree(object);
        Field key = primaryKey(clazz);
        if (key != null) {
            Object value = read(key, object);
            for (int i = 0; i < rows.size(); i++) {
                if (sameValue(read(key, GSON.fromJson(rows.get(i), clazz)), value)) {
                    if (!update) {
                        throw new IllegalArgumentException(clazz.getSimpleName() + " with primary key " + value + " already exists");
                    }
                    rows.set(i, row);
                    return GSON.fromJson(row, clazz);
                }
            }
        }
        rows.add(row);
        // Returns a detached copy, not a managed object bound to the store as in the library, so
        // later changes to it are not saved.
        return GSON.fromJson(row, clazz);
    }

    void removeRows(Class<?> clazz, List<JsonElement> rows) {
        List<JsonElement> stored = working(clazz);
        for (JsonElement row : rows) stored.remove(row);
    }

    /** The stored rows of a class as this instance sees them (its open transaction included). */
    List<JsonElement> rows(Class<?> clazz) {
        if (pending != null && pending.containsKey(clazz)) return new ArrayList<>(pending.get(clazz));
        synchronized (FILES) {
            return load(clazz);
        }
    }

    private List<JsonElement> working(Class<?> clazz) {
        if (pending == null) throw new IllegalStateException("Changes to the store need a transaction");
        List<JsonElement> rows = pending.get(clazz);
        if (rows == null) {
            synchronized (FILES) {
                rows = load(clazz);
            }
            pending.put(clazz, rows);
        }
        return rows;
    }

    private File file(Class<?> clazz) {
        if (appContext == null) throw new IllegalStateException("Call Realm.init(Context) first");
        File dir = new File(appContext.getFilesDir(), config.name);
        dir.mkdirs();
        return new File(dir, clazz.getName() + ".json");
    }

    private List<JsonElement> load(Class<?> clazz) {
        List<JsonElement> rows = new ArrayList<>();
        File file = file(clazz);
        if (!file.exists()) return rows;
        JsonObject stored;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            stored = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        // The field check happens when a class is first read, not when the store is opened as in
        // the library, and only that class's file is dropped rather than the whole store.
        if (!schema(clazz).equals(stored.get("schema").getAsString())) {
            if (!config.deleteIfMigrationNeeded) {
                throw new IllegalStateException("The fields of " + clazz.getName() + " changed; the store needs a migration");
            }
            file.delete();
            return rows;
        }
        for (JsonElement row : stored.getAsJsonArray("rows")) rows.add(row);
        return rows;
    }

    private void save(Class<?> clazz, List<JsonElement> rows) {
        File file = file(clazz);
        File temp = new File(file.getPath() + ".tmp");
        JsonObject stored = new JsonObject();
        stored.addProperty("schema", schema(clazz));
        JsonArray array = new JsonArray();
        for (JsonElement row : rows) array.add(row);
        stored.add("rows", array);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            GSON.toJson(stored, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        if (!temp.renameTo(file)) throw new IllegalStateException("Cannot write " + file);
    }

    /** The stored fields of a model class, by name and type; a change means a migration. */
    private static String schema(Class<?> clazz) {
        StringBuilder schema = new StringBuilder();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                schema.append(f.getName()).append(':').append(f.getType().getName()).append(';');
            }
        }
        return schema.toString();
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no field " + name);
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) return ((Number) a).longValue() == ((Number) b).longValue();
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }

    private static boolean integral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
