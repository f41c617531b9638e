/*
 * Declares typed references to a phone row's views and two bindable variables, a Phone and an edit
 * flag. The views are an icon, a checkbox, a content container, a number text, a switch and a
 * plain view. The constructor only stores the views. The variables sit in protected fields for a
 * concrete subclass, which must also implement setEnableToEdit.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import dev.zero.application.network.models.Phone;

public abstract class PhoneItemBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView icGear;
    @NonNull
    public final androidx.appcompat.widget.AppCompatCheckBox phoneCheckbox;
    @NonNull
    public final android.widget.RelativeLayout phoneContent;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView phoneNumberTv;
    @NonNull
    public final androidx.appcompat.widget.SwitchCompat phoneSwitch;
    @NonNull
    public final android.view.View switchView;
    @Bindable
    protected Phone mPhone;
    /**
     * A boxed Boolean, so null is a possible value distinct from false.
     */
    @Bindable
    protected Boolean mEnableToEdit;

    protected PhoneItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageView icGear, androidx.appcompat.widget.AppCompatCheckBox phoneCheckbox, android.widget.RelativeLayout phoneContent, androidx.appcompat.widget.AppCompatTextView phoneNumberTv, androidx.appcompat.widget.SwitchCompat phoneSwitch, android.view.View switchView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icGear = icGear;
        this.phoneCheckbox = phoneCheckbox;
        this.phoneContent = phoneContent;
        this.phoneNumberTv = phoneNumberTv;
        this.phoneSwitch = phoneSwitch;
        this.switchView = switchView;
    }
    /**
     * Left abstract so the concrete binding supplies how the flag is stored and how the views are
     * updated; null is accepted.
     */
    public abstract void setEnableToEdit(@Nullable Boolean enableToEdit);

}
