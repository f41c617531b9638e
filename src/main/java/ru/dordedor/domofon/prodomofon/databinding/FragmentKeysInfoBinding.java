/*
 * Keeps the tab strip and view pager of the key info screen, plus a nullable Contract that the
 * subclass sets through setContract and getContract reads back.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import dev.zero.application.network.models.Contract;

public abstract class FragmentKeysInfoBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout tabsLayout;

  @NonNull
  public final ViewPager viewPager;

  @Nullable
  protected Contract mContract;

  protected FragmentKeysInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TabLayout tabsLayout, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabsLayout = tabsLayout;
    this.viewPager = viewPager;
  }

  /**
   * The implementation stores the value in mContract and marks the binding dirty; null is
   * accepted.
   */
  public abstract void setContract(@Nullable Contract contract);

  @Nullable
  public Contract getContract() {
    return mContract;
  }
}
