/*
 * Binds one contract list item to a ContractVM: the contract number, address, balance and amount
 * to pay come from the view model's contract data, and their text colours come from its colour
 * properties. setContract and observed property changes set bits in mDirtyFlags and ask for a
 * rebind. executeBindings then takes and clears those bits under the lock and updates only the
 * views whose bits are set. During that pass it adds extra bits above 0x10, based on the
 * contract's validity and device id, and these decide what is read and which parts are shown.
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

import com.google.android.material.button.MaterialButton;

import dev.zero.application.network.models.Contract;
import dev.zero.io.BindingConversions;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.ContractVM;

public class ContractItemBindingImpl extends ContractItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Each entry maps a view id to its slot in the bindings array. Slots 5 to 9 are the card
        // and the buttons, which are found only by id. Slots 0 to 4 are the root and the four text
        // views that executeBindings writes.
        sViewsWithIds.put(2131362042, 5);
        sViewsWithIds.put(2131362201, 6);
        sViewsWithIds.put(2131362821, 7);
        sViewsWithIds.put(2131362480, 8);
        sViewsWithIds.put(2131362403, 9);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ContractItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 10 slots, one per view the binding keeps, before the
        // private constructor casts each slot to its type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ContractItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; slot 0 is the ContractVM registered in
        // setContract.
        super(bindingComponent, root, 1
            , (AppCompatTextView) bindings[2]
            , (AppCompatTextView) bindings[3]
            , (CardView) bindings[5]
            , (AppCompatTextView) bindings[1]
            , (AppCompatTextView) bindings[4]
            , (AppCompatImageButton) bindings[6]
            , (MaterialButton) bindings[9]
            , (MaterialButton) bindings[8]
            , (AppCompatImageButton) bindings[7]
            );
        // Only the root and the views written by executeBindings have their tags cleared; the
        // id-only views listed in sViewsWithIds keep theirs.
        this.contractAddress.setTag(null);
        this.contractBalance.setTag(null);
        this.contractNumber.setTag(null);
        this.contractToPay.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass so the bound views are filled once, even before any
        // contract is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-refresh bit. Every mask tested in executeBindings (0x11, 0x13,
                // 0x15, 0x19) includes it, so setting it makes every bound value be read again.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock that every writer of mDirtyFlags uses, so a flag set on
            // another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 7 is the contract; any other id is refused with false so the caller knows it
        // does not belong to this layout.
        if (7 == variableId) {
            setContract((ContractVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setContract(@Nullable ContractVM Contract) {
        // Registers the new view model as observed local field 0, so its property changes come
        // back through onFieldChange.
        updateRegistration(0, Contract);
        this.mContract = Contract;
        synchronized(this) {
            // Bit 0x1 marks the whole contract as changed, which re-reads data, colours and
            // visibility.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeContract((ContractVM) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id reported by the view model into a dirty bit: 0 (all properties) gives
     * 0x1, 22 gives 0x2, 1 gives 0x4 and 32 gives 0x8. Judging by the masks in executeBindings,
     * 0x2 refreshes only the number colour, 0x4 only the address colour, and 0x8 the balance and
     * to-pay colour. Returning true requests a rebind; any other id returns false and changes
     * nothing.
     */
    private boolean onChangeContract(ContractVM object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared in one locked step, so a change that arrives while
        // views are being written sets fresh bits that are kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ContractVM contract = mContract;
        boolean contractToPayVisible = false;
        Contract contractData;
        boolean contractDataValid;
        int numberColor;
        String readableAddress;
        int toPayColor;
        int addressColor;

        // 0x1f covers the five request bits 0x1 to 0x10; with none of them set nothing is read and
        // every value falls back to null, false or 0.
        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x11 means the contract was replaced or everything was invalidated; only then are
            // the contract data, its validity and its address read again.
            long dataDirty = dirtyFlags & 0x11L;
            if (dataDirty != 0) {
                    if (contract != null) {
                        // read contract.data
                        contractData = contract.getContract();
                    } else {
                        contractData = null;
                    }

                    if (contractData != null) {
                        // read contract.data.isValid()
                        contractDataValid = contractData.isValid();
                        // read contract.data.getReadableAddress()
                        readableAddress = contractData.getReadableAddress();
                    } else {
                        readableAddress = null;
                        contractDataValid = false;
                    }
                if(dataDirty != 0) {
                    // Splits on validity into derived bits. A valid contract gets 0x100, 0x400,
                    // 0x1000, 0x4000, 0x10000 and 0x40000, and an invalid one gets 0x80, 0x200,
                    // 0x800, 0x2000, 0x8000 and 0x20000. The second block tests only the valid set
                    // (0x55500), so an invalid contract's number, balance, device id and amount to
                    // pay are never read.
                    if(contractDataValid) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x10000L;
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x20000L;
                    }
                }
            } else {
                contractData = null;
                readableAddress = null;
                contractDataValid = false;
            }
            // Example: a property change with id 22 sets only 0x2. 0x2 & 0x13 is non-zero, so the
            // number colour is read, while 0x19 and 0x15 give zero, so toPayColor and addressColor
            // stay 0 and their views are not touched below.
            if (((dirtyFlags & 0x13L) != 0) && contract != null) {
                // read contract.numberColor
                numberColor = contract.getNumberColor();
            } else {
                numberColor = 0;
            }
            if (((dirtyFlags & 0x19L) != 0) && contract != null) {
                // read contract.toPayColor
                toPayColor = contract.getToPayColor();
            } else {
                toPayColor = 0;
            }
            if (((dirtyFlags & 0x15L) != 0) && contract != null) {
                // read contract.addressColor
                addressColor = contract.getAddressColor();
            } else {
                addressColor = 0;
            }
        } else {
            contractData = null;
            readableAddress = null;
            contractDataValid = false;
            toPayColor = 0;
            numberColor = 0;
            addressColor = 0;
        }
        boolean showToPay = true;
        float balance = 0.0F;
        Long data_ToPay;
        long data_Number;
        float data_Balance;
        String contractDeviceIdData_DeviceId;
        boolean isDeviceId;
        if ((dirtyFlags & 0x55500L) != 0) {
                        // This block runs only after the first block found valid data in this
                        // pass, so contract and contractData are both non-null here.
                        if (contract != null) {
                            // read contract.data
                            contractData = contract.getContract();
                        }

                if(((dirtyFlags & 0x40000L) != 0) && contractData != null) {
                    // read contract.data.ToPay
                    data_ToPay = contractData.getToPay();
                } else {
                    data_ToPay = null;
                }
                data_Number = ((dirtyFlags & 0x100L) != 0) && contractData != null ? contractData.getNumber() : 0L;
                data_Balance = ((dirtyFlags & 0x1000L) != 0) && contractData != null ? contractData.getBalance() : 0.0F;
                // 0x14400 joins three of the valid-contract bits; the device id is read once
                // whenever any of them is set.
                if((dirtyFlags & 0x14400L) != 0) {
                        if (contractData != null) {
                            // read contract.data.DeviceId
                            contractDeviceIdData_DeviceId = contractData.getDeviceId();
                        } else {
                            contractDeviceIdData_DeviceId = null;
                        }
                        if((dirtyFlags & 0x10400L) != 0) {
                            isDeviceId = contractDeviceIdData_DeviceId != null;
                            // A second level of derived bits: with a device id, 0x40 is added, and
                            // without one, 0x20. Only 0x40 lets the amount to pay be shown.
                            if((dirtyFlags & 0x10000L) != 0) {
                                if(isDeviceId) {
                                        dirtyFlags |= 0x40L;
                                }
                                else {
                                        dirtyFlags |= 0x20L;
                                }
                            }
                        } else {
                            isDeviceId = false;
                        }
                } else {
                    contractDeviceIdData_DeviceId = null;
                    isDeviceId = false;
                }
        } else {
            data_Number = 0L;
            data_ToPay = null;
            contractDeviceIdData_DeviceId = null;
            data_Balance = 0.0F;
            isDeviceId = false;
        }

        long contractDirty = dirtyFlags & 0x11L;
        boolean balanceVisible;
        String contractNumberText;
        long contractToPayValue;
        String addressDeviceId;
        if (contractDirty != 0) {
            // an invalid contract shows no number, balance, device id or amount to pay
            if (!contractDataValid) {
                data_Number = 0L;
            }
            // The balance is shown only for a valid contract that has a device id; for example,
            // valid data with a null device id gives isDeviceId false and hides the balance.
            balanceVisible = contractDataValid ? isDeviceId : false;
            if (contractDataValid) {
                balance = data_Balance;
            }
            addressDeviceId = contractDataValid ? contractDeviceIdData_DeviceId : null;
            // For an invalid contract the amount falls back to 0, so the to-pay text is set from 0
            // rather than from stale data.
            Long validToPay = contractDataValid ? data_ToPay : Long.valueOf(0L);
            // Formats the number through a string resource that takes it as its argument; an
            // invalid contract formats 0.
            contractNumberText = this.contractNumber.getResources().getString(2132017314, Long.valueOf(data_Number));
            // safeUnbox turns a null Long into 0, so a valid contract whose amount to pay is null
            // shows 0.
            contractToPayValue = ViewDataBinding.safeUnbox(validToPay);
        } else {
            contractNumberText = null;
            addressDeviceId = null;
            contractToPayValue = 0L;
            balanceVisible = false;
        }
        // the amount to pay is shown only for a positive debt on a contract with a device id
        if (((dirtyFlags & 0x40L) == 0) || ViewDataBinding.safeUnbox(contractData != null ? contractData.getToPay() : data_ToPay) <= 0L) {
            showToPay = false;
        }
        // Example: valid data with a device id and an amount of 150 sets 0x40 and 0x10000 with
        // isDeviceId true, so showToPay stays true. An amount of 0 or a null device id sets it
        // false.
        if (((dirtyFlags & 0x10000L) == 0) || !isDeviceId) {
            showToPay = false;
        }
        // contractToPayVisible keeps its initial false for an invalid contract, and it reaches the
        // view only when 0x11 was set, so a colour-only change never alters visibility.
        if (contractDirty != 0 && contractDataValid) {
            contractToPayVisible = showToPay;
        }
        // Colours are written apart from the data: 0x15 means the contract was replaced, property
        // 1 changed, or a full refresh was requested.
        if (((dirtyFlags & 0x15L) != 0)) {
            BindingConversions.setTextColor(this.contractAddress, addressColor);
        }
        if (contractDirty != 0) {
            // setAddress receives both the device id and the readable address; for an invalid
            // contract the device id passed is null.
            ContractVM.setAddress(this.contractAddress, addressDeviceId, readableAddress);
            this.contractBalance.setVisibility(BindingConversions.convertBooleanToVisibility(balanceVisible));
            ContractVM.setBalance(this.contractBalance, balance);
            TextViewBindingAdapter.setText(this.contractNumber, contractNumberText);
            this.contractToPay.setVisibility(BindingConversions.convertBooleanToVisibility(contractToPayVisible));
            ContractVM.setToPay(this.contractToPay, contractToPayValue);
        }
        // One colour value is shared by the balance and the to-pay text.
        if (((dirtyFlags & 0x19L) != 0)) {
            BindingConversions.setTextColor(this.contractBalance, toPayColor);
            BindingConversions.setTextColor(this.contractToPay, toPayColor);
        }
        if (((dirtyFlags & 0x13L) != 0)) {
            BindingConversions.setTextColor(this.contractNumber, numberColor);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x10 before
     * any pass runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
