/*
 * Fills a contract selection row from a Contract: the number is formatted through a string
 * resource into contractNumber, and the readable address goes into contractAddress. setContract
 * stores the value, sets a dirty bit and requests a rebind; executeBindings later reads and clears
 * the bits under the object lock and then writes the texts. invalidateAll sets the other bit, so
 * the texts are refreshed even when the contract has not changed.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.zero.application.network.models.Contract;
import ru.dordedor.domofon.prodomofon.R;

public class SelectContractItemBindingImpl extends SelectContractItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the checkbox, wrapper and delimiter ids to array slots 3 to 5; slots 0 to 2, the
        // root and the two text views, are not listed here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_check_box, 3);
        sViewsWithIds.put(R.id.contract_wrapper, 4);
        sViewsWithIds.put(R.id.delimiter, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public SelectContractItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns six slots, one for each view index 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SelectContractItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.view.View) bindings[5]
            , (android.widget.CheckBox) bindings[3]
            );
        this.contractAddress.setTag(null);
        this.contractNumber.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the first bind as pending, so the texts are set even if no contract is ever
        // supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing clears the contract bit, but the 0x2 bit alone still
                // matches the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for variable id 7; any other id is ignored and reported as unset. The
     * value must be a Contract or null, or the cast throws.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (7 == variableId) {
            setContract((Contract) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setContract(@Nullable Contract Contract) {
        this.mContract = Contract;
        synchronized(this) {
            // Example: after the constructor leaves 0x2, this makes the flags 0x3; either bit
            // being set triggers the text update.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing inside the lock means a setContract that arrives during the update sets a fresh
        // bit and gets its own rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String contractNumberAndroidStringContractFormatContractGetNumber = null;
        dev.zero.application.network.models.Contract contract = mContract;
        java.lang.String contractGetReadableAddress = null;
        long contractGetNumber = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null contract the number stays 0 and the address stays null.
                if (contract != null) {
                    // read contract.getNumber()
                    contractGetNumber = contract.getNumber();
                    // read contract.getReadableAddress()
                    contractGetReadableAddress = contract.getReadableAddress();
                }


                // format the contract number
                contractNumberAndroidStringContractFormatContractGetNumber = contractNumber.getResources().getString(2132017314, contractGetNumber);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contractAddress, contractGetReadableAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contractNumber, contractNumberAndroidStringContractFormatContractGetNumber);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): contract
        flag 1 (0x2L): null
    flag mapping end*/
}
