/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm.internal;

/** Implemented by RealmObject, so that ManageableObject::isValid works as a predicate on models. */
public interface ManageableObject {
    /** False once the object was deleted from the store, or for an empty findFirstAsync result. */
    boolean isValid();
}
