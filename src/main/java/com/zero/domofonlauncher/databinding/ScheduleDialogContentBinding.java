/*
 * Turns the schedule dialog layout into an object whose final fields point at its title, seven day
 * buttons, two time pickers, containers, divider lines and the add and close buttons. Callers
 * either inflate the layout through one of the inflate overloads, which both end in bind, or pass
 * an existing view straight to bind. bind resolves every child once, in a fixed order, and throws
 * on the first missing one, so a returned binding has every field set.
 */
package com.zero.domofonlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.zero.domofonlauncher.R;

public final class ScheduleDialogContentBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton addScheduleBtn;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final AppCompatButton closeButton;

  @NonNull
  public final AppCompatButton day0;

  @NonNull
  public final AppCompatButton day1;

  @NonNull
  public final AppCompatButton day2;

  @NonNull
  public final AppCompatButton day3;

  @NonNull
  public final AppCompatButton day4;

  @NonNull
  public final AppCompatButton day5;

  @NonNull
  public final AppCompatButton day6;

  @NonNull
  public final LinearLayoutCompat daysContainer;

  /**
   * This is the same object as rootView, because bind fills it by casting the root rather than by
   * searching for it.
   */
  @NonNull
  public final LinearLayoutCompat dialogRoot;

  @NonNull
  public final AppCompatTextView dialogTitle;

  @NonNull
  public final LinearLayout spinnersContainer;

  @NonNull
  public final TimePicker timePicker1;

  @NonNull
  public final TimePicker timePicker2;

  @NonNull
  public final View topLine;

  private ScheduleDialogContentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton addScheduleBtn, @NonNull View bottomLine,
      @NonNull LinearLayout buttonsContainer, @NonNull CardView cardView,
      @NonNull AppCompatButton closeButton, @NonNull AppCompatButton day0,
      @NonNull AppCompatButton day1, @NonNull AppCompatButton day2, @NonNull AppCompatButton day3,
      @NonNull AppCompatButton day4, @NonNull AppCompatButton day5, @NonNull AppCompatButton day6,
      @NonNull LinearLayoutCompat daysContainer, @NonNull LinearLayoutCompat dialogRoot,
      @NonNull AppCompatTextView dialogTitle, @NonNull LinearLayout spinnersContainer,
      @NonNull TimePicker timePicker1, @NonNull TimePicker timePicker2,
      @NonNull View topLine) {
    this.rootView = rootView;
    this.addScheduleBtn = addScheduleBtn;
    this.bottomLine = bottomLine;
    this.buttonsContainer = buttonsContainer;
    this.cardView = cardView;
    this.closeButton = closeButton;
    this.day0 = day0;
    this.day1 = day1;
    this.day2 = day2;
    this.day3 = day3;
    this.day4 = day4;
    this.day5 = day5;
    this.day6 = day6;
    this.daysContainer = daysContainer;
    this.dialogRoot = dialogRoot;
    this.dialogTitle = dialogTitle;
    this.spinnersContainer = spinnersContainer;
    this.timePicker1 = timePicker1;
    this.timePicker2 = timePicker2;
    this.topLine = topLine;
  }

  /**
   * Returns the same instance as dialogRoot.
   */
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleDialogContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleDialogContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the call returns the layout's own root rather than the
    // parent. A parent, when given, still supplies layout params for the root.
    View root = inflater.inflate(R.layout.launcher_schedule_dialog_content, parent, false);
    // With attachToParent true, the parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleDialogContentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id still set, so only the first missing
    // child is named. For example, without day_3, days 4 to 6 and every later child are never
    // searched.
    missingId: {
      id = R.id.addScheduleBtn;
      AppCompatButton addScheduleBtn = ViewBindings.findChildViewById(rootView, id);
      if (addScheduleBtn == null) {
        break missingId;
      }

      id = R.id.bottom_line;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // All seven day buttons, day_0 through day_6, are required. They are exposed as separate
      // fields, not as a collection.
      id = R.id.day_0;
      AppCompatButton day0 = ViewBindings.findChildViewById(rootView, id);
      if (day0 == null) {
        break missingId;
      }

      id = R.id.day_1;
      AppCompatButton day1 = ViewBindings.findChildViewById(rootView, id);
      if (day1 == null) {
        break missingId;
      }

      id = R.id.day_2;
      AppCompatButton day2 = ViewBindings.findChildViewById(rootView, id);
      if (day2 == null) {
        break missingId;
      }

      id = R.id.day_3;
      AppCompatButton day3 = ViewBindings.findChildViewById(rootView, id);
      if (day3 == null) {
        break missingId;
      }

      id = R.id.day_4;
      AppCompatButton day4 = ViewBindings.findChildViewById(rootView, id);
      if (day4 == null) {
        break missingId;
      }

      id = R.id.day_5;
      AppCompatButton day5 = ViewBindings.findChildViewById(rootView, id);
      if (day5 == null) {
        break missingId;
      }

      id = R.id.day_6;
      AppCompatButton day6 = ViewBindings.findChildViewById(rootView, id);
      if (day6 == null) {
        break missingId;
      }

      id = R.id.days_container;
      LinearLayoutCompat daysContainer = ViewBindings.findChildViewById(rootView, id);
      if (daysContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayoutCompat throws
      // ClassCastException here, before dialog_title and the children after it are checked.
      LinearLayoutCompat dialogRoot = (LinearLayoutCompat) rootView;

      id = R.id.dialog_title;
      AppCompatTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.spinnersContainer;
      LinearLayout spinnersContainer = ViewBindings.findChildViewById(rootView, id);
      if (spinnersContainer == null) {
        break missingId;
      }

      // timePicker1 is checked before timePicker2, so if both are missing the message names
      // timePicker1.
      id = R.id.timePicker1;
      TimePicker timePicker1 = ViewBindings.findChildViewById(rootView, id);
      if (timePicker1 == null) {
        break missingId;
      }

      id = R.id.timePicker2;
      TimePicker timePicker2 = ViewBindings.findChildViewById(rootView, id);
      if (timePicker2 == null) {
        break missingId;
      }

      id = R.id.top_line;
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is passed twice, as rootView and as
      // dialogRoot.
      return new ScheduleDialogContentBinding((LinearLayoutCompat) rootView, addScheduleBtn,
          bottomLine, buttonsContainer, cardView, closeButton, day0, day1, day2, day3, day4, day5,
          day6, daysContainer, dialogRoot, dialogTitle, spinnersContainer, timePicker1, timePicker2,
          topLine);
    }
    // getResourceName turns the numeric id back into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown before any binding is created, so callers never receive a partly
    // filled instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
