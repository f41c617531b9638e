/*
 * Binds the new-phone layout, whose root is a ScrollView, to its add button, contract card list
 * and phone text field. inflate builds the view tree and hands it to bind, which looks up each
 * child by id in a fixed order and either returns the binding or throws naming the first view it
 * could not find.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

/**
 * View binding of fragment_new_phone.xml: the phone field, the chosen contracts and the add button.
 */
public final class FragmentNewPhoneBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button addNewObject;

  @NonNull
  public final RecyclerView contractsCardList;

  @NonNull
  public final EditText phoneInputEt;

  private FragmentNewPhoneBinding(@NonNull ScrollView rootView, @NonNull Button addNewObject,
      @NonNull RecyclerView contractsCardList, @NonNull EditText phoneInputEt) {
    this.rootView = rootView;
    this.addNewObject = addNewObject;
    this.contractsCardList = contractsCardList;
    this.phoneInputEt = phoneInputEt;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses the parent for layout parameters; the root is
    // then added by addView, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_new_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewPhoneBinding bind(@NonNull View rootView) {
    // Each lookup first stores its id here, so on break the exception names the view that was
    // missing: if contractsCardList and phoneInputEt are both absent, only contractsCardList is
    // reported.
    int id;
    missingId: {
      id = R.id.addNewObject;
      Button addNewObject = ViewBindings.findChildViewById(rootView, id);
      if (addNewObject == null) {
        break missingId;
      }

      id = R.id.contractsCardList;
      RecyclerView contractsCardList = ViewBindings.findChildViewById(rootView, id);
      if (contractsCardList == null) {
        break missingId;
      }

      id = R.id.phoneInputEt;
      EditText phoneInputEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputEt == null) {
        break missingId;
      }

      // Reached only when all three views exist; the cast fails with ClassCastException if the
      // root is not a ScrollView.
      return new FragmentNewPhoneBinding((ScrollView) rootView, addNewObject, contractsCardList,
          phoneInputEt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
