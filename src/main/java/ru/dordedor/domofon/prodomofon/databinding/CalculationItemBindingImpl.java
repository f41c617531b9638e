/*
 * Fills a calculation row from a CalculationsVM: the comment text goes into infoTextTv, the amount
 * text and colour into costTv, and the date into dateOfCalcTv. setCalc and onChangeCalc only set
 * bits in mDirtyFlags under the instance lock and ask for a rebind. executeBindings later takes
 * and clears those bits and refreshes only the views whose masks match. Bit 0x1 stands for a new
 * or wholly changed model; bits 0x2, 0x4 and 0x8 stand for the amount, colour and date; bit 0x10
 * stands for invalidateAll. Each view's mask is therefore its own bit plus 0x1 and 0x10.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.CalculationsVM;

public class CalculationItemBindingImpl extends CalculationItemBinding  {

    /**
     * sIncludes and sViewsWithIds are both null because this row has no included layouts and no
     * views reached only by id.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public CalculationItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot count 4: slot 0 is the root RelativeLayout, and slots 1, 2 and 3 are the comment,
        // amount and date views, as the private constructor reads them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CalculationItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves the single observable slot, which setCalc registers as id
        // 0.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.costTv.setTag(null);
        this.dateOfCalcTv.setTag(null);
        this.infoTextTv.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Schedules a first full bind, because the 0x10 bit matches every view mask in
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x10 alone already selects every branch in
                // executeBindings and earlier bits would add nothing.
                mDirtyFlags = 0x10L;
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
        // Only variable id 4 is accepted; any other id leaves the binding unchanged and returns
        // false.
        if (4 == variableId) {
            setCalc((CalculationsVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCalc(@Nullable CalculationsVM Calc) {
        // Slot 0 listens to the new model and stops listening to the old one. With null the next
        // bind writes null texts and colour 0.
        updateRegistration(0, Calc);
        this.mCalc = Calc;
        synchronized(this) {
            // Bit 0x1 is part of every mask, so a new model refreshes all four views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists. A true result asks for a rebind; false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeCalc((CalculationsVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCalc(CalculationsVM Calc, int fieldId) {
        // fieldId 0 sets the same bit as a new model, so every view refreshes. Ids 2, 3 and 11 map
        // to the amount, colour and date bits, and any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a change that arrives during
            // this pass sets new bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // calculationsVM
        ru.dordedor.domofon.prodomofon.ui.viewmodel.CalculationsVM calc = mCalc;
        // calcs != null
        boolean calculationJavaLangObjectNull = false;
        // calculationsVM != null
        boolean calculationsVMJavaLangObjectNull = false;
        // calc.amount
        java.lang.String calcsAmount = null;
        // calc.date
        java.lang.String calcsDate = null;
        // calc.data_2
        dev.zero.application.network.models.Calculation calcs = null;
        // calc.amountColor
        int calcsAmountColor = 0;
        // calcs.comment
        java.lang.String calcsComment = null;

        // Mask 0x1f covers all five bits, so any pending change enters this block. When calc is
        // null the model reads are skipped and the defaults above stay.
        if ((dirtyFlags & 0x1fL) != 0) {

                    calculationsVMJavaLangObjectNull = (calc) != (null);

                // Example: a change reported with fieldId 3 sets only 0x4. Of the masks 0x11,
                // 0x15, 0x13 and 0x19 only 0x15 matches, so only getAmountColor is read and only
                // the colour of costTv is set.
                if ((dirtyFlags & 0x11L) != 0) {

                    if (calculationsVMJavaLangObjectNull) {
                        calcs = calc.getCalculation();
                    }


                    // A null calc and a null Calculation both leave calcsComment null, which is
                    // then written as the text.
                    calculationJavaLangObjectNull = (calcs) != (null);
                    if (calculationJavaLangObjectNull) {
                        calcsComment = calcs.getComment();
                    }
                }
                if ((dirtyFlags & 0x15L) != 0) {

                    if (calculationsVMJavaLangObjectNull) {
                        calcsAmountColor = calc.getAmountColor();
                    }
                }
                if ((dirtyFlags & 0x13L) != 0) {

                    if (calculationsVMJavaLangObjectNull) {
                        calcsAmount = calc.getAmount();
                    }
                }
                if ((dirtyFlags & 0x19L) != 0) {

                    if (calculationsVMJavaLangObjectNull) {
                        calcsDate = calc.getDate();
                    }
                }
        }
        // Each write uses the same mask as its read above, so a view is touched only when its
        // value was recomputed in this pass.
        if ((dirtyFlags & 0x13L) != 0) {

            TextViewBindingAdapter.setText(this.costTv, calcsAmount);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            dev.zero.io.BindingConversions.setTextColor(this.costTv, calcsAmountColor);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.dateOfCalcTv, calcsDate);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            TextViewBindingAdapter.setText(this.infoTextTv, calcsComment);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): calc
        flag 1 (0x2L): calc.amount
        flag 2 (0x4L): calc.amountColor
        flag 3 (0x8L): calc.date
        flag 4 (0x10L): invalidateAll
    flag mapping end*/
}
