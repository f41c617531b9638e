/*
 * Holds typed references to the keys screen's views: a swipe-refresh container with a list and a
 * placeholder text, and a floating menu with four action buttons. The constructor only stores the
 * views it receives and passes the component, root and observable-field count to ViewDataBinding.
 * A subclass finds the views and hands them in. No bindable variables are declared.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public abstract class KeysFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton addKeyBtn;

  @NonNull
  public final FloatingActionButton combineKeys;

  @NonNull
  public final FloatingActionButton deleteKeyBtn;

  @NonNull
  public final FloatingActionsMenu keyButtonMenu;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView placeHolderTv;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final FloatingActionButton unlockKeyBtn;

  /**
   * _localFieldCount is the number of observable fields the binding tracks;
   * KeysFragmentBindingImpl passes 0.
   */
  protected KeysFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton addKeyBtn, FloatingActionButton combineKeys,
      FloatingActionButton deleteKeyBtn, FloatingActionsMenu keyButtonMenu, RecyclerView list,
      TextView placeHolderTv, SwipeRefreshLayout refreshLayout,
      FloatingActionButton unlockKeyBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addKeyBtn = addKeyBtn;
    this.combineKeys = combineKeys;
    this.deleteKeyBtn = deleteKeyBtn;
    this.keyButtonMenu = keyButtonMenu;
    this.list = list;
    this.placeHolderTv = placeHolderTv;
    this.refreshLayout = refreshLayout;
    this.unlockKeyBtn = unlockKeyBtn;
  }
}
