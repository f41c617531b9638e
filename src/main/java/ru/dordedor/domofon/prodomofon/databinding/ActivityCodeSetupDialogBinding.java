/*
 * View binding for the code setup dialog layout. inflate inflates the layout with no parent and
 * wraps its LinearLayout root, and the constructor looks up the five child views by id. Each view
 * is found once and held in a final field, so callers reach it without further lookups.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Holds the code-length dialog's views: minus/plus buttons, the code line, cancel and save.
 */
public final class ActivityCodeSetupDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final AppCompatImageButton minusCodeBtn;
  @NonNull
  public final TextView codeTVTitle;
  @NonNull
  public final AppCompatImageButton plusCodeBtn;
  @NonNull
  public final Button cancelBtn;
  @NonNull
  public final Button saveCodeBtn;

  private ActivityCodeSetupDialogBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.minusCodeBtn = rootView.findViewById(R.id.minusCodeBtn);
    this.codeTVTitle = rootView.findViewById(R.id.codeTVTitle);
    this.plusCodeBtn = rootView.findViewById(R.id.plusCodeBtn);
    this.cancelBtn = rootView.findViewById(R.id.cancelBtn);
    this.saveCodeBtn = rootView.findViewById(R.id.saveCodeBtn);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCodeSetupDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not turn the root's layout attributes into layout params
    // here.
    View root = inflater.inflate(R.layout.activity_code_setup_dialog, null, false);
    // The cast requires the layout's root to be a LinearLayout.
    return new ActivityCodeSetupDialogBinding((LinearLayout) root);
  }
}
