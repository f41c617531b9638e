package ru.dordedor.domofon.prodomofon.ui.universalRVAdapter;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the binding adapters: keeps the row's binding and sets one variable on it.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final ViewDataBinding binding;

    public BaseViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }

    public void bindView(int variableId, Object object) {
        binding.setVariable(variableId, object);
        binding.executePendingBindings();
    }

    /** Without a known view model the item itself is bound. */
    public void bindViewModel(int variableId, Object object, Class viewModelClass) {
        bindView(variableId, object);
    }
}
