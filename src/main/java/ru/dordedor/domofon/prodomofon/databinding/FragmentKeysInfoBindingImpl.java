/*
 * Finds the tab layout and view pager by id, passes them to the base class and tracks a contract
 * variable with two dirty bits: 0x1 for the contract and 0x2 for a full invalidation. setVariable
 * routes the contract id to setContract, which stores it, notifies property listeners and requests
 * a rebind; executeBindings only clears the bits, so no view reads the contract.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.BR;

/**
 * Binding of fragment_keys_info.xml: the views found by id; contract is only held.
 */
public class FragmentKeysInfoBindingImpl extends FragmentKeysInfoBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tabsLayout, 1);
        sViewsWithIds.put(R.id.viewPager, 2);
    }

    public FragmentKeysInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0, the tab layout at 1 and the view pager at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private FragmentKeysInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.tabs.TabLayout) bindings[1]
            , (androidx.viewpager.widget.ViewPager) bindings[2]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.contract is accepted; any other id returns false, and a value of another type
        // fails the cast with ClassCastException.
        if (BR.contract == variableId) {
            setContract((dev.zero.application.network.models.Contract) variable);
            return true;
        }
        return false;
    }

    public void setContract(@Nullable dev.zero.application.network.models.Contract Contract) {
        this.mContract = Contract;
        synchronized(this) {
            // OR keeps any earlier bit: after construction the flags are 0x2, and setting a
            // contract makes them 0x3 until executeBindings clears them to 0.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.contract);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
