/*
 * Finds four views by id and passes them to the base class; no dirty flags are kept, so
 * invalidateAll and executeBindings do nothing and hasPendingBindings always returns false.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_messages.xml: finds its views by id (no variables).
 */
public class FragmentMessagesBindingImpl extends FragmentMessagesBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btnSend, 1);
        sViewsWithIds.put(R.id.etMessage, 2);
        sViewsWithIds.put(R.id.messagesList, 3);
        sViewsWithIds.put(R.id.messagesRefreshLayout, 4);
    }

    public FragmentMessagesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 and the four mapped ids at 1 to 4; null means no included
        // layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private FragmentMessagesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[1]
                , (android.widget.EditText) bindings[2]
                , (androidx.recyclerview.widget.RecyclerView) bindings[3]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
        );
        // The root's tag is cleared and then replaced by this binding, so the binding can later be
        // found from the view; no initial rebind is requested.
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
