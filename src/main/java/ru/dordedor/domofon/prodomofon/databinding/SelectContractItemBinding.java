/*
 * Declares the views and the bindable contract variable of a contract selection row; the subclass
 * assigns the contract, formats it into the two text fields and tracks when they need refreshing.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import dev.zero.application.network.models.Contract;

public abstract class SelectContractItemBinding extends ViewDataBinding {
  /**
   * Set through the subclass's setContract; when it is null, bindings write a number of 0 and a
   * null address.
   */
  @Bindable
  protected Contract mContract;

  @NonNull
  public final AppCompatTextView contractAddress;

  @NonNull
  public final AppCompatTextView contractNumber;

  @NonNull
  public final RelativeLayout contractWrapper;

  @NonNull
  public final View delimiter;

  @NonNull
  public final CheckBox itemCheckBox;

  /**
   * The local field count is passed straight through; the subclass passes 0, as it observes no
   * fields.
   */
  protected SelectContractItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView contractAddress, AppCompatTextView contractNumber,
      RelativeLayout contractWrapper, View delimiter, CheckBox itemCheckBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contractAddress = contractAddress;
    this.contractNumber = contractNumber;
    this.contractWrapper = contractWrapper;
    this.delimiter = delimiter;
    this.itemCheckBox = itemCheckBox;
  }
}
