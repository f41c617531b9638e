/*
 * Declares the number text, the remove view and the bindable Long number of a selected contract
 * row; the subclass turns the number into text.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class SelectedContractItemBinding extends ViewDataBinding {
  /**
   * Nullable Long, set through the subclass's setNumber.
   */
  @Bindable
  protected Long mNumber;

  @NonNull
  public final TextView numberTv;

  @NonNull
  public final LinearLayout removeView;

  protected SelectedContractItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView numberTv, LinearLayout removeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.numberTv = numberTv;
    this.removeView = removeView;
  }
}
