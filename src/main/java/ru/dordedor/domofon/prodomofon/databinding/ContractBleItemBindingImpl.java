/*
 * Keeps a contract card's number text, address text and address color in step with a ContractVM.
 * setContract, or setVariable with the contract's ID, stores the model, registers it as observed
 * field 0 and sets a dirty bit. Property changes on the model come back through onFieldChange and
 * set further bits. Later, executeBindings takes and clears the bits under the object lock and
 * rewrites only the views whose inputs changed. Every read and write of mDirtyFlags happens inside
 * synchronized(this), so bits set during a rebind survive until the next pass.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractVM;

@SuppressWarnings({"unchecked","deprecation"})
public class ContractBleItemBindingImpl extends ContractBleItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.contractCard, 3);
        sViewsWithIds.put(R.id.dividerLine, 4);
        sViewsWithIds.put(R.id.bluetoothTitle, 5);
        sViewsWithIds.put(R.id.devicesList, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ContractBleItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the length of the bindings array, one entry for each slot from 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ContractBleItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, which is only the contract at index 0. Each
        // cast picks a view from a fixed slot, so these indexes must match sViewsWithIds and the
        // layout.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.view.View) bindings[4]
            );
        // mapBindings has already used these views' tags to locate them, so the tags are reset to
        // null.
        this.contractAddress.setTag(null);
        this.contractNumber.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Marks everything dirty and schedules the first full bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is a bit that no property change sets, and it passes both the 0x7 and the
                // 0x5 checks in executeBindings (0x4 & 0x7 = 4, 0x4 & 0x5 = 4). As a result, every
                // view is rewritten, and plain assignment loses nothing.
                mDirtyFlags = 0x4L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 7 is the same property ID that setContract passes to notifyPropertyChanged. Any other ID
        // returns false, which tells the caller this layout has no such variable.
        if (7 == variableId) {
            setContract((ContractVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setContract(@Nullable ContractVM Contract) {
        // Moves observation to the new model in local slot 0, so its property changes reach
        // onFieldChange.
        updateRegistration(0, Contract);
        this.mContract = Contract;
        synchronized(this) {
            // Bit 0x1 means the contract reference itself changed. It passes both masks in
            // executeBindings, so every view is refreshed.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its contract property changed; requestRebind then
        // schedules executeBindings.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists. Any other ID returns false, meaning no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeContract((ContractVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeContract(ContractVM Contract, int fieldId) {
        // fieldId 0 sets the same bit as replacing the contract, so everything is rewritten.
        // fieldId 1 sets 0x2, which only the 0x7 check sees, so only the address color is
        // refreshed. Any other property ID returns false and marks nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means that a change reported while
        // views are being written sets fresh bits for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int contractAddressColor = 0;
        java.lang.String contractTotalNumber = null;
        ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractVM contract = mContract;
        dev.zero.application.network.models.Contract contractData2 = null;
        java.lang.String contractReadableAddress = null;
        java.lang.String contractAddressContractDeviceId = null;
        long contractDataNumber = 0L;

        // 0x7 catches any of 0x1, 0x2 or 0x4, while 0x5 excludes a change of 0x2 alone. For
        // example, dirtyFlags 0x2 passes 0x7 (2) but fails 0x5 (0), so only the color is read and
        // applied.
        if ((dirtyFlags & 0x7L) != 0) {
                if ((dirtyFlags & 0x5L) != 0) {
                    if (contract != null) {
                        // read contract.data_2
                        contractData2 = contract.getContract();
                    }
                    // If the contract or its data is null, the address strings stay null and the
                    // number stays 0. The number text is then still formatted, using 0, rather
                    // than skipped.
                    if (contractData2 != null) {
                        contractReadableAddress = contractData2.getReadableAddress();
                        contractDataNumber = contractData2.getNumber();
                        contractAddressContractDeviceId = contractData2.getDeviceId();
                    }

                    // read contract.data_2.number
                    contractTotalNumber = this.contractNumber.getResources().getString(2132017314, contractDataNumber);
                }

                // With a null contract the color stays 0, and that value is still passed to
                // setTextColor.
                if (contract != null) {
                    // read contract.addressColor
                    contractAddressColor = contract.getAddressColor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            dev.zero.io.BindingConversions.setTextColor(this.contractAddress, contractAddressColor);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // The address view receives both the device ID and the readable address.
            // ContractVM.setAddress decides what is shown.
            ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractVM.setAddress(this.contractAddress, contractAddressContractDeviceId, contractReadableAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contractNumber, contractTotalNumber);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
