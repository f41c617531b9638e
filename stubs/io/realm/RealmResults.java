/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

import io.reactivex.Flowable;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Live, read-only query result: the query runs again when the store changed since the last
 * access. Iterators walk the rows as they were when the iteration started.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long version;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private synchronized List<E> rows() {
        long now = query.store.version();
        if (rows == null || now != version) {
            rows = query.evaluate();
            version = now;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** Needs a write transaction. Returns false when there was nothing to delete. */
    public boolean deleteAllFromRealm() {
        List<E> current = rows();
        for (E e : current) query.store.remove(e);
        return !current.isEmpty();
    }

    /** Called with these results after each commit that touched the queried class. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        query.store.listen(query.clazz, this, listener, () -> listener.onChange(this));
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.store.unlisten(this, listener);
    }

    /** Emits these (live) results on subscribe and after each commit that touched the class. */
    public Flowable<RealmResults<E>> asFlowable() {
        return query.store.flowable(query.clazz, this, this);
    }

    Class<E> type() {
        return query.clazz;
    }
}
