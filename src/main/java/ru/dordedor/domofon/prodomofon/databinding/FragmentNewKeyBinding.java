/*
 * Holds the views of the new-key form: an add button, a list of contract cards, a top image, a key
 * field and a phone field each with its input layout, and a keyboard view. A subclass looks them
 * up and passes them to the protected constructor, which only stores them.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FragmentNewKeyBinding extends ViewDataBinding {
  @NonNull
  public final Button addNewObject;

  @NonNull
  public final RecyclerView contractsCardList;

  @NonNull
  public final ImageView icTop;

  @NonNull
  public final TextInputLayout keyInpLt;

  @NonNull
  public final TextInputEditText keyInputEt;

  @NonNull
  public final KeyboardView keyboardView;

  @NonNull
  public final TextInputLayout phoneInpLt;

  @NonNull
  public final TextInputEditText phoneInputEt;

  /**
   * _localFieldCount is handed to ViewDataBinding as the number of observed fields; the view
   * arguments follow the field order.
   */
  protected FragmentNewKeyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addNewObject, RecyclerView contractsCardList, ImageView icTop, TextInputLayout keyInpLt, TextInputEditText keyInputEt, KeyboardView keyboardView, TextInputLayout phoneInpLt, TextInputEditText phoneInputEt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addNewObject = addNewObject;
    this.contractsCardList = contractsCardList;
    this.icTop = icTop;
    this.keyInpLt = keyInpLt;
    this.keyInputEt = keyInputEt;
    this.keyboardView = keyboardView;
    this.phoneInpLt = phoneInpLt;
    this.phoneInputEt = phoneInputEt;
  }
}
