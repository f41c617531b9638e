/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for io.realm:android-adapters. With autoUpdate, while attached to a RecyclerView, it
 * calls notifyDataSetChanged after each commit that touched the data's class (any commit for a
 * RealmList). updateOnModification is accepted; every change is a full refresh.
 */
public abstract class RealmRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final OrderedRealmCollection<T> data;
    private final boolean autoUpdate;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this(data, autoUpdate, true);
    }

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate, boolean updateOnModification) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && isDataValid()) {
            Class<?> cls = data instanceof RealmResults ? ((RealmResults<?>) data).type() : null;
            Store.get().unlisten(this, this);
            Store.get().listen(cls, this, this, this::notifyDataSetChanged);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Store.get().unlisten(this, this);
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? data.size() : 0;
    }

    /** Null when the data is null or no longer valid. */
    public T getItem(int index) {
        return isDataValid() ? data.get(index) : null;
    }

    private boolean isDataValid() {
        return data != null && data.isValid();
    }
}
