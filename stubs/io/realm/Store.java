/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The store behind every Realm instance: one table (list of objects, in insertion order) per model
 * class. Stored objects are the instances handed in, so changes made to them in a transaction
 * stay. Writes need a transaction on the calling thread; one write transaction runs at a time.
 * Subscriptions (change listeners, Flowables, adapters) run after each commit that touched their
 * class (an object of it, or one that links to a changed object), posted to the Looper of the
 * thread that registered them.
 */
final class Store {
    private static Store current = new Store();
    private static Object owner;
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final Realm realm = new Realm(this);
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final Map<Object, Object> managed = new IdentityHashMap<>();
    private final ReentrantLock writer = new ReentrantLock();
    private final Set<Class<?>> touched = new HashSet<>();
    /** Objects stored in the running transaction; at its commit also those linking to them. */
    private final Set<Object> stored = Collections.newSetFromMap(new IdentityHashMap<>());
    private Map<Class<?>, List<Object>> backup;
    private volatile long version;
    private final List<Sub> subs = new CopyOnWriteArrayList<>();

    static synchronized Store get() {
        return current;
    }

    /**
     * The store lives as long as the Application object: a new Application (a new Robolectric
     * test) starts with an empty store. In a real process the Application never changes.
     */
    static synchronized void init(Object application) {
        if (application != null && application != owner) {
            if (owner != null) current = new Store();
            owner = application;
        }
    }

    /** Changes with every write, commit and rollback; RealmResults re-run their query on change. */
    long version() {
        return version;
    }

    // ---- transactions

    void begin() {
        if (writer.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writer.lock();
        synchronized (this) {
            backup = copy(tables);
            touched.clear();
            stored.clear();
        }
    }

    void commit() {
        Set<Class<?>> changed;
        synchronized (this) {
            // As in Realm, deleted objects leave the stored objects' RealmLists; here at the commit,
            // since a list handed to the transaction may be a stored object's own list.
            for (Object o : managed.keySet()) {
                for (Field f : fields(o.getClass())) {
                    Object v = read(f, o);
                    if (v instanceof RealmList && ((RealmList<?>) v).removeIf(e -> e instanceof RealmModel && !managed.containsKey(e))) {
                        stored.add(o);
                    }
                }
            }
            // As in Realm, a change to an object is a change to the objects that link to it.
            for (boolean more = true; more; ) {
                more = false;
                for (Object o : managed.keySet()) {
                    if (!stored.contains(o) && links(o)) more = stored.add(o);
                }
            }
            for (Object o : stored) touched.add(o.getClass());
            stored.clear();
            changed = new HashSet<>(touched);
            touched.clear();
            backup = null;
            version++;
        }
        writer.unlock();
        if (changed.isEmpty()) return;
        for (Sub s : subs) {
            if (s.cls == null || changed.contains(s.cls)) {
                Realm.post(s.looper, () -> {
                    if (subs.contains(s)) s.action.run();
                });
            }
        }
    }

    private boolean links(Object o) {
        for (Field f : fields(o.getClass())) {
            Object v = read(f, o);
            if (stored.contains(v) || v instanceof RealmList && ((RealmList<?>) v).stream().anyMatch(stored::contains)) return true;
        }
        return false;
    }

    /** Restores the tables as they were at begin; field changes on stored objects are kept. */
    void rollback() {
        synchronized (this) {
            tables.clear();
            tables.putAll(backup);
            managed.clear();
            for (List<Object> table : tables.values()) {
                for (Object o : table) {
                    managed.put(o, o);
                    setValid(o, true);
                }
            }
            touched.clear();
            stored.clear();
            backup = null;
            version++;
        }
        writer.unlock();
    }

    private void checkWrite() {
        if (!writer.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---- reads

    /** A query inside a write transaction may hand out objects that get changed: count it as a write. */
    synchronized void touch(Class<?> c) {
        if (writer.isHeldByCurrentThread()) touched.add(c);
    }

    synchronized List<Object> rows(Class<?> c) {
        List<Object> table = tables.get(c);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized boolean isManaged(Object o) {
        return managed.containsKey(o);
    }

    // ---- writes

    /**
     * Stores obj, or with a @PrimaryKey equal to a stored object's key (update only) copies obj's
     * fields onto that object. Linked objects and RealmList elements are stored the same way.
     * Returns the stored object.
     */
    synchronized Object store(Object obj, boolean update, Map<Object, Object> done) {
        checkWrite();
        if (obj == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        Object target = done.get(obj);
        if (target != null) return target;
        Class<?> c = obj.getClass();
        target = obj;
        if (!managed.containsKey(obj)) {
            List<Object> table = tables.computeIfAbsent(c, k -> new ArrayList<>());
            Field pk = primaryKey(c);
            Object existing = null;
            if (pk != null) {
                Object key = read(pk, obj);
                for (Object o : table) {
                    if (Objects.equals(read(pk, o), key)) {
                        existing = o;
                        break;
                    }
                }
                if (existing != null && !update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key);
                }
            }
            if (existing != null) {
                target = existing;
            } else {
                table.add(obj);
                managed.put(obj, obj);
                setValid(obj, true);
            }
        }
        done.put(obj, target);
        for (Field f : fields(c)) {
            Object value = read(f, obj);
            // As in Realm, a stored object's RealmList is never null.
            if (value == null && f.getType() == RealmList.class) value = new RealmList<>();
            write(f, target, storeValue(value, read(f, target), update, done));
        }
        touched.add(c);
        stored.add(target);
        version++;
        return target;
    }

    @SuppressWarnings("unchecked")
    private Object storeValue(Object value, Object old, boolean update, Map<Object, Object> done) {
        if (value instanceof RealmModel) return store(value, update, done);
        if (!(value instanceof RealmList)) return value;
        List<Object> items = new ArrayList<>();
        for (Object e : (RealmList<?>) value) items.add(storeValue(e, null, update, done));
        // The stored object keeps its own list instance, so holders of that list see the change.
        RealmList<Object> list = (RealmList<Object>) (old instanceof RealmList ? old : value);
        list.clear();
        list.addAll(items);
        return list;
    }

    synchronized void remove(Object obj) {
        checkWrite();
        if (obj == null || managed.remove(obj) == null) {
            throw new IllegalStateException("Object is not stored in Realm or was already deleted.");
        }
        tables.get(obj.getClass()).removeIf(o -> o == obj);
        setValid(obj, false);
        touched.add(obj.getClass());
        version++;
    }

    synchronized void deleteAll(Class<?> c) {
        checkWrite();
        List<Object> table = tables.remove(c);
        if (table != null) {
            for (Object o : table) {
                managed.remove(o);
                setValid(o, false);
            }
        }
        touched.add(c);
        version++;
    }

    /** Unmanaged deep copy (copyFromRealm): linked objects and RealmLists are copied too. */
    static Object detach(Object value, Map<Object, Object> done) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object e : (RealmList<?>) value) list.add(detach(e, done));
            return list;
        }
        if (!(value instanceof RealmModel)) return value;
        Object copy = done.get(value);
        if (copy != null) return copy;
        copy = newInstance(value.getClass());
        done.put(value, copy);
        for (Field f : fields(value.getClass())) write(f, copy, detach(read(f, value), done));
        return copy;
    }

    // ---- subscriptions

    void listen(Class<?> cls, Object owner, Object key, Runnable action) {
        subs.add(new Sub(cls, owner, key, Realm.myLooper(), action));
    }

    void unlisten(Object owner, Object key) {
        subs.removeIf(s -> s.owner == owner && s.key == key);
    }

    void unlistenAll(Object owner) {
        subs.removeIf(s -> s.owner == owner && s.key instanceof RealmChangeListener);
    }

    /** The subscriptions of one object so far. */
    List<Object> subscriptions(Object owner) {
        List<Object> out = new ArrayList<>();
        for (Sub s : subs) {
            if (s.owner == owner) out.add(s);
        }
        return out;
    }

    /**
     * Runs the subscriptions of one object but the earlier ones, e.g. when a findFirstAsync result
     * "finishes loading": only those added since it was handed out.
     */
    void notifyOwner(Object owner, List<Object> earlier) {
        for (Sub s : subs) {
            if (s.owner == owner && !earlier.contains(s)) Realm.post(s.looper, s.action);
        }
    }

    /** Emits value on subscribe and again after each commit that touched cls. */
    <T> Flowable<T> flowable(Class<?> cls, Object owner, T value) {
        return Flowable.create(emitter -> {
            Object key = new Object();
            listen(cls, owner, key, () -> {
                if (!emitter.isCancelled()) emitter.onNext(value);
            });
            emitter.setCancellable(() -> unlisten(owner, key));
            emitter.onNext(value);
        }, BackpressureStrategy.LATEST);
    }

    private static final class Sub {
        final Class<?> cls; // null: every commit that changed something
        final Object owner;
        final Object key;
        final Object looper;
        final Runnable action;

        Sub(Class<?> cls, Object owner, Object key, Object looper, Runnable action) {
            this.cls = cls;
            this.owner = owner;
            this.key = key;
            this.looper = looper;
            this.action = action;
        }
    }

    // ---- reflection

    /** Stored fields: declared non-static, non-transient fields of the class and its superclasses. */
    static List<Field> fields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            List<Field> out = new ArrayList<>();
            for (Class<?> x = k; x != null && x != RealmObject.class && x != Object.class; x = x.getSuperclass()) {
                for (Field f : x.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    out.add(f);
                }
            }
            return out;
        });
    }

    static Field field(Class<?> c, String name) {
        for (Field f : fields(c)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + c.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> c) {
        for (Field f : fields(c)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(c.getName() + " needs a no-argument constructor", e);
        }
    }

    private static void setValid(Object o, boolean valid) {
        if (o instanceof RealmObject) ((RealmObject) o).realmInvalid = !valid;
    }

    private static Map<Class<?>, List<Object>> copy(Map<Class<?>, List<Object>> source) {
        Map<Class<?>, List<Object>> out = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> e : source.entrySet()) out.put(e.getKey(), new ArrayList<>(e.getValue()));
        return out;
    }

    // ---- value comparison, shared by queries

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    /** Nulls first; numbers by value whatever their boxed type; otherwise Comparable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
