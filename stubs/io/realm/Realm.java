/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handle on the process's in-memory store. Every getInstance returns the same handle; close is
 * not needed. Async transactions run later on the calling thread's Looper (synchronously when the
 * thread has none), so they finish after the call returns and in call order.
 */
public class Realm {
    final Store store;

    Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Store.init(context.getApplicationContext());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        return Store.get().realm;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        store.touch(clazz);
        return new RealmQuery<>(store, clazz);
    }

    /** Runs the transaction now; on an exception the table contents are rolled back and it is rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        store.begin();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.rollback();
            throw e;
        }
        store.commit();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /** Without onError, a failure is rethrown (wrapped) on the Looper thread. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        post(myLooper(), () -> {
            try {
                executeTransaction(transaction);
            } catch (Throwable e) {
                if (onError == null) throw new RuntimeException("Async transaction failed", e);
                onError.onError(e);
                return;
            }
            if (onSuccess != null) onSuccess.onSuccess();
        });
    }

    /** Stores the object itself (and what it links to); a @PrimaryKey already stored is an error. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        return (E) store.store(object, false, new IdentityHashMap<>());
    }

    /**
     * Stores the object itself, or when a stored object has the same @PrimaryKey value copies the
     * fields onto that one and returns it. Without a primary key this is an insert.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return (E) store.store(object, true, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        if (objects == null) return out;
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E e : objects) out.add((E) store.store(e, true, done));
        return out;
    }

    public void insertOrUpdate(RealmModel object) {
        store.store(object, true, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        copyToRealmOrUpdate(new ArrayList<RealmModel>(objects));
    }

    /** Deletes every stored object of the class; linked objects of other classes stay. */
    public void delete(Class<? extends RealmModel> clazz) {
        store.deleteAll(clazz);
    }

    /** Detached deep copies, which later commits do not change. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> out = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E e : realmObjects) {
            if (!store.isManaged(e)) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            out.add((E) Store.detach(e, done));
        }
        return out;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /** The current thread's android.os.Looper, or null (no Looper, or no Android framework at all). */
    static Object myLooper() {
        try {
            return android.os.Looper.myLooper();
        } catch (Throwable e) {
            return null;
        }
    }

    static void post(Object looper, Runnable r) {
        if (looper == null) {
            r.run();
        } else {
            new android.os.Handler((android.os.Looper) looper).post(r);
        }
    }
}
