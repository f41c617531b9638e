/*
 * Connects a device-row layout to its four views through the data-binding base class. A static
 * table gives each view ID a slot, and mapBindings fills an array of five in that order. The
 * private constructor then hands the views to the base by slot and keeps the root LinearLayout
 * itself. No variables are bound, so the dirty flag only marks a pending rebind, which
 * executeBindings clears.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ru.dordedor.domofon.prodomofon.R;

public class BleDeviceItemBindingImpl extends BleDeviceItemBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow this table, with slot 0 left for the root: device_name is 1,
        // device_distance 2, open_btn 3 and callibrate_btn 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.device_name, 1);
        sViewsWithIds.put(R.id.device_distance, 2);
        sViewsWithIds.put(R.id.open_btn, 3);
        sViewsWithIds.put(R.id.callibrate_btn, 4);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public BleDeviceItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BleDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: slot 4 goes to
        // callibrateBtn first, then 2 to deviceDistance, 1 to deviceName and 3 to openBtn.
        super(bindingComponent, root, 0
            , (Button) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (Button) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with a rebind pending, which executeBindings clears without changing any view.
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
            // Reports pending work whenever any dirty bit is set, reading it under the same lock
            // that invalidateAll and executeBindings use when writing it.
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
