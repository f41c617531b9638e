/*
 * Holds the web view and its refresh layout for the widget info page as final fields, set once in
 * the constructor that subclasses call with the views they found; no inflate helper or bound
 * variable is declared.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Base binding of the widget info page: the web view inside its refresh layout.
 */
public abstract class FragmentAboutWidgetBinding extends ViewDataBinding {
  @NonNull
  public final WebView aboutWebView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  protected FragmentAboutWidgetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, WebView aboutWebView, SwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutWebView = aboutWebView;
    this.refreshLayout = refreshLayout;
  }
}
