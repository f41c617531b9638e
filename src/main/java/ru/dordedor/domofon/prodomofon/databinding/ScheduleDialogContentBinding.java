/*
 * Holds direct references to every child view of the schedule dialog layout so callers can reach
 * them without repeated lookups. An instance comes only from bind, either called directly on an
 * existing view or reached through an inflate overload, which inflates the layout and then hands
 * the new view to bind. bind checks each required child by id in a fixed order and throws with the
 * first absent id's resource name, so a returned binding always has every field set.
 */
package ru.dordedor.domofon.prodomofon.databinding;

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

import ru.dordedor.domofon.prodomofon.R;

/**
 * All fields are final and are assigned once in the constructor, so a binding stays tied to the
 * view tree it was built from.
 */
public final class ScheduleDialogContentBinding {
  /**
   * The root view passed to bind; dialogRoot holds this same object, because bind casts the root
   * for both.
   */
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

  /**
   * day0 through day6 are seven separate buttons matched to ids day_0 to day_6; the binding keeps
   * them as separate fields, not an array, so any per-day loop has to name each one.
   */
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

  @NonNull
  public final LinearLayoutCompat dialogRoot;

  @NonNull
  public final AppCompatTextView dialogTitle;

  @NonNull
  public final LinearLayout spinnersContainer;

  /**
   * The two pickers are bound to time_picker_1 and time_picker_2; this class sets no value or mode
   * on them.
   */
  @NonNull
  public final TimePicker timePicker1;

  @NonNull
  public final TimePicker timePicker2;

  @NonNull
  public final View topLine;

  /**
   * Private, so bind is the only path that builds an instance, and it calls this only after every
   * lookup has succeeded.
   */
  private ScheduleDialogContentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton addScheduleBtn, @NonNull View bottomLine,
      @NonNull LinearLayout buttonsContainer, @NonNull CardView cardView,
      @NonNull AppCompatButton closeButton, @NonNull AppCompatButton day0,
      @NonNull AppCompatButton day1, @NonNull AppCompatButton day2, @NonNull AppCompatButton day3,
      @NonNull AppCompatButton day4, @NonNull AppCompatButton day5, @NonNull AppCompatButton day6,
      @NonNull LinearLayoutCompat daysContainer, @NonNull LinearLayoutCompat dialogRoot,
      @NonNull AppCompatTextView dialogTitle, @NonNull LinearLayout spinnersContainer,
      @NonNull TimePicker timePicker1, @NonNull TimePicker timePicker2, @NonNull View topLine) {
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
   * Returns the same object as dialogRoot.
   */
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the new view is detached and its root layout parameters are not
   * resolved against any container.
   */
  @NonNull
  public static ScheduleDialogContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleDialogContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, because attaching makes inflate return the parent instead of
    // the new view; the view is added by hand afterwards so bind always receives the inflated
    // root. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(2131558631, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleDialogContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the block
    // and its id is reported below.
    int id;
    missingId: {
      id = R.id.add_schedule_btn;
      // ViewBindings.findChildViewById returns null when no child view under rootView has the id,
      // which is what each null check below catches.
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

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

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

      // dialogRoot is not looked up: it is the root itself, so a root that is not a
      // LinearLayoutCompat fails here with a ClassCastException instead of the missing-view error.
      LinearLayoutCompat dialogRoot = (LinearLayoutCompat) rootView;

      id = R.id.dialog_title;
      AppCompatTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.spinners_container;
      LinearLayout spinnersContainer = ViewBindings.findChildViewById(rootView, id);
      if (spinnersContainer == null) {
        break missingId;
      }

      id = R.id.time_picker_1;
      TimePicker timePicker1 = ViewBindings.findChildViewById(rootView, id);
      if (timePicker1 == null) {
        break missingId;
      }

      id = R.id.time_picker_2;
      TimePicker timePicker2 = ViewBindings.findChildViewById(rootView, id);
      if (timePicker2 == null) {
        break missingId;
      }

      id = R.id.top_line;
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      return new ScheduleDialogContentBinding((LinearLayoutCompat) rootView, addScheduleBtn,
          bottomLine, buttonsContainer, cardView, closeButton, day0, day1, day2, day3, day4, day5,
          day6, daysContainer, dialogRoot, dialogTitle, spinnersContainer, timePicker1, timePicker2,
          topLine);
    }
    // id still holds the last id assigned before the break, which is the missing one; for example,
    // if only top_line is absent, every earlier check passes and the message names top_line's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
