/*
 * Binds launcher_fragment_schedule. inflate creates the frame and binds the included schedule
 * layout separately through LauncherScheduleLayoutBinding.bind, so the schedule views are reached
 * through scheduleLayout's own fields. The constructor only stores the two parts.
 */
package com.zero.domofonlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zero.domofonlauncher.R;

/**
 * Holds the schedule fragment's view: a frame with the included schedule card.
 */
public final class LauncherFragmentScheduleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LauncherScheduleLayoutBinding scheduleLayout;

  private LauncherFragmentScheduleBinding(@NonNull FrameLayout rootView,
      @NonNull LauncherScheduleLayoutBinding scheduleLayout) {
    this.rootView = rootView;
    this.scheduleLayout = scheduleLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LauncherFragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.launcher_fragment_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The include is looked up by its id in the new root and passed to bind. The nested binding is
    // built first, so both parts exist when the constructor runs.
    return new LauncherFragmentScheduleBinding((FrameLayout) root,
        LauncherScheduleLayoutBinding.bind(root.findViewById(R.id.scheduleLayout)));
  }
}
