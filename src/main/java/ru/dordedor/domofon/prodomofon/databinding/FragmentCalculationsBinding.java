/*
 * Declares the views of the calculations screen as final fields, filled once by the subclass
 * constructor. The inflate helpers route through the data binding library rather than building the
 * binding directly.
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
 * Base binding of fragment_calculations.xml. Calculations or services of one contract: balance, list, web page, bottom button.
 */
public abstract class FragmentCalculationsBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.Button bottomActionBtn;
    @NonNull
    public final android.widget.ProgressBar contractLoadingProgress;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView infoItemsList;
    @NonNull
    public final android.widget.TextView placeHolder;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout;
    @NonNull
    public final android.widget.TextView tvBalance;
    @NonNull
    public final android.webkit.WebView webView;

    /**
     * _localFieldCount is passed straight to ViewDataBinding, which allocates that many field
     * observers; the views are stored unchecked, so the subclass must pass them in this parameter
     * order.
     */
    protected FragmentCalculationsBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button bottomActionBtn, android.widget.ProgressBar contractLoadingProgress, androidx.recyclerview.widget.RecyclerView infoItemsList, android.widget.TextView placeHolder, androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout, android.widget.TextView tvBalance, android.webkit.WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomActionBtn = bottomActionBtn;
        this.contractLoadingProgress = contractLoadingProgress;
        this.infoItemsList = infoItemsList;
        this.placeHolder = placeHolder;
        this.refreshLayout = refreshLayout;
        this.tvBalance = tvBalance;
        this.webView = webView;
    }

    @NonNull
    public static FragmentCalculationsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the root gets no parent layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCalculationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // inflateInternal inflates the layout and returns the binding created for it with the
        // default component; the cast holds only if that binding is a FragmentCalculationsBinding.
        return (FragmentCalculationsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_calculations, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
