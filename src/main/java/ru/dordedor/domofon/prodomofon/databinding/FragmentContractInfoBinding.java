/*
 * Declares the tab strip and pager of the contract details screen as final fields, plus a nullable
 * contract slot that subclasses fill through setContract. The inflate helpers go through the data
 * binding library, which returns the binding made for R.layout.fragment_contract_info.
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
 * Base binding of fragment_contract_info.xml. The contract details screen: tabs over a pager; the contract variable is kept for the screen.
 */
public abstract class FragmentContractInfoBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.tabs.TabLayout tabsLayout;
    @NonNull
    public final androidx.viewpager.widget.ViewPager viewPager;
    /**
     * Protected and unset until setContract is called, so it may be null when read.
     */
    @Nullable
    protected dev.zero.application.network.models.Contract mContract;

    protected FragmentContractInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, com.google.android.material.tabs.TabLayout tabsLayout, androidx.viewpager.widget.ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabsLayout = tabsLayout;
        this.viewPager = viewPager;
    }

    public abstract void setContract(@Nullable dev.zero.application.network.models.Contract contract);

    @NonNull
    public static FragmentContractInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentContractInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The cast assumes the data binding library returns a FragmentContractInfoBinding for this
        // layout; a binding of another type would throw ClassCastException here.
        return (FragmentContractInfoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_contract_info, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
