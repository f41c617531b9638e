/*
 * Wraps an already-inflated schedule card so callers can use typed fields for its add button,
 * always-on switch and schedule list instead of repeated lookups. Only bind builds instances. It
 * checks the three children in a fixed order and fails on the first one that is absent.
 */
package com.zero.domofonlauncher.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.zero.domofonlauncher.R;

public final class LauncherScheduleLayoutBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatButton addBtn;

  @NonNull
  public final SwitchCompat alwaysSwitch;

  @NonNull
  public final RecyclerView scheduleList;

  private LauncherScheduleLayoutBinding(@NonNull CardView rootView,
      @NonNull AppCompatButton addBtn, @NonNull SwitchCompat alwaysSwitch,
      @NonNull RecyclerView scheduleList) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.alwaysSwitch = alwaysSwitch;
    this.scheduleList = scheduleList;
  }

  @NonNull
  public static LauncherScheduleLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // A null lookup leaves this block through break, skipping the return, so id still holds the
    // failed view's id. For example, if alwaysSwitch is absent, scheduleList is never searched.
    missingId: {
      id = R.id.addBtn;
      AppCompatButton addBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.alwaysSwitch;
      SwitchCompat alwaysSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alwaysSwitch == null) {
        break missingId;
      }

      id = R.id.scheduleList;
      RecyclerView scheduleList = ViewBindings.findChildViewById(rootView, id);
      if (scheduleList == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a CardView throws
      // ClassCastException here, after all three children were found.
      return new LauncherScheduleLayoutBinding((CardView) rootView, addBtn, alwaysSwitch,
          scheduleList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
