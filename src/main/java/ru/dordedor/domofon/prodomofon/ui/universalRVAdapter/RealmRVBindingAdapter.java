/*
 * RecyclerView adapter over a live Realm collection that inflates one data-binding layout per row
 * and binds each RealmObject to it. RealmRecyclerViewAdapter supplies the item count and getItem,
 * and with autoUpdate it listens to the collection and refreshes rows when it changes. Setup is
 * chained: bindRecyclerView stores the layout and attaches the adapter, and the variable id,
 * custom binding and click listener are optional. A static helper hides a view when its text is
 * null or empty.
 */
package ru.dordedor.domofon.prodomofon.ui.universalRVAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmObject;
import io.realm.RealmRecyclerViewAdapter;

public class RealmRVBindingAdapter <T extends RealmObject> extends RealmRecyclerViewAdapter<T , BaseViewHolder> {
    private int holderLayout, variableId;

    private OnItemClickListener<T> onItemClickListener;
    private BindingListener bindingListener;

    public static <T extends RealmObject> RealmRVBindingAdapter<T> createInstance (
            OrderedRealmCollection<T> realmResults , boolean isAutoupdate) {
        return new RealmRVBindingAdapter<>(realmResults , isAutoupdate);
    }


    public RealmRVBindingAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        // The same flag is passed as both autoUpdate and updateOnModification, so a live adapter
        // also redraws rows whose objects are modified.
        super(data, autoUpdate, autoUpdate);
    }

    public interface OnItemClickListener<T>{
        void onItemClick(View v, int pos, T object);
    }

    public RealmRVBindingAdapter<T> bindRecyclerView(RecyclerView recyclerView, int holderLayout ){
        this.holderLayout = holderLayout;
        recyclerView.setAdapter(this);
        return this;
    }

    public RealmRVBindingAdapter<T> bindWithVariable(int variableId){
        this.variableId = variableId;
        return this;
    }

    public <LayoutBinding extends ViewDataBinding> RealmRVBindingAdapter<T> withCustomBinding(BindingListener<T, LayoutBinding> bindingListener){
        this.bindingListener = bindingListener;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        return this.holderLayout;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(holderLayout, parent, false);
        return new BindingHolder(DataBindingUtil.bind(view));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // getItem may return null here, which the click handler checks before using the item.
        T item = getItem(position);
        holder.getBinding().getRoot().setOnClickListener(v -> {
            // The position is read at click time instead of being captured, so the current index
            // is reported even after inserts above the row. NO_POSITION, or an object that fails
            // isValid after being deleted, makes the click do nothing.
            int pos = holder.getAdapterPosition();
            if(onItemClickListener != null && item != null && item.isValid() && pos != RecyclerView.NO_POSITION) onItemClickListener.onItemClick(v, pos, item);
        });
        if(variableId != 0) holder.bindView(variableId, item);
        // Unlike the click handler, the custom listener gets the position from bind time.
        if(bindingListener != null) bindingListener.onBindItem(holder.getBinding(), position, item);
    }

    public RealmRVBindingAdapter<T> setOnItemClickListener(OnItemClickListener<T> onItemClickListener){
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * The view is shown only for non-empty text: null and empty strings give GONE, while a single
     * space stays VISIBLE.
     */
    public static void hideIfNull(View view, String data) {
        view.setVisibility(data != null && !data.isEmpty() ? View.VISIBLE : View.GONE);
    }

}
