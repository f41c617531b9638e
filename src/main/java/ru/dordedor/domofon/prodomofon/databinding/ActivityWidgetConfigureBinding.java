/*
 * Declares the data-binding class for a layout with one button and one spinner; subclasses pass
 * the two views in, and the ViewDataBinding base receives the binding component, the root and the
 * count of observed fields.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityWidgetConfigureBinding extends ViewDataBinding {
  @NonNull
  public final Button addButton;

  @NonNull
  public final AppCompatSpinner contractSpinner;

  protected ActivityWidgetConfigureBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button addButton, AppCompatSpinner contractSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = addButton;
    this.contractSpinner = contractSpinner;
  }
}
