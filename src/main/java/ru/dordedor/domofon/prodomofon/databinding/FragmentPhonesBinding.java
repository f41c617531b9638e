/*
 * Holds typed references to the views of the fragment_phones layout, so fragment code reaches them
 * without lookups by id. A generated subclass finds the views and passes them to the protected
 * constructor, which stores each one in a final field that never changes afterwards. The two
 * inflate methods are the usual way to get an instance: both hand the layout id to
 * DataBindingUtil, which inflates it and returns the matching binding. No variables are declared,
 * so the binding carries views only.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import ru.dordedor.domofon.prodomofon.R;

public abstract class FragmentPhonesBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton addPhoneBtn;

  @NonNull
  public final FloatingActionButton deletePhonesBtn;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final SwitchCompat editCalls;

  @NonNull
  public final CardView editCallsCardView;

  @NonNull
  public final FloatingActionsMenu keyButtonMenu;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView mainInstruction;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView requestsPlaceHolder;

  @NonNull
  public final LinearLayout saveWarnContainer;

  @NonNull
  public final TextView secondInstruction;

  @NonNull
  public final View viewEditCalls;

  /**
   * _localFieldCount goes straight to ViewDataBinding, and the subclass passes 0 because nothing
   * is observed. Each view argument must already be cast to its field's type.
   */
  protected FragmentPhonesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton addPhoneBtn, FloatingActionButton deletePhonesBtn, TextView descriptionText, SwitchCompat editCalls, CardView editCallsCardView, FloatingActionsMenu keyButtonMenu, RecyclerView list, TextView mainInstruction, SwipeRefreshLayout refreshLayout, TextView requestsPlaceHolder, LinearLayout saveWarnContainer, TextView secondInstruction, View viewEditCalls) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addPhoneBtn = addPhoneBtn;
    this.deletePhonesBtn = deletePhonesBtn;
    this.descriptionText = descriptionText;
    this.editCalls = editCalls;
    this.editCallsCardView = editCallsCardView;
    this.keyButtonMenu = keyButtonMenu;
    this.list = list;
    this.mainInstruction = mainInstruction;
    this.refreshLayout = refreshLayout;
    this.requestsPlaceHolder = requestsPlaceHolder;
    this.saveWarnContainer = saveWarnContainer;
    this.secondInstruction = secondInstruction;
    this.viewEditCalls = viewEditCalls;
  }

  @NonNull
  public static FragmentPhonesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so no parent layout params apply and the
    // caller must add getRoot() to the view tree itself.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_phones, null, false);
  }

  @NonNull
  public static FragmentPhonesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the layout is added to root at once; with false and a non-null root,
    // root still supplies the layout params, as a fragment's onCreateView needs.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_phones, root, attachToRoot);
  }
}
