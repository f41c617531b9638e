/*
 * Holds the action button, list, placeholder text and refresh layout of the key shops screen as
 * final fields, assigned once in the constructor from views a subclass has found; it declares no
 * inflate helper and no bound variable.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class FragmentKeyShopsBinding extends ViewDataBinding {
  @NonNull
  public final Button bottomActionBtn;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView placeHolderTv;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * The views are stored unchecked, in button, list, placeholder, refresh order.
   */
  protected FragmentKeyShopsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button bottomActionBtn, RecyclerView list, TextView placeHolderTv, SwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomActionBtn = bottomActionBtn;
    this.list = list;
    this.placeHolderTv = placeHolderTv;
    this.refreshLayout = refreshLayout;
  }
}
