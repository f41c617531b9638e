/*
 * Binds the code entry form's views by id with no model, so a bind makes no view updates.
 * mapBindings finds the root at slot 0 and the six other views at slots 1 to 6 from sViewsWithIds.
 * executeBindings only clears the single invalidateAll bit, which makes hasPendingBindings return
 * false after the first pass.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class CodeAuthFormBindingImpl extends CodeAuthFormBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.codeTitle, 1);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.codeFormCard, 2);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.codeFormLayout, 3);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.codeEditText, 4);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.codeSendButton, 5);
        sViewsWithIds.put(ru.dordedor.domofon.prodomofon.R.id.sendSmsButton, 6);
    }

    public CodeAuthFormBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root codeFormLayer plus the six ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CodeAuthFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            );
        // Only the root's tag is cleared; the other six views were found by id.
        this.codeFormLayer.setTag(null);
        setRootTag(root);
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
        // No observable slots exist, so no field change can trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is all a bind does; it ends the pending state that invalidateAll set.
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
