/*
 * Wraps the inflated activity_launcher2 layout. inflate builds the view tree without a parent. The
 * private constructor then looks up the root layout, nine AppCompatTextView controls and the
 * version text once, and keeps them in public final fields. getRoot hands back the FrameLayout so
 * the caller can show it.
 */
package com.zero.domofonlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zero.domofonlauncher.R;

/**
 * Holds the launcher home screen's tiles and version text.
 */
public final class ActivityLauncher2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final AppCompatTextView videoStreamBtn, photoSliderBtn, proDomofonBtn, browserLayout,
      infoBtn, openSettings, rotateScreenBtn, checkUpgradeBtn, deleteApp;
  @NonNull
  public final TextView versionText;

  /**
   * Runs only from inflate. Each field is assigned exactly once, so the references stay fixed for
   * the binding's whole life.
   */
  private ActivityLauncher2Binding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    rootLayout = rootView.findViewById(R.id.rootLayout);
    videoStreamBtn = rootView.findViewById(R.id.videoStreamBtn);
    photoSliderBtn = rootView.findViewById(R.id.photoSliderBtn);
    proDomofonBtn = rootView.findViewById(R.id.proDomofonBtn);
    browserLayout = rootView.findViewById(R.id.browserLayout);
    infoBtn = rootView.findViewById(R.id.infoBtn);
    openSettings = rootView.findViewById(R.id.openSettings);
    rotateScreenBtn = rootView.findViewById(R.id.rotateScreenBtn);
    checkUpgradeBtn = rootView.findViewById(R.id.checkUpgradeBtn);
    deleteApp = rootView.findViewById(R.id.deleteApp);
    versionText = rootView.findViewById(R.id.versionText);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLauncher2Binding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_launcher2, null, false);
    // The cast requires the layout's root element to be a FrameLayout, as getRoot's return type
    // promises.
    return new ActivityLauncher2Binding((FrameLayout) root);
  }
}
