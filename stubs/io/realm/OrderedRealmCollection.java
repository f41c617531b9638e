/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

import java.util.List;

/** Common type of RealmResults and RealmList, as taken by RealmRecyclerViewAdapter. */
public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();
}
