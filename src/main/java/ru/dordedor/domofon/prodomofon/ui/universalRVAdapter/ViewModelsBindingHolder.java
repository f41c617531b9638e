/*
 * Row holder that wraps each item in a view model chosen by class before binding it. bindViewModel
 * compares the requested class with four known view-model classes. On a match it casts the item to
 * RealmObject, sets a new view model around it as the layout variable and flushes the binding at
 * once. Any other class falls back to BaseViewHolder's handling.
 */
package ru.dordedor.domofon.prodomofon.ui.universalRVAdapter;

import androidx.databinding.ViewDataBinding;

import io.realm.RealmObject;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.CalculationsVM;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractVM;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractsKeysVM;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ServiceRequestVM;

public class ViewModelsBindingHolder extends BaseViewHolder {

    public ViewModelsBindingHolder(ViewDataBinding itemLayoutBinding) {
        super(itemLayoutBinding);
    }

    @Override
    public void bindViewModel(int variableId, Object object, Class viewModelClass) {
        // Classes are compared by identity, so a subclass of these view models goes to the
        // fallback. A matched branch needs a RealmObject item, or the cast throws
        // ClassCastException.
        if(viewModelClass == ContractVM.class){
            getBinding().setVariable(variableId, new ContractVM((RealmObject) object));
            // executePendingBindings applies the variable now rather than on the next frame, so
            // the row shows the new item before it is drawn.
            getBinding().executePendingBindings();
        }else if(viewModelClass == ServiceRequestVM.class){
            getBinding().setVariable(variableId, new ServiceRequestVM((RealmObject) object));
            getBinding().executePendingBindings();
        }else if( viewModelClass == ContractsKeysVM.class){
            getBinding().setVariable(variableId, new ContractsKeysVM((RealmObject) object));
            getBinding().executePendingBindings();
        }else if(viewModelClass == CalculationsVM.class ){
            getBinding().setVariable(variableId, new CalculationsVM((RealmObject) object));
            getBinding().executePendingBindings();
        }else{
            super.bindViewModel(variableId, object, viewModelClass);
        }
    }
}
