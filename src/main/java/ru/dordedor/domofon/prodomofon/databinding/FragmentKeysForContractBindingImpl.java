/*
 * Locates the seven views by id when constructed, hands them to the base class and keeps a one-bit
 * dirty flag whose only effect is on hasPendingBindings, since no variables or observed fields
 * exist.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_keys_for_contract.xml: the views found by id, no bound values.
 */
public class FragmentKeysForContractBindingImpl extends FragmentKeysForContractBinding {

    /**
     * Maps each view id to its slot in the bindings array; slot 0 is left for the root, so the ids
     * take slots 1 to 7.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.addKeyBtn, 1);
        sViewsWithIds.put(R.id.changeCommentBtn, 2);
        sViewsWithIds.put(R.id.deleteKeyBtn, 3);
        sViewsWithIds.put(R.id.disabledKeysList, 4);
        sViewsWithIds.put(R.id.enabledKeysList, 5);
        sViewsWithIds.put(R.id.keyButtonMenu, 6);
        sViewsWithIds.put(R.id.refreshLayout, 7);
    }

    public FragmentKeysForContractBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is asked for 8 slots: the root plus the seven mapped ids; the null argument
        // means there are no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private FragmentKeysForContractBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[1]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[2]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (com.getbase.floatingactionbutton.FloatingActionsMenu) bindings[6]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[7]
            );
        ((View) bindings[0]).setTag(null);
        // Clearing the root's tag and then tagging it with this binding lets the binding be looked
        // up from the view later; invalidateAll then marks it dirty so a first executeBindings is
        // requested.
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
     * Starts with every bit set; the constructor replaces it with 0x1 and executeBindings resets
     * it to 0, so hasPendingBindings is true from construction until the first binding pass.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
