/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

import io.reactivex.Flowable;
import io.realm.internal.ManageableObject;

/**
 * Base class of the models. Its only state is transient, so Gson, Java serialization and
 * reflection-based toString do not see it.
 */
public abstract class RealmObject implements RealmModel, ManageableObject {
    /** Set when the object is deleted from the store, or for an empty findFirstAsync result. */
    transient boolean realmInvalid;
    /** Set on a findFirstAsync result until its load notice. */
    transient boolean realmLoading;

    /** True for unmanaged and stored objects, false once deleted. */
    @Override
    public final boolean isValid() {
        return !realmInvalid;
    }

    /** False for a findFirstAsync result until its load notice; otherwise true. */
    public final boolean isLoaded() {
        return !realmLoading;
    }

    /** Needs a write transaction; the object becomes invalid. */
    public final void deleteFromRealm() {
        Store.get().remove(this);
    }

    /** Called with this object after each commit that touched its class. */
    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        Store.get().listen(getClass(), this, listener, () -> listener.onChange((E) this));
    }

    /** Removes the change listeners added to this object; its Flowables keep running. */
    public final void removeAllChangeListeners() {
        Store.get().unlistenAll(this);
    }

    /** Emits this object on subscribe and after each commit that touched its class. */
    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> Flowable<E> asFlowable() {
        return Store.get().flowable(getClass(), this, (E) this);
    }
}
