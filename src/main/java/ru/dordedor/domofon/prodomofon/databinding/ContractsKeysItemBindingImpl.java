/*
 * Binds a keys-list contract item to a ContractsKeysVM: the address and formatted number come from
 * its data, and the edit button's visibility comes from its pen visibility. setContractKeys
 * registers the model as observed field 0 and marks bit 0x1. Property changes arrive through
 * onFieldChange, which maps property 23 to 0x2, and invalidateAll sets 0x4. executeBindings clears
 * the bits under the lock and applies them: 0x5 rewrites the texts and 0x7 the button visibility.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import dev.zero.application.network.models.ContractsKeys;
import dev.zero.io.BindingConversions;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractsKeysVM;

public class ContractsKeysItemBindingImpl extends ContractsKeysItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 4 to 8 (card, content layout, inner layout, shop button, key list) are found by id
        // and are not written by this binding.
        sViewsWithIds.put(2131362043, 4);
        sViewsWithIds.put(2131362044, 5);
        sViewsWithIds.put(2131362033, 6);
        sViewsWithIds.put(2131362652, 7);
        sViewsWithIds.put(2131362305, 8);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ContractsKeysItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ContractsKeysItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field, slot 0, which setContractKeys fills with the view model.
        super(bindingComponent, root, 1
            , (AppCompatTextView) bindings[3]
            , (CardView) bindings[4]
            , (RelativeLayout) bindings[5]
            , (LinearLayoutCompat) bindings[6]
            , (AppCompatTextView) bindings[1]
            , (AppCompatImageButton) bindings[2]
            , (RecyclerView) bindings[8]
            , (AppCompatImageButton) bindings[7]
            );
        this.contractAddress.setTag(null);
        this.contractNumber.setTag(null);
        // editKeyBtn has its tag cleared along with the text views because executeBindings sets
        // its visibility.
        this.editKeyBtn.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 8 is the contract keys model; any other id gives false.
        if (8 == variableId) {
            setContractKeys((ContractsKeysVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setContractKeys(@Nullable ContractsKeysVM ContractKeys) {
        // Registering in slot 0 routes the model's property changes to onFieldChange with
        // localFieldId 0.
        updateRegistration(0, ContractKeys);
        this.mContractKeys = ContractKeys;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeContractKeys((ContractsKeysVM) object, fieldId);
        }
        return false;
    }
    /**
     * Property 0 (all properties) marks the whole model dirty with 0x1. Property 23 marks only
     * 0x2, which lies outside 0x5, so only the edit button visibility is updated and the texts are
     * left alone. Other ids return false and cause no rebind.
     */
    private boolean onChangeContractKeys(ContractsKeysVM object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 23) {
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String contractKeysDataAddress = null;
        long contractKeysDataNumber = 0;
        boolean contractKeysPenVisibility = false;
        java.lang.String contractKeysNumberDataContractKeysNumberAndroidStringStringContractKeysDataNumber = null;
        ContractsKeysVM contractKeys = mContractKeys;
        ContractsKeys contractKeysData = null;

        // 0x7 is any change; pen visibility is read for every change, while the data is read only
        // under the narrower 0x5.
        if ((dirtyFlags & 0x7L) != 0) {

                if (contractKeys != null) {
                    // read contractKeys.penVisibility
                    contractKeysPenVisibility = contractKeys.getPenVisibility();
                }
            // 0x5 is a new model or a full refresh; a change of property 23 alone skips the data
            // reads.
            if ((dirtyFlags & 0x5L) != 0) {

                    if (contractKeys != null) {
                        // read contractKeys.data
                        contractKeysData = contractKeys.getContractsKeys();
                    }

                    // With null data the address stays null and the number stays 0.
                    if (contractKeysData != null) {
                        // read contractKeys.data.Address
                        contractKeysDataAddress = contractKeysData.getAddress();
                        // read contractKeys.data.Number
                        contractKeysDataNumber = contractKeysData.getNumber();
                    }

                    // Formats the number through a string resource that takes it as its argument;
                    // for example, null data formats 0.
                    contractKeysNumberDataContractKeysNumberAndroidStringStringContractKeysDataNumber = this.contractNumber.getResources().getString(2132017314, Long.valueOf(contractKeysDataNumber));
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.contractAddress, contractKeysDataAddress);
            TextViewBindingAdapter.setText(this.contractNumber, contractKeysNumberDataContractKeysNumberAndroidStringStringContractKeysDataNumber);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.editKeyBtn.setVisibility(BindingConversions.convertBooleanToVisibility(contractKeysPenVisibility));
        }
    }
    /**
     * The constructor's invalidateAll overwrites this with 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
