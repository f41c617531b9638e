/*
 * Binds a contract-phones item to a ContractsPhones value, writing its address and a formatted
 * contract number. setContractPhone stores the value, marks bit 0x1 and asks for a rebind, while
 * invalidateAll marks 0x2. executeBindings takes and clears the bits under the lock and rewrites
 * both texts when either bit is set. No observer is registered on the value, so a change inside it
 * shows only after setContractPhone or invalidateAll is called again.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import dev.zero.application.network.models.ContractsPhones;

public class ContractPhoneItemBindingImpl extends ContractPhoneItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Maps view ids to slots 3 to 6 (card, content layout, delete button, phone list); these
        // are found by id and never written by this binding.
        sViewsWithIds.put(2131362043, 3);
        sViewsWithIds.put(2131362044, 4);
        sViewsWithIds.put(2131362091, 5);
        sViewsWithIds.put(2131362540, 6);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ContractPhoneItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ContractPhoneItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observed fields, which matches the empty switch in onFieldChange.
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[2]
            , (CardView) bindings[3]
            , (RelativeLayout) bindings[4]
            , (AppCompatTextView) bindings[1]
            , (AppCompatImageButton) bindings[5]
            , (RecyclerView) bindings[6]
            );
        this.contractAddress.setTag(null);
        this.contractNumber.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 9 is the contract phone; any other id returns false.
        if (9 == variableId) {
            setContractPhone((ContractsPhones) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setContractPhone(@Nullable ContractsPhones ContractPhone) {
        // There is no updateRegistration call, so later changes inside the same object do not
        // trigger a rebind by themselves.
        this.mContractPhone = ContractPhone;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String contractPhoneStringContractNumberAndroidStringStringContractPhoneNumber = null;
        int contractPhoneNumber = 0;
        java.lang.String contractPhoneAddress = null;
        ContractsPhones contractPhone = mContractPhone;

        // 0x3 covers both a new value (0x1) and a full refresh (0x2).
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null value the address stays null and the number stays 0, so the number
                // text becomes the format filled with 0.
                if (contractPhone != null) {
                    // read contractPhone.address
                    contractPhoneAddress = contractPhone.getAddress();
                    // read contractPhone.number
                    contractPhoneNumber = contractPhone.getNumber();
                }

                // The number is an int here and is boxed as an Integer for the format argument.
                contractPhoneStringContractNumberAndroidStringStringContractPhoneNumber = this.contractNumber.getResources().getString(2132017314, Integer.valueOf(contractPhoneNumber));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.contractAddress, contractPhoneAddress);
            TextViewBindingAdapter.setText(this.contractNumber, contractPhoneStringContractNumberAndroidStringStringContractPhoneNumber);
        }
    }
    /**
     * The constructor's invalidateAll replaces this with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
