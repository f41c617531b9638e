/*
 * Looks up three views by id and passes them to the base class; it keeps no dirty state, so
 * invalidateAll and executeBindings are empty and hasPendingBindings always returns false.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_new_request.xml: finds its views by id (no variables).
 */
public class FragmentNewRequestBindingImpl extends FragmentNewRequestBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.addNewRequest, 1);
        sViewsWithIds.put(R.id.contractSpinner, 2);
        sViewsWithIds.put(R.id.problemEt, 3);
    }

    public FragmentNewRequestBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root at 0 and the button, spinner and text field at 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentNewRequestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[1]
                , (android.widget.Spinner) bindings[2]
                , (android.widget.EditText) bindings[3]
        );
        // The root's tag is cleared and replaced by this binding so the binding can be found from
        // the view; no rebind is requested because there is nothing to bind.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is rejected.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
