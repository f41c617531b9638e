/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

/** Marker for storable classes; RealmObject implements it. */
public interface RealmModel {
}
