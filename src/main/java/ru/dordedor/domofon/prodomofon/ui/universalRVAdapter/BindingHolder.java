/*
 * Plain holder for one data-bound row: it passes the binding to BaseViewHolder and leaves item
 * binding to the base class unchanged.
 */
package ru.dordedor.domofon.prodomofon.ui.universalRVAdapter;

import androidx.databinding.ViewDataBinding;

public class BindingHolder extends BaseViewHolder{

    public BindingHolder(ViewDataBinding itemLayoutBinding) {
        super(itemLayoutBinding);
    }

    @Override
    public void bindView(int variableId, Object object) {
        super.bindView(variableId, object);
    }
}
