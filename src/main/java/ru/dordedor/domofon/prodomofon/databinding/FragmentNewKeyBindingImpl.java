/*
 * Finds the eight views of the new-key form by id, passes them to the base class and keeps a dirty
 * flag that affects only hasPendingBindings, since there are no variables and executeBindings
 * updates no view.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_new_key.xml: the views found by id, no bound values.
 */
public class FragmentNewKeyBindingImpl extends FragmentNewKeyBinding {

    /**
     * Maps view ids to slots 1 to 8, leaving 0 for the root; the two text fields are looked up by
     * the ids key_input_et and phone_input_et.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.addNewObject, 1);
        sViewsWithIds.put(R.id.contractsCardList, 2);
        sViewsWithIds.put(R.id.icTop, 3);
        sViewsWithIds.put(R.id.keyInpLt, 4);
        sViewsWithIds.put(R.id.key_input_et, 5);
        sViewsWithIds.put(R.id.keyboardView, 6);
        sViewsWithIds.put(R.id.phoneInpLt, 7);
        sViewsWithIds.put(R.id.phone_input_et, 8);
    }

    public FragmentNewKeyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots are needed: the root plus the eight mapped views; null means no included
        // layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private FragmentNewKeyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (android.inputmethodservice.KeyboardView) bindings[6]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (com.google.android.material.textfield.TextInputEditText) bindings[8]
            );
        ((View) bindings[0]).setTag(null);
        // Clearing the root's tag and tagging it with this binding lets the binding be retrieved
        // from the view; invalidateAll then sets the flag to 0x1 and requests the first pass.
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
     * All bits are set until the constructor's invalidateAll lowers this to 0x1; executeBindings
     * resets it to 0.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
