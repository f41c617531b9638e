/*
 * Exposes a request-description layout's input layout, problem text field and remake container,
 * together with the ServiceRequestVM they show. A subclass supplies setRequest and the binding
 * work.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ServiceRequestVM;

public abstract class RequestDescriptionBinding extends ViewDataBinding {

    @NonNull
    public final TextInputLayout currInpLt;

    @NonNull
    public final EditText problemEt;

    @NonNull
    public final LinearLayout remakeContainer;
    /**
     * Holds the current view model, written by the subclass's setRequest; it may be null.
     */
    protected ServiceRequestVM mRequest;

    protected RequestDescriptionBinding(Object _bindingComponent, View _root, int _localFieldCount, TextInputLayout currInpLt, EditText problemEt, LinearLayout remakeContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.currInpLt = currInpLt;
        this.problemEt = problemEt;
        this.remakeContainer = remakeContainer;
    }

    public abstract void setRequest(@Nullable ServiceRequestVM Request);

    public static RequestDescriptionBinding inflate(LayoutInflater layoutInflater) {
        // Uses the default DataBindingComponent set through DataBindingUtil, which is null when
        // none has been set.
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RequestDescriptionBinding inflate(LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must place the root view
        // itself. The cast assumes the layout's binding class extends this type.
        return (RequestDescriptionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.request_description, null, false, component);
    }

}
