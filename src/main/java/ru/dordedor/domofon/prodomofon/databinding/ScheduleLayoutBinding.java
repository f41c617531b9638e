/*
 * Holds the schedule screen's add button, always switch, warning text and list, found inside a
 * CardView root. bind looks up each child by id and throws with the first missing id's name, so a
 * returned binding has all four fields set.
 */
package ru.dordedor.domofon.prodomofon.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.dordedor.domofon.prodomofon.R;

public final class ScheduleLayoutBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatButton addBtn;

  @NonNull
  public final SwitchCompat alwaysSwitch;

  @NonNull
  public final TextView scheduleEditWarnMessage;

  /**
   * bind only locates the list; it sets no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView scheduleList;

  private ScheduleLayoutBinding(@NonNull CardView rootView, @NonNull AppCompatButton addBtn,
      @NonNull SwitchCompat alwaysSwitch, @NonNull TextView scheduleEditWarnMessage,
      @NonNull RecyclerView scheduleList) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.alwaysSwitch = alwaysSwitch;
    this.scheduleEditWarnMessage = scheduleEditWarnMessage;
    this.scheduleList = scheduleList;
  }

  /**
   * The four lookups run in field order: add_btn, always_switch, schedule_edit_warn_message,
   * schedule_list.
   */
  @NonNull
  public static ScheduleLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the block
    // and its id is reported below.
    int id;
    missingId: {
      id = R.id.add_btn;
      AppCompatButton addBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.always_switch;
      SwitchCompat alwaysSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alwaysSwitch == null) {
        break missingId;
      }

      id = R.id.schedule_edit_warn_message;
      TextView scheduleEditWarnMessage = ViewBindings.findChildViewById(rootView, id);
      if (scheduleEditWarnMessage == null) {
        break missingId;
      }

      id = R.id.schedule_list;
      RecyclerView scheduleList = ViewBindings.findChildViewById(rootView, id);
      if (scheduleList == null) {
        break missingId;
      }

      // rootView is cast to CardView after the lookups, so a root of another type raises
      // ClassCastException instead of the missing-view error.
      return new ScheduleLayoutBinding((CardView) rootView, addBtn, alwaysSwitch,
          scheduleEditWarnMessage, scheduleList);
    }
    // For example, if schedule_list is absent, the first three checks pass and the message names
    // that id's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
