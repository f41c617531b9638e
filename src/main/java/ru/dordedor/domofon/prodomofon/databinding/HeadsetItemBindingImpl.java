/*
 * Binds a HeadsetDevice to a headset list item, putting its name and description into two text
 * views and finding nine more views by id for the base class fields. setDevice or invalidateAll
 * sets bits in mDirtyFlags and asks for a rebind. executeBindings later takes and clears those
 * bits and copies the device's strings into the views. The device is not observed, so edits inside
 * it appear only after setDevice or invalidateAll is called again.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import dev.zero.application.network.models.HeadsetDevice;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class HeadsetItemBindingImpl extends HeadsetItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps view ids to slots in the 12-slot bindings array, so slots 3 to 11 are found by id.
        // Slots 0 to 2 are the root and the two tagged text views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362110, 3);
        sViewsWithIds.put(2131362108, 4);
        sViewsWithIds.put(2131361898, 5);
        sViewsWithIds.put(2131362061, 6);
        sViewsWithIds.put(2131361963, 7);
        sViewsWithIds.put(2131361973, 8);
        sViewsWithIds.put(2131362521, 9);
        sViewsWithIds.put(2131362223, 10);
        sViewsWithIds.put(2131362263, 11);
    }
    @Nullable
    private final RelativeLayout mboundView0;
    /**
     * Bit 0x1 marks a new device and bit 0x2 a full invalidation. The starting -1 is replaced by
     * 0x2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public HeadsetItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private HeadsetItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[7]
                , (Button) bindings[8]
                , (Button) bindings[6]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[2]
                , (ImageView) bindings[3]
                , (AppCompatTextView) bindings[1]
                , (View) bindings[10]
                , (HtmlTextView) bindings[11]
                , (Button) bindings[9]
        );
        this.deviceDescrTv.setTag(null);
        this.deviceNameTv.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Setting 0x2 makes the first pass fill both text views even if no device is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 12 is the "device" variable id
        if (12 == variableId) {
            setDevice((HeadsetDevice) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setDevice(@Nullable HeadsetDevice Device) {
        this.mDevice = Device;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    /**
     * The base class gets a field count of 0, so no object is observed and there is never a field
     * change to act on.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and zeroing the flags in one locked step means a setter that runs during
            // this pass sets fresh bits and causes another rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field
        HeadsetDevice Device = mDevice;

        // 0x3 covers a new device and invalidateAll alike. A null device, as right after
        // construction, gives both views null text.
        if ((dirtyFlags & 0x3L) != 0) {
            String DeviceNameString = null;
            String DeviceDescString = null;

            if (Device != null) {
                DeviceNameString = Device.getName();
                DeviceDescString = Device.getDesc();
            }

            // setters
            TextViewBindingAdapter.setText(this.deviceDescrTv, DeviceDescString);
            TextViewBindingAdapter.setText(this.deviceNameTv, DeviceNameString);
        }
    }
}
