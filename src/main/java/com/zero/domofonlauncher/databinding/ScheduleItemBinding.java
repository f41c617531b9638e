/*
 * Binds an inflated schedule row, exposing its start and end time labels, seven day labels, their
 * containers and the row's switch. Only bind creates instances. It takes a view that is already
 * inflated and searches for each child in declaration order. It then either returns a binding with
 * all twelve child fields set or throws on the first child it cannot find.
 */
package com.zero.domofonlauncher.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.zero.domofonlauncher.R;

public final class ScheduleItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Here the day views are text labels, while the dialog binding uses buttons under the same day_0
   * to day_6 ids. Each binding searches only under the root it is given.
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

  @NonNull
  public final SwitchCompat itemSwitch;

  @NonNull
  public final LinearLayoutCompat startContainer;

  @NonNull
  public final AppCompatTextView startTime;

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

  @NonNull
  public static ScheduleItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // A null lookup breaks out with id left on the failing view. For example, if endTime is
    // missing, id is R.id.endTime and itemSwitch, start_container and startTime are never
    // searched.
    missingId: {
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

      // daysContainer is looked up after its seven day labels, so a missing day label is reported
      // even when the container is also absent.
      id = R.id.days_container;
      LinearLayoutCompat daysContainer = ViewBindings.findChildViewById(rootView, id);
      if (daysContainer == null) {
        break missingId;
      }

      id = R.id.endTime;
      AppCompatTextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.itemSwitch;
      SwitchCompat itemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitch == null) {
        break missingId;
      }

      id = R.id.start_container;
      LinearLayoutCompat startContainer = ViewBindings.findChildViewById(rootView, id);
      if (startContainer == null) {
        break missingId;
      }

      id = R.id.startTime;
      AppCompatTextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all twelve lookups succeed, so a wrong root
      // type surfaces as ClassCastException rather than as a missing-view error.
      return new ScheduleItemBinding((RelativeLayout) rootView, day0, day1, day2, day3, day4, day5,
          day6, daysContainer, endTime, itemSwitch, startContainer, startTime);
    }
    // id still names the child whose lookup failed, so the message carries that child's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
