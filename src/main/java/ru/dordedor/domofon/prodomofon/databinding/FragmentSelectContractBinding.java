/*
 * Gives typed access to the select-contract screen's list, its placeholder text and its select
 * button. A generated subclass fills these fields once through the protected constructor, and the
 * class declares no inflate helper and no variables.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentSelectContractBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView placeHolder;

  @NonNull
  public final Button selectButton;

  protected FragmentSelectContractBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView list, TextView placeHolder, Button selectButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
    this.placeHolder = placeHolder;
    this.selectButton = selectButton;
  }
}
