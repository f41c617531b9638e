/*
 * Base binding for a row that shows one headset device. It exposes the row's text views, image,
 * three buttons, their two wrappers, a divider and an HTML-capable instructions view as final
 * fields set once in the constructor. The device itself lives in mDevice. setDevice is abstract,
 * so storing and applying a device is left to a subclass, while getDevice only reads the field.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import dev.zero.application.network.models.HeadsetDevice;

/**
 * Base binding for a headset device row: its views and the HeadsetDevice variable (id 12).
 */
public abstract class HeadsetItemBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout buttonsWrapper;
    @NonNull
    public final android.widget.LinearLayout buttonsWrapperInner;
    @NonNull
    public final android.widget.Button cancelRequestBtn;
    @NonNull
    public final android.widget.Button createRequestBtn;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView deviceCostTv;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView deviceDescrTv;
    @NonNull
    public final android.widget.ImageView deviceImageView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView deviceNameTv;
    @NonNull
    public final android.view.View horizontalDivider;
    @NonNull
    public final org.sufficientlysecure.htmltextview.HtmlTextView instructionsTv;
    @NonNull
    public final android.widget.Button payBtn;
    /**
     * Stays null until a subclass stores a device here, and getDevice returns it unchanged.
     */
    protected HeadsetDevice mDevice;

    protected HeadsetItemBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout buttonsWrapper, android.widget.LinearLayout buttonsWrapperInner, android.widget.Button cancelRequestBtn, android.widget.Button createRequestBtn, androidx.appcompat.widget.AppCompatTextView deviceCostTv, androidx.appcompat.widget.AppCompatTextView deviceDescrTv, android.widget.ImageView deviceImageView, androidx.appcompat.widget.AppCompatTextView deviceNameTv, android.view.View horizontalDivider, org.sufficientlysecure.htmltextview.HtmlTextView instructionsTv, android.widget.Button payBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonsWrapper = buttonsWrapper;
        this.buttonsWrapperInner = buttonsWrapperInner;
        this.cancelRequestBtn = cancelRequestBtn;
        this.createRequestBtn = createRequestBtn;
        this.deviceCostTv = deviceCostTv;
        this.deviceDescrTv = deviceDescrTv;
        this.deviceImageView = deviceImageView;
        this.deviceNameTv = deviceNameTv;
        this.horizontalDivider = horizontalDivider;
        this.instructionsTv = instructionsTv;
        this.payBtn = payBtn;
    }

    /**
     * Marked nullable, so a caller may pass null to clear the row's device.
     */
    public abstract void setDevice(@Nullable HeadsetDevice Device);

    /**
     * Returns null if no device has been stored yet.
     */
    @Nullable
    public HeadsetDevice getDevice() {
        return mDevice;
    }
}
