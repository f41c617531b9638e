/*
 * Holds references to the views of one schedule row: seven day labels, start and end time texts,
 * their containers and a switch. bind is the only way to get an instance; it looks up each child
 * by id in a fixed order and throws on the first one missing, so every field of a returned binding
 * is set. This class has no inflate helper, so the caller inflates the row view itself and passes
 * it to bind.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

/**
 * Fields are final, so a binding stays tied to the one view tree it was created from.
 */
public final class ScheduleItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * day0 to day6 are text labels here, not buttons, each matched to ids day_0 to day_6.
   */
  @NonNull
  public final AppCompatTextView day0;

  @NonNull
  public final AppCompatTextView day1;

  @NonNull
  public final AppCompatTextView day2;

  @NonNull
  public final AppCompatTextView day3;

  @NonNull
  public final AppCompatTextView day4;

  @NonNull
  public final AppCompatTextView day5;

  @NonNull
  public final AppCompatTextView day6;

  @NonNull
  public final LinearLayoutCompat daysContainer;

  @NonNull
  public final AppCompatTextView endTime;

  /**
   * The switch is only referenced; its listener and checked state are not set by this class.
   */
  @NonNull
  public final SwitchCompat itemSwitch;

  @NonNull
  public final LinearLayoutCompat startContainer;

  @NonNull
  public final AppCompatTextView startTime;

  /**
   * Private; only bind calls it, after every lookup has returned non-null.
   */
  private ScheduleItemBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatTextView day0,
      @NonNull AppCompatTextView day1, @NonNull AppCompatTextView day2,
      @NonNull AppCompatTextView day3, @NonNull AppCompatTextView day4,
      @NonNull AppCompatTextView day5, @NonNull AppCompatTextView day6,
      @NonNull LinearLayoutCompat daysContainer, @NonNull AppCompatTextView endTime,
      @NonNull SwitchCompat itemSwitch, @NonNull LinearLayoutCompat startContainer,
      @NonNull AppCompatTextView startTime) {
    this.rootView = rootView;
    this.day0 = day0;
    this.day1 = day1;
    this.day2 = day2;
    this.day3 = day3;
    this.day4 = day4;
    this.day5 = day5;
    this.day6 = day6;
    this.daysContainer = daysContainer;
    this.endTime = endTime;
    this.itemSwitch = itemSwitch;
    this.startContainer = startContainer;
    this.startTime = startTime;
  }

  /**
   * rootView must be a RelativeLayout; any other type fails the final cast even when all children
   * exist.
   */
  @NonNull
  public static ScheduleItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the block
    // and its id is reported below.
    int id;
    missingId: {
      // Checks run from day_0 to day_6, then the containers, times and switch in the order below;
      // if several views are missing, the earliest in this order is the one reported.
      id = R.id.day_0;
      AppCompatTextView day0 = ViewBindings.findChildViewById(rootView, id);
      if (day0 == null) {
        break missingId;
      }

      id = R.id.day_1;
      AppCompatTextView day1 = ViewBindings.findChildViewById(rootView, id);
      if (day1 == null) {
        break missingId;
      }

      id = R.id.day_2;
      AppCompatTextView day2 = ViewBindings.findChildViewById(rootView, id);
      if (day2 == null) {
        break missingId;
      }

      id = R.id.day_3;
      AppCompatTextView day3 = ViewBindings.findChildViewById(rootView, id);
      if (day3 == null) {
        break missingId;
      }

      id = R.id.day_4;
      AppCompatTextView day4 = ViewBindings.findChildViewById(rootView, id);
      if (day4 == null) {
        break missingId;
      }

      id = R.id.day_5;
      AppCompatTextView day5 = ViewBindings.findChildViewById(rootView, id);
      if (day5 == null) {
        break missingId;
      }

      id = R.id.day_6;
      AppCompatTextView day6 = ViewBindings.findChildViewById(rootView, id);
      if (day6 == null) {
        break missingId;
      }

      id = R.id.days_container;
      LinearLayoutCompat daysContainer = ViewBindings.findChildViewById(rootView, id);
      if (daysContainer == null) {
        break missingId;
      }

      id = R.id.end_time;
      AppCompatTextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.item_switch;
      SwitchCompat itemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitch == null) {
        break missingId;
      }

      id = R.id.start_container;
      LinearLayoutCompat startContainer = ViewBindings.findChildViewById(rootView, id);
      if (startContainer == null) {
        break missingId;
      }

      id = R.id.start_time;
      AppCompatTextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      // The cast comes only after all lookups, so a wrong root type surfaces only when every child
      // was found.
      return new ScheduleItemBinding((RelativeLayout) rootView, day0, day1, day2, day3, day4, day5,
          day6, daysContainer, endTime, itemSwitch, startContainer, startTime);
    }
    // The message appends the full resource name of the missing id, for example ending in
    // item_switch if that switch was the one not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
