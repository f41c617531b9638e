/*
 * Declares the views of a cost row as final fields set once by the constructor: heading, info
 * text, cost text, a checkbox and a spacer view. It also holds the CostItemVM the row shows, and
 * the subclass in this package implements setCostVM to store it and refresh the row.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo.costs.CostItemVM;

public abstract class InfoItemBinding extends ViewDataBinding {
    // views
    @NonNull
    public final TextView costTv;
    @NonNull
    public final View fakeView;
    @NonNull
    public final TextView headerTv;
    @NonNull
    public final TextView infoTextTv;
    @NonNull
    public final AppCompatCheckBox serviceCheckBox;
    // variables
    @Nullable
    protected CostItemVM mCostVM;

    /**
     * _localFieldCount tells the base class how many observed objects to keep slots for. The views
     * arrive already cast from the bindings array.
     */
    protected InfoItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView costTv, View fakeView, TextView headerTv, TextView infoTextTv, AppCompatCheckBox serviceCheckBox
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.costTv = costTv;
        this.fakeView = fakeView;
        this.headerTv = headerTv;
        this.infoTextTv = infoTextTv;
        this.serviceCheckBox = serviceCheckBox;
    }

    public abstract void setCostVM(@Nullable CostItemVM CostVM);

}
