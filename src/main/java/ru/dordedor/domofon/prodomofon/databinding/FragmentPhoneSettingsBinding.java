/*
 * Holds the phone settings views: an add button, two switches, two contract text views, a save
 * warning container, a schedule list and a title text view. Both inflate methods call
 * DataBindingUtil.inflate with the fragment_phone_settings layout, which picks the binding class
 * registered for it; the single-argument form passes no parent and no attachment.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import ru.dordedor.domofon.prodomofon.R;

public abstract class FragmentPhoneSettingsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton addBtn;

  @NonNull
  public final SwitchCompat alwaysSwitch;

  @NonNull
  public final TextView contractAddress;

  @NonNull
  public final TextView contractNumber;

  @NonNull
  public final SwitchCompat gsmSwitch;

  @NonNull
  public final LinearLayout saveWarnContainer;

  @NonNull
  public final RecyclerView scheduleList;

  @NonNull
  public final TextView xiaomiTitle;

  /**
   * _localFieldCount is forwarded to ViewDataBinding; each view argument is stored into the field
   * of the same name.
   */
  protected FragmentPhoneSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton addBtn, SwitchCompat alwaysSwitch, TextView contractAddress, TextView contractNumber, SwitchCompat gsmSwitch, LinearLayout saveWarnContainer, RecyclerView scheduleList, TextView xiaomiTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addBtn = addBtn;
    this.alwaysSwitch = alwaysSwitch;
    this.contractAddress = contractAddress;
    this.contractNumber = contractNumber;
    this.gsmSwitch = gsmSwitch;
    this.saveWarnContainer = saveWarnContainer;
    this.scheduleList = scheduleList;
    this.xiaomiTitle = xiaomiTitle;
  }

  @NonNull
  public static FragmentPhoneSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_phone_settings, null, false);
  }

  @NonNull
  public static FragmentPhoneSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root, which must then be non-null; the
    // generic result is typed by this return, so another binding class would fail the cast.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_phone_settings, root, attachToRoot);
  }
}
