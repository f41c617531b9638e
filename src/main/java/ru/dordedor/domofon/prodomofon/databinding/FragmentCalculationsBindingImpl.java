/*
 * Fills the calculations screen binding from an eight-slot array that mapBindings builds from the
 * id table, with the root in slot 0 and the seven named views in slots 1 to 7. Every binding hook
 * is empty or returns false, so the binding never schedules a pass and never reports pending work.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_calculations.xml: finds its views by id (no variables).
 */
public class FragmentCalculationsBindingImpl extends FragmentCalculationsBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The slot numbers here must match the indices read in the private constructor, which
        // passes them in the order the base constructor expects; for example, tvBalance comes from
        // slot 6 as the sixth view.
        sViewsWithIds.put(R.id.bottomActionBtn, 1);
        sViewsWithIds.put(R.id.contractLoadingProgress, 2);
        sViewsWithIds.put(R.id.infoItemsList, 3);
        sViewsWithIds.put(R.id.placeHolder, 4);
        sViewsWithIds.put(R.id.refreshLayout, 5);
        sViewsWithIds.put(R.id.tvBalance, 6);
        sViewsWithIds.put(R.id.webView, 7);
    }

    public FragmentCalculationsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private FragmentCalculationsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[1]
                , (android.widget.ProgressBar) bindings[2]
                , (androidx.recyclerview.widget.RecyclerView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[5]
                , (android.widget.TextView) bindings[6]
                , (android.webkit.WebView) bindings[7]
        );
        // Clears the root's plain tag, which mapBindings uses to find bound views, before
        // setRootTag attaches this binding to the root.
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
