/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

/** Called on the registering thread's Looper (directly when it has none) after a commit. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
