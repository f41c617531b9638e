/*
 * Builds the keys-screen binding by mapping nine layout views into slots and passing them to
 * KeysFragmentBinding in its parameter order. The layout has no variables or expressions, so the
 * dirty mask has a single invalidate-all bit and executeBindings only clears it. After
 * construction, and after each invalidation, the binding reports pending work until a rebind runs.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.R;

public class KeysFragmentBindingImpl extends KeysFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each entry maps a view ID to a slot in the bindings array; slot 0, the root layout,
        // needs no entry, and slot 5 is the button passed on as unlockKeyBtn.
        sViewsWithIds.put(R.id.refresh_layout, 1);
        sViewsWithIds.put(R.id.list, 2);
        sViewsWithIds.put(R.id.place_holder_tv, 3);
        sViewsWithIds.put(R.id.key_button_menu, 4);
        sViewsWithIds.put(2131362812, 5);
        sViewsWithIds.put(R.id.add_key_btn, 6);
        sViewsWithIds.put(R.id.delete_key_btn, 7);
        sViewsWithIds.put(R.id.combine_keys, 8);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public KeysFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 9 covers slots 0 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private KeysFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: slot 6 is addKeyBtn, 8 is
        // combineKeys, 7 is deleteKeyBtn, 4 is the menu, 2 is the list, 3 is the placeholder, 1 is
        // the refresh layout and 5 is the unlock button; a wrong index wires the wrong view or
        // fails the cast.
        super(bindingComponent, root, 0
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[6]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[8]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[7]
            , (com.getbase.floatingactionbutton.FloatingActionsMenu) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[5]
            );
        // The root RelativeLayout is kept in a private field because the parent has no field for
        // it; its tag is cleared before setRootTag records this binding on the root.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag and means rebind everything.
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
        // With no expressions, a rebind only clears the mask, after which hasPendingBindings
        // returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * All ones at first, so the binding counts as pending until the first executeBindings.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
