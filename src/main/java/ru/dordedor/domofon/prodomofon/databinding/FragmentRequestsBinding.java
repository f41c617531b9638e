/*
 * Gives typed access to the three views of the requests layout: the list, its placeholder text and
 * the pull-to-refresh container. Instances come from the two inflate methods, which pass the
 * layout id and the global default binding component to ViewDataBinding.inflateInternal. The
 * generated subclass then fills the fields once through the protected constructor.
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
 * Base binding of fragment_requests.xml. The service requests list.
 */
public abstract class FragmentRequestsBinding extends ViewDataBinding {

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView list;
    @NonNull
    public final android.widget.TextView requestsPlaceHolder;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout requestsRefreshLayout;

    protected FragmentRequestsBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView list, android.widget.TextView requestsPlaceHolder, androidx.swiperefreshlayout.widget.SwipeRefreshLayout requestsRefreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
        this.requestsPlaceHolder = requestsPlaceHolder;
        this.requestsRefreshLayout = requestsRefreshLayout;
    }

    @NonNull
    public static FragmentRequestsBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with no parent and without attaching, so the caller places
        // getRoot() in the view tree.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRequestsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The cast holds because this layout resource maps to this binding type, and
        // getDefaultComponent returns null when no global component was set.
        return (FragmentRequestsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_requests, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
