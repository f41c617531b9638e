/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Conditions on declared field names (Java fields, Kotlin backing fields), joined by AND. Numbers
 * compare by value whatever their boxed type; strings are case-sensitive.
 */
public class RealmQuery<E> {
    final Store store;
    final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Object value) {
        fields.add(Store.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> and() {
        return this;
    }

    /** Nulls first in ascending order; equal values keep insertion order. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = Store.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        RealmQuery<E> copy = new RealmQuery<>(store, clazz);
        copy.fields.addAll(fields);
        copy.values.addAll(values);
        copy.sortField = sortField;
        copy.sortOrder = sortOrder;
        return new RealmResults<>(copy);
    }

    /** Same as findAll: the results are loaded at once. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first match, or when there is none a new invalid instance (isValid false). On a Looper
     * thread it is not loaded (isLoaded false) until the Looper runs next; then its change
     * listeners and Flowables are called once, as when loading ends. As in Realm, where each call
     * gives its own result, those added to an earlier result of the same object are not called.
     */
    public E findFirstAsync() {
        E first = findFirst();
        if (first == null) {
            first = Store.newInstance(clazz);
            if (first instanceof RealmObject) ((RealmObject) first).realmInvalid = true;
        }
        E result = first;
        Object looper = Realm.myLooper();
        if (looper != null && result instanceof RealmObject) {
            ((RealmObject) result).realmLoading = true;
            List<Object> earlier = store.subscriptions(result);
            Realm.post(looper, () -> {
                ((RealmObject) result).realmLoading = false;
                store.notifyOwner(result, earlier);
            });
        }
        return result;
    }

    public long count() {
        return evaluate().size();
    }

    /** Largest non-null value as Long (Double for float/double fields), or null if there is none. */
    public Number max(String fieldName) {
        Field f = Store.field(clazz, fieldName);
        Object best = null;
        for (E e : evaluate()) {
            Object v = Store.read(f, e);
            if (v != null && (best == null || Store.compare(v, best) > 0)) best = v;
        }
        if (!(best instanceof Number)) return null;
        Number n = (Number) best;
        return n instanceof Double || n instanceof Float ? (Number) n.doubleValue() : (Number) n.longValue();
    }

    List<E> evaluate() {
        List<E> out = new ArrayList<>();
        for (Object o : store.rows(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                match = Store.same(Store.read(fields.get(i), o), values.get(i));
            }
            if (match) out.add(clazz.cast(o));
        }
        if (sortField != null) {
            Comparator<E> byField = (a, b) -> Store.compare(Store.read(sortField, a), Store.read(sortField, b));
            out.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return Collections.unmodifiableList(out);
    }
}
