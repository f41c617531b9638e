/*
 * Fills one cost row from a CostItemVM: heading and info text, formatted cost, price colour and
 * the visibility of four parts. The model is registered for change notifications in slot 0, and
 * onFieldChange maps each notified property to its own dirty bit. executeBindings re-reads only
 * the properties whose own bit is set, or all of them when the whole-object bit 0x1 or the
 * invalidate bit 0x40 is set. setCostVM, invalidateAll and notifications all end in a rebind
 * request, and the views change in the later executeBindings pass.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import dev.zero.application.network.models.CostItem;
import dev.zero.io.BindingConversions;

import ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo.costs.CostItemVM;

public class InfoItemBindingImpl extends InfoItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * Bits: 0x1 whole model, 0x2 headerVisibility, 0x4 checkboxVisibility, 0x8
     * checkboxFakeViewVisibility, 0x10 textVisibility, 0x20 priceColor, 0x40 invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public InfoItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // With no id map, all six views are found by their binding tags, in the order root,
        // header, checkbox, spacer, info text, cost.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private InfoItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves the single observer slot that setCostVM fills.
        super(bindingComponent, root, 1
                , (TextView) bindings[5]
                , (View) bindings[3]
                , (TextView) bindings[1]
                , (TextView) bindings[4]
                , (AppCompatCheckBox) bindings[2]
        );
        this.costTv.setTag(null);
        this.fakeView.setTag(null);
        this.headerTv.setTag(null);
        this.infoTextTv.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.serviceCheckBox.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 alone refreshes every view, since each mask in executeBindings includes it.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 10 is the "costVM" variable id
        if (10 == variableId) {
            setCostVM((CostItemVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCostVM(@Nullable CostItemVM CostVM) {
        // Moves the change listener from the old model to the new one before storing it. Passing
        // null only drops the old listener.
        updateRegistration(0, CostVM);
        this.mCostVM = CostVM;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeCostVM((CostItemVM) object, fieldId);
        }
        return false;
    }

    /**
     * Returning true makes the base class request a rebind, and any property id not listed returns
     * false and leaves the views as they are. A whole-object notification (id 0) sets 0x1, which
     * re-reads everything.
     */
    private boolean onChangeCostVM(CostItemVM CostVM, int fieldId) {
        // whole object
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        // headerVisibility
        } else if (fieldId == 15) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        // checkboxVisibility
        } else if (fieldId == 6) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        // checkboxFakeViewVisibility
        } else if (fieldId == 5) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        // textVisibility
        } else if (fieldId == 31) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        // priceColor
        } else if (fieldId == 25) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock lets notifications that arrive during this
        // pass set bits for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field
        CostItemVM CostVM = mCostVM;
        boolean CostVMTextVisibility = false;
        int CostVMPriceColor = 0;
        CostItem CostVMCostItem = null;
        boolean CostVMCheckboxVisibility = false;
        boolean CostVMHeaderVisibility = false;
        boolean CostVMCheckboxFakeViewVisibility = false;
        String CostVMCostItemTextColor = null;
        int CostVMCostItemCost = 0;
        String CostVMCostItemText = null;
        String CostTvGetResourcesGetStringInfoItemCostCostVMCostItemCost = null;
        // 0x7f is the union of all seven bits, and each read below tests its own bit plus 0x1 and
        // 0x40. For a priceColor notification dirtyFlags is 0x20, so only the 0x61 test passes and
        // only setTextColor runs further down. The texts keep their values.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x51L) != 0) {
                if (CostVM != null) {
                    // read CostVM.textVisibility
                    CostVMTextVisibility = CostVM.getTextVisibility();
                }
            }
            if ((dirtyFlags & 0x61L) != 0) {
                if (CostVM != null) {
                    // read CostVM.priceColor
                    CostVMPriceColor = CostVM.getPriceColor();
                }
            }
            if ((dirtyFlags & 0x45L) != 0) {
                if (CostVM != null) {
                    // read CostVM.checkboxVisibility
                    CostVMCheckboxVisibility = CostVM.getCheckboxVisibility();
                }
            }
            if ((dirtyFlags & 0x43L) != 0) {
                if (CostVM != null) {
                    // read CostVM.headerVisibility
                    CostVMHeaderVisibility = CostVM.getHeaderVisibility();
                }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                if (CostVM != null) {
                    // read CostVM.checkboxFakeViewVisibility
                    CostVMCheckboxFakeViewVisibility = CostVM.getCheckboxFakeViewVisibility();
                }
            }
            // The cost item has no bit of its own, so its text, colour and cost are re-read only
            // when the model is replaced or notified as a whole, or everything is invalidated.
            if ((dirtyFlags & 0x41L) != 0) {
                if (CostVM != null) {
                    // read CostVM.costItem
                    CostVMCostItem = CostVM.getCostItem();
                }

                // With a null model or item the defaults stay: null texts, a null colour string
                // and cost 0. The cost line is still formatted, with 0 as its argument.
                if (CostVMCostItem != null) {
                    // read CostVM.costItem.textColor
                    CostVMCostItemTextColor = CostVMCostItem.getTextColor();
                    // read CostVM.costItem.cost
                    CostVMCostItemCost = CostVMCostItem.getCost();
                    // read CostVM.costItem.text
                    CostVMCostItemText = CostVMCostItem.getText();
                }

                // format the cost with the cost string resource
                CostTvGetResourcesGetStringInfoItemCostCostVMCostItemCost = costTv.getResources().getString(2132017683, CostVMCostItemCost);
            }
        }
        // Header and info text both receive the item's text. setToPay then gets infoTextTv
        // together with the item's text colour string.
        if ((dirtyFlags & 0x41L) != 0) {
            TextViewBindingAdapter.setText(this.costTv, CostTvGetResourcesGetStringInfoItemCostCostVMCostItemCost);
            TextViewBindingAdapter.setText(this.headerTv, CostVMCostItemText);
            TextViewBindingAdapter.setText(this.infoTextTv, CostVMCostItemText);
            CostItemVM.setToPay(infoTextTv, CostVMCostItemTextColor);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            BindingConversions.setTextColor(this.costTv, CostVMPriceColor);
        }
        // One flag drives the visibility of both the cost and the info text.
        if ((dirtyFlags & 0x51L) != 0) {
            this.costTv.setVisibility(BindingConversions.convertBooleanToVisibility(CostVMTextVisibility));
            this.infoTextTv.setVisibility(BindingConversions.convertBooleanToVisibility(CostVMTextVisibility));
        }
        if ((dirtyFlags & 0x49L) != 0) {
            this.fakeView.setVisibility(BindingConversions.convertBooleanToVisibility(CostVMCheckboxFakeViewVisibility));
        }
        if ((dirtyFlags & 0x43L) != 0) {
            this.headerTv.setVisibility(BindingConversions.convertBooleanToVisibility(CostVMHeaderVisibility));
        }
        if ((dirtyFlags & 0x45L) != 0) {
            this.serviceCheckBox.setVisibility(BindingConversions.convertBooleanToVisibility(CostVMCheckboxVisibility));
        }
    }
}
