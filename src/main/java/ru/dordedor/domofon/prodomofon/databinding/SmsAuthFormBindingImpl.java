/*
 * Binds the SMS auth form layout to the view fields of its SmsAuthFormBinding base, with no
 * variables and no observed fields. The static table maps view IDs to slots in the bindings array,
 * and the constructor casts those slots and hands them to the base, with slot 0 as the root. A
 * single dirty flag, guarded by the instance lock, records whether a rebind is pending, and
 * executeBindings only clears it.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public class SmsAuthFormBindingImpl extends SmsAuthFormBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry pairs a view ID with its index in the bindings array: six entries plus the
        // root at slot 0 give the array size of 7 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362662, 1);
        sViewsWithIds.put(2131362534, 2);
        sViewsWithIds.put(2131362157, 3);
        sViewsWithIds.put(2131362670, 4);
        sViewsWithIds.put(2131362645, 5);
        sViewsWithIds.put(2131362661, 6);
    }

    public SmsAuthFormBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private SmsAuthFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields to track, which is consistent with
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[3]
            , (CardView) bindings[2]
            , (TextView) bindings[5]
            , (MaterialButton) bindings[6]
            , (TextView) bindings[1]
            , (AppCompatEditText) bindings[4]
            , (RelativeLayout) bindings[0]
            );
        // The root layout's tag is cleared here, and setRootTag then attaches this binding to the
        // root view.
        this.smsFormLayer.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind, so hasPendingBindings reports
        // true until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, and any nonzero value counts as pending.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so running the bindings only resets the
            // pending flag under the same lock.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
