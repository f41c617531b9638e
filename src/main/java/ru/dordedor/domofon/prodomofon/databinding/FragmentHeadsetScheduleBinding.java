/*
 * Declares the unsaved-changes container and the included schedule card binding as final fields,
 * set once by the subclass constructor. The inflate helpers route through the data binding
 * library.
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
 * Base binding of fragment_headset_schedule.xml. The handset schedule: the unsaved-changes warning and the included schedule card.
 */
public abstract class FragmentHeadsetScheduleBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout saveWarnContainer;
    @NonNull
    public final ScheduleLayoutBinding scheduleLayout;

    protected FragmentHeadsetScheduleBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout saveWarnContainer, ScheduleLayoutBinding scheduleLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.saveWarnContainer = saveWarnContainer;
        this.scheduleLayout = scheduleLayout;
    }

    @NonNull
    public static FragmentHeadsetScheduleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the root gets no parent layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHeadsetScheduleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The cast holds only if the data binding library returns a FragmentHeadsetScheduleBinding
        // for R.layout.fragment_headset_schedule; otherwise it throws ClassCastException.
        return (FragmentHeadsetScheduleBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_headset_schedule, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
