/*
 * Finds the refresh layout and web view by id in an inflated widget info layout and hands them to
 * the base binding. Nothing is bound to them, so a binding pass only clears the dirty flag that
 * the constructor sets through invalidateAll.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.dordedor.domofon.prodomofon.R;

public class FragmentAboutWidgetBindingImpl extends FragmentAboutWidgetBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 holds the root FrameLayout.
        sViewsWithIds = new SparseIntArray();
        // refreshLayout goes to slot 1 and aboutWebView to slot 2; the count of 3 in the
        // constructor below covers slots 0 to 2.
        sViewsWithIds.put(R.id.refreshLayout, 1);
        sViewsWithIds.put(R.id.aboutWebView, 2);
    }

    public FragmentAboutWidgetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private FragmentAboutWidgetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes the web view before the refresh layout, so slot 2 is passed
        // first and slot 1 second; swapping them would fail the casts.
        super(bindingComponent, root, 0, (WebView) bindings[2], (SwipeRefreshLayout) bindings[1]);
        ((FrameLayout) bindings[0]).setTag(null);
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
        return true;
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
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
