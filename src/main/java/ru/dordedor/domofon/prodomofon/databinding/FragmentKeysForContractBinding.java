/*
 * Holds direct references to the views of the keys-per-contract screen: three floating action
 * buttons, a floating actions menu, two lists and a pull-to-refresh container. A subclass finds
 * the views and passes them to the protected constructor, which stores each one once; nothing here
 * is bound to data.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public abstract class FragmentKeysForContractBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton addKeyBtn;

  @NonNull
  public final FloatingActionButton changeCommentBtn;

  @NonNull
  public final FloatingActionButton deleteKeyBtn;

  @NonNull
  public final RecyclerView disabledKeysList;

  @NonNull
  public final RecyclerView enabledKeysList;

  @NonNull
  public final FloatingActionsMenu keyButtonMenu;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observed fields, and the subclass
   * shown passes 0; the views arrive already cast, in the same order as the fields.
   */
  protected FragmentKeysForContractBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton addKeyBtn, FloatingActionButton changeCommentBtn, FloatingActionButton deleteKeyBtn, RecyclerView disabledKeysList, RecyclerView enabledKeysList, FloatingActionsMenu keyButtonMenu, SwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addKeyBtn = addKeyBtn;
    this.changeCommentBtn = changeCommentBtn;
    this.deleteKeyBtn = deleteKeyBtn;
    this.disabledKeysList = disabledKeysList;
    this.enabledKeysList = enabledKeysList;
    this.keyButtonMenu = keyButtonMenu;
    this.refreshLayout = refreshLayout;
  }
}
