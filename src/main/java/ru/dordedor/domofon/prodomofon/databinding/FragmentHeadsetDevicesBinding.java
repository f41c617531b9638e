/*
 * Declares the list, placeholder text and refresh layout of the handset devices screen as final
 * fields, set once by the subclass constructor. Inflation is delegated to the data binding
 * library, and the no-parent overload inflates without attaching.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Base binding of fragment_headset_devices.xml. The apartment handset devices list.
 */
public abstract class FragmentHeadsetDevicesBinding extends ViewDataBinding {

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView list;
    @NonNull
    public final android.widget.TextView placeHolderTv;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;

    /**
     * The views are stored without checks, so they must arrive in list, placeholder, refresh
     * order.
     */
    protected FragmentHeadsetDevicesBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView list, android.widget.TextView placeHolderTv, androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
        this.placeHolderTv = placeHolderTv;
        this.refreshLayout = refreshLayout;
    }

    @NonNull
    public static FragmentHeadsetDevicesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHeadsetDevicesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Returns whatever binding inflateInternal builds for R.layout.fragment_headset_devices
        // with the default component; the cast requires it to be a FragmentHeadsetDevicesBinding,
        // or it throws ClassCastException.
        return (FragmentHeadsetDevicesBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_headset_devices, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
