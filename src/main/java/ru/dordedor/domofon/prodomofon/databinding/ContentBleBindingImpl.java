/*
 * Locates the views of this content screen by id and hands them to ContentBleBinding. No model is
 * bound, so executeBindings only clears the invalidateAll bit. The root NestedScrollView and a
 * RelativeLayout take slots 0 and 1, and seventeen id-mapped entries take slots 2 to 18. The entry
 * in slot 2 is wrapped in a ScheduleLayoutBinding instead of being passed as a view.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ContentBleBindingImpl extends ContentBleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 2 to 18 are assigned by id; slots 0 and 1 are found without an id entry.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.scheduleLayout, 2);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.tvInstruction, 3);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.tvSettings, 4);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.list, 5);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.requestsPlaceHolder, 6);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.buttonsContainer, 7);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.bleSwitch, 8);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.codeContainer, 9);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.codeTitle, 10);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.codeTVTitle, 11);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.editCodeBtn, 12);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.delimiter, 13);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.tvInfo, 14);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.bInfo, 15);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.bMinus, 16);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.rssiValue, 17);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.bPlus, 18);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;

    public ContentBleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots: the two layouts at 0 and 1 plus the seventeen ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ContentBleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[2] is checked for null before ScheduleLayoutBinding.bind is called, so a layout
        // without that view yields a null scheduleLayout.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[18]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (android.view.View) bindings[13]
            , (com.google.android.material.button.MaterialButton) bindings[12]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[17]
            , bindings[2] != null ? ru.dordedor.domofon.prodomofon.databinding.ScheduleLayoutBinding.bind((android.view.View) bindings[2]) : null
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Only the two layouts get their tags cleared; the other views were found by id.
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Starts with bit 0x1 set, so hasPendingBindings returns true until the first
        // executeBindings clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable slots, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No view is written; the pass only resets the flag that invalidateAll set.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): invalidateAll
    flag mapping end*/
}
