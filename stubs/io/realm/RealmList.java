/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

import java.util.ArrayList;

/**
 * A plain ArrayList. When its owner is stored, its RealmModel elements are stored too and replaced
 * in the list by the stored objects.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    private static final long serialVersionUID = 1L;

    public RealmList() {
    }

    /** The first element; throws IndexOutOfBoundsException when the list is empty. */
    public E first() {
        return get(0);
    }

    /** Always true: the list is not invalidated when its owner is deleted. */
    @Override
    public boolean isValid() {
        return true;
    }
}
