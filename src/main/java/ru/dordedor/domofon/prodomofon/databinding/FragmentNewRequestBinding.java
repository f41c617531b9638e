/*
 * Holds the add-request button, the contract spinner and the problem text field of the new-request
 * form. The static inflate methods go through ViewDataBinding with the default binding component
 * and cast what it returns.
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
 * Base binding of fragment_new_request.xml. The new service request form.
 */
public abstract class FragmentNewRequestBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.Button addNewRequest;
    @NonNull
    public final android.widget.Spinner contractSpinner;
    @NonNull
    public final android.widget.EditText problemEt;

    /**
     * _localFieldCount goes to ViewDataBinding; the three views arrive already cast.
     */
    protected FragmentNewRequestBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button addNewRequest, android.widget.Spinner contractSpinner, android.widget.EditText problemEt) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addNewRequest = addNewRequest;
        this.contractSpinner = contractSpinner;
        this.problemEt = problemEt;
    }

    @NonNull
    public static FragmentNewRequestBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller places the root view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNewRequestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // A layout that resolves to another binding class makes this cast throw
        // ClassCastException.
        return (FragmentNewRequestBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_new_request, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
