/*
 * Builds the requests-screen binding from an inflated root. mapBindings fills a 4-slot array from
 * the id table, and the private constructor casts slots 1 to 3 into the base fields. Unlike the
 * phones and select-contract bindings, it keeps no dirty flag: invalidateAll and executeBindings
 * do nothing, and hasPendingBindings always returns false.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_requests.xml: finds its views by id (no variables).
 */
public class FragmentRequestsBindingImpl extends FragmentRequestsBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The indexes must match the bindings[] casts in the private constructor, and slot 0 is
        // not in the table.
        sViewsWithIds.put(R.id.list, 1);
        sViewsWithIds.put(R.id.requestsPlaceHolder, 2);
        sViewsWithIds.put(R.id.requestsRefreshLayout, 3);
    }

    public FragmentRequestsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentRequestsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
        );
        // Clears the root's tag, after which setRootTag stores this binding on the root so it can
        // be found from the view.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
