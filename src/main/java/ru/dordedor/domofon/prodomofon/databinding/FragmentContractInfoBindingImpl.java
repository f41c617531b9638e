/*
 * Builds the contract details binding from a three-slot array (the root, the tab layout and the
 * pager) and accepts a single variable, the contract, which it only stores. No view reads the
 * contract and the rebind hooks do nothing, so setting it changes no view.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_contract_info.xml: finds its views by id; no view is bound to the variable.
 */
public class FragmentContractInfoBindingImpl extends FragmentContractInfoBinding {

    /** BR.contract */
    private static final int BR_CONTRACT = 7;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tabsLayout, 1);
        sViewsWithIds.put(R.id.viewPager, 2);
    }

    public FragmentContractInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private FragmentContractInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.google.android.material.tabs.TabLayout) bindings[1]
                , (androidx.viewpager.widget.ViewPager) bindings[2]
        );
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the id held in BR_CONTRACT is accepted. setVariable(7, c) stores c and returns
        // true; any other id returns false and stores nothing. A non-Contract value for id 7
        // throws ClassCastException at the cast.
        if (BR_CONTRACT == variableId) {
            setContract((dev.zero.application.network.models.Contract) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setContract(@Nullable dev.zero.application.network.models.Contract contract) {
        // Stores the reference without notifying or rebinding; null clears it.
        this.mContract = contract;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
