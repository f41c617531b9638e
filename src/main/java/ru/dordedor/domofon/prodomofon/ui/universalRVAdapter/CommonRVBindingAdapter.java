/*
 * RecyclerView adapter that inflates one data-binding layout per row and binds each list item to
 * it. A caller creates it with a list and then chains calls on it: bindRecyclerView stores the row
 * layout and attaches the adapter, and bindWithVariable, withCustomBinding and
 * setOnItemClickListener are optional. On each bind, the item is first set as the binding variable
 * when one is given and is then passed to the custom listener. A click on the row forwards the
 * view, position and item.
 */
package ru.dordedor.domofon.prodomofon.ui.universalRVAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class CommonRVBindingAdapter<Type> extends RecyclerView.Adapter<BaseViewHolder> {

    //Common
    private List<Type> listData;
    /**
     * holderLayout serves as both the row layout resource and the view type. A variableId of 0
     * means no variable binding, because onBindViewHolder skips it.
     */
    private int holderLayout, variableId;

    private OnItemClickListener<Type> onItemClickListener;
    /**
     * Stored as a raw type so a listener for any binding subtype fits, and onBindItem is then
     * called unchecked with the holder's binding.
     */
    private BindingListener bindingListener;

    public static <Type> CommonRVBindingAdapter<Type> createInstance(List<Type> listData) {
        return new CommonRVBindingAdapter<>(listData);
    }


    public CommonRVBindingAdapter(List<Type> listData) {
        if (listData != null) {
            // A RealmList is copied into an ArrayList so the adapter holds its own snapshot, and
            // other lists are used by reference. A null list becomes an empty one, so getItemCount
            // returns 0.
            if (listData instanceof RealmList) {
                this.listData = new ArrayList<>(listData);
            } else {
                this.listData = listData;
            }
        } else {
            this.listData = new ArrayList<>();
        }
    }

    public interface OnItemClickListener<T>{
        void onItemClick(View v, int pos, T object);
    }

    public CommonRVBindingAdapter<Type> bindRecyclerView(RecyclerView recyclerView, int holderLayout ){
        // The layout is stored before the adapter is attached, because creating a row inflates it.
        this.holderLayout = holderLayout;
        recyclerView.setAdapter(this);
        return this;
    }

    public CommonRVBindingAdapter<Type> bindWithVariable(int variableId){
        this.variableId = variableId;
        return this;
    }

    public <LayoutBinding extends ViewDataBinding> CommonRVBindingAdapter<Type> withCustomBinding(BindingListener<Type, LayoutBinding> bindingListener){
        this.bindingListener = bindingListener;
        return this;
    }

    public CommonRVBindingAdapter<Type> setOnItemClickListener(OnItemClickListener<Type> onItemClickListener){
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same view type, the layout id, so one kind of holder is recycled
        // for all rows.
        return this.holderLayout;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    private Type getItem(int position){
        return listData.get(position);
    }

    public List<Type> getListData(){
        return listData;
    }

    public void updateData(List<Type> updateData){
        // Unlike the constructor, this takes the list by reference even when it is a RealmList,
        // and every row is redrawn.
        this.listData = updateData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(holderLayout, parent, false);
        // viewType is ignored: holderLayout is inflated, and DataBindingUtil.bind attaches the
        // binding generated for that layout.
        return new BindingHolder(DataBindingUtil.bind(view));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Type item = getItem(position);
        // The listener is replaced on each bind and captures that bind's position and item. For
        // example, a row bound at position 3 reports 3 until it is bound again.
        holder.getBinding().getRoot().setOnClickListener(v -> {
            if(onItemClickListener != null) onItemClickListener.onItemClick(v, position, item);
        });
        if(variableId != 0) holder.bindView(variableId, item);
        // The custom listener runs after the variable binding, so it sees the row with the item
        // already set.
        if(bindingListener != null) bindingListener.onBindItem(holder.getBinding(), position, item);
    }
}
