/*
 * Finds the eight settings views by id, passes them to the base class and keeps a one-bit dirty
 * flag; with no variables and an executeBindings that only clears the flag, hasPendingBindings is
 * the flag's sole effect.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_phone_settings.xml: the views found by id, no bound values.
 */
public class FragmentPhoneSettingsBindingImpl extends FragmentPhoneSettingsBinding {

    /**
     * View ids map to slots 1 to 8 in the bindings array, in the same order as the base
     * constructor's parameters; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.addBtn, 1);
        sViewsWithIds.put(R.id.alwaysSwitch, 2);
        sViewsWithIds.put(R.id.contractAddress, 3);
        sViewsWithIds.put(R.id.contractNumber, 4);
        sViewsWithIds.put(R.id.gsmSwitch, 5);
        sViewsWithIds.put(R.id.saveWarnContainer, 6);
        sViewsWithIds.put(R.id.scheduleList, 7);
        sViewsWithIds.put(R.id.xiaomiTitle, 8);
    }

    public FragmentPhoneSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, one per mapped view plus the root; null means there are no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private FragmentPhoneSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[8]
            );
        ((View) bindings[0]).setTag(null);
        // Tagging the root with this binding lets it be retrieved from the view; invalidateAll
        // then sets the flag to 0x1 and requests the first pass.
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so any id returns false and the value is ignored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with all bits set; after construction it is 0x1, and executeBindings brings it to 0.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
