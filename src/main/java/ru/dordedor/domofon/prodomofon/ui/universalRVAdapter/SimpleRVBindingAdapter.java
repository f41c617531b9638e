/*
 * List adapter that inflates one data-binding layout for every row and fills it from a plain list.
 * Setup chains bindRecyclerView, which stores the layout and attaches the adapter, with
 * bindWithVariable and withCustomBinding. setData swaps in a new list and redraws every row. For
 * each row, the item is set as the binding variable when a variable id is given and is then passed
 * to the custom listener with its position.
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

public class SimpleRVBindingAdapter <T> extends RecyclerView.Adapter<BaseViewHolder> {

    //Common
    private List<T> listData;
    //For bindings
    private int holderLayout, variableId;
    private BindingListener bindingListener;
    private Class viewModelClass;

    public static <T> SimpleRVBindingAdapter<T> createInstance(List<T> listData) {
        return new SimpleRVBindingAdapter<>(listData);
    }


    public SimpleRVBindingAdapter(List<T> listData) {
        // A RealmList is copied into a separate ArrayList, and any other list is used by
        // reference.
        if(listData instanceof RealmList){
            this.listData = new ArrayList<>(listData);
        }else {
            this.listData = listData;
        }
    }

    public SimpleRVBindingAdapter<T> bindRecyclerView(RecyclerView recyclerView, int holderLayout ){
        // The layout is stored before the adapter is attached, because creating a row inflates it.
        this.holderLayout = holderLayout;
        recyclerView.setAdapter(this);
        return this;
    }

    public SimpleRVBindingAdapter<T> bindWithVariable(int variableId){
        this.variableId = variableId;
        return this;
    }

    public <LayoutBinding extends ViewDataBinding> SimpleRVBindingAdapter<T> withCustomBinding(BindingListener<T, LayoutBinding> bindingListener){
        this.bindingListener = bindingListener;
        return this;
    }

    public void setData(List<T> newList){
        // The new list is used as given, without the RealmList copy the constructor makes, and
        // notifyDataSetChanged redraws all rows.
        this.listData = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, the layout id, so all holders are interchangeable.
        return this.holderLayout;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    private T getItem(int position){
        return listData.get(position);
    }

    public List<T> getListData() {
        return listData;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, and the stored layout is inflated and bound.
        View view = LayoutInflater.from(parent.getContext()).inflate(holderLayout, parent, false);
        if(viewModelClass != null){
            return new ViewModelsBindingHolder(DataBindingUtil.bind(view));
        }else {
            return new BindingHolder(DataBindingUtil.bind(view));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        T item = getItem(position);
        holder.getBinding().getRoot().setOnClickListener(v -> {

        });
        if(viewModelClass != null){
            holder.bindViewModel(variableId, item, viewModelClass);
        }else {
            // A variableId of 0 skips variable binding, which leaves the row to the custom
            // listener.
            if(variableId != 0){
                holder.bindView(variableId, item);
            }
        }
        // The custom listener runs last, after any variable binding, and gets the position from
        // bind time.
        if(bindingListener != null){
            bindingListener.onBindItem(holder.getBinding(), position, item);
        }
    }
}
