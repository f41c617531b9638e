/*
 * Inflates the headset root layout unattached and binds it, or binds an existing root, looking up
 * the tab layout and pager by id. bind throws if either is missing, so a returned binding always
 * holds both.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.custom.LockableViewPager;

/**
 * View binding of fragment_headset_root.xml: the tabs and the lockable pager.
 */
public final class FragmentHeadsetRootBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TabLayout tabsLayout;
    @NonNull
    public final LockableViewPager viewPager;

    private FragmentHeadsetRootBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabsLayout, @NonNull LockableViewPager viewPager) {
        this.rootView = rootView;
        this.tabsLayout = tabsLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHeadsetRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false and adds the view afterwards if asked;
        // attachToParent true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.fragment_headset_root, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static FragmentHeadsetRootBinding bind(@NonNull View rootView) {
        TabLayout tabsLayout = ViewBindings.findChildViewById(rootView, R.id.tabsLayout);
        LockableViewPager viewPager = ViewBindings.findChildViewById(rootView, R.id.viewPager);
        // Both lookups run before the check. The message names tabsLayout whenever it is missing,
        // even if the pager is missing too, and names the pager only when the tabs were found.
        if (tabsLayout == null || viewPager == null) {
            throw new NullPointerException("Missing required view in fragment_headset_root: " + rootView.getResources().getResourceName(tabsLayout == null ? R.id.tabsLayout : R.id.viewPager));
        }
        // The cast requires the root to be a LinearLayout; any other view type throws
        // ClassCastException.
        return new FragmentHeadsetRootBinding((LinearLayout) rootView, tabsLayout, viewPager);
    }
}
