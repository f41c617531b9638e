/*
 * Builds the phones-screen binding from an already inflated root view. A static id table tells
 * mapBindings which slot of a 14-entry array each view goes to, and the private constructor casts
 * those slots into the base class fields. A dirty-flag field then tracks whether a rebind is
 * pending: invalidateAll raises it and schedules a pass, and executeBindings clears it. With no
 * variables or observed fields, a rebind does nothing but clear the flag.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Binding of fragment_phones.xml: the views found by id, no bound values.
 */
public class FragmentPhonesBindingImpl extends FragmentPhonesBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each value is an index into the array mapBindings returns, and it must match the
        // bindings[] index cast in the private constructor; for example R.id.list maps to 7, which
        // becomes the RecyclerView field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.addPhoneBtn, 1);
        sViewsWithIds.put(R.id.deletePhonesBtn, 2);
        sViewsWithIds.put(R.id.descriptionText, 3);
        sViewsWithIds.put(R.id.editCalls, 4);
        sViewsWithIds.put(R.id.editCallsCardView, 5);
        sViewsWithIds.put(R.id.keyButtonMenu, 6);
        sViewsWithIds.put(R.id.list, 7);
        sViewsWithIds.put(R.id.mainInstruction, 8);
        sViewsWithIds.put(R.id.refreshLayout, 9);
        sViewsWithIds.put(R.id.requestsPlaceHolder, 10);
        sViewsWithIds.put(R.id.saveWarnContainer, 11);
        sViewsWithIds.put(R.id.secondInstruction, 12);
        sViewsWithIds.put(R.id.viewEditCalls, 13);
    }

    public FragmentPhonesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the array size, the 13 id slots plus slot 0, and the null argument means the
        // layout has no included bindings.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }
    private FragmentPhonesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[1]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (com.getbase.floatingactionbutton.FloatingActionsMenu) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[13]
            );
        ((View) bindings[0]).setTag(null);
        // setRootTag stores this binding on the root so it can be found again from the view;
        // invalidateAll then sets the one dirty bit and schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used because there are no variables, and any non-zero value makes
                // hasPendingBindings return true.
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
        // The layout declares no variables, so every variable id is refused.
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
     * Field initializers run before the constructor body, so this all-ones value lasts only until
     * the constructor's invalidateAll lowers it to 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
