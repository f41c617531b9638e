/*
 * Declares the data-binding class for a calculation row with three text views and a CalculationsVM
 * variable named calc. The text views are fixed at construction, while the variable is set later
 * through setCalc, which a subclass must implement.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import ru.dordedor.domofon.prodomofon.ui.viewmodel.CalculationsVM;

public abstract class CalculationItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView costTv;

  @NonNull
  public final AppCompatTextView dateOfCalcTv;

  @NonNull
  public final AppCompatTextView infoTextTv;

  /**
   * Holds the value given to setCalc; it is protected so the implementing subclass can store and
   * read it.
   */
  protected CalculationsVM mCalc;

  protected CalculationItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView costTv, AppCompatTextView dateOfCalcTv, AppCompatTextView infoTextTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.costTv = costTv;
    this.dateOfCalcTv = dateOfCalcTv;
    this.infoTextTv = infoTextTv;
  }

  public abstract void setCalc(@Nullable CalculationsVM calc);
}
