/*
 * Wraps the inflated activity_image_slider layout and looks up its views once, so callers reach
 * them through public final fields instead of repeated searches. inflate is the only way to get an
 * instance. It inflates the layout with no parent and hands the FrameLayout root to the private
 * constructor, which assigns every field. getRoot returns that same root for the caller to attach.
 */
package com.zero.domofonlauncher.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.zero.domofonlauncher.R;

/**
 * Holds the photo frame's views: the pager, the settings panel and the new-photos bell.
 */
public final class ActivityImageSliderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final ViewPager2 viewPager;
  @NonNull
  public final ProgressBar progressBar;
  @NonNull
  public final ScrollView settingsLayout;
  @NonNull
  public final AppCompatButton yandexOAuthButton;
  @NonNull
  public final TextView yaDiskInfoTextView, imageCountText;
  @NonNull
  public final FrameLayout scheduleContainer, bellContainer;
  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Each field is set once here and never reassigned. Each findViewById searches the whole tree
   * under the root, so ids nested at any depth in the layout are found.
   */
  private ActivityImageSliderBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    rootLayout = rootView.findViewById(R.id.rootLayout);
    viewPager = rootView.findViewById(R.id.viewPager);
    progressBar = rootView.findViewById(R.id.progressBar);
    settingsLayout = rootView.findViewById(R.id.settingsLayout);
    yandexOAuthButton = rootView.findViewById(R.id.yandexOAuthButton);
    yaDiskInfoTextView = rootView.findViewById(R.id.yaDiskInfoTextView);
    imageCountText = rootView.findViewById(R.id.imageCountText);
    scheduleContainer = rootView.findViewById(R.id.scheduleContainer);
    bellContainer = rootView.findViewById(R.id.bellContainer);
    infoLayout = rootView.findViewById(R.id.infoLayout);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // The cast holds only while the layout's root element is a FrameLayout; any other root throws
    // ClassCastException here. Inflating with a null parent means the root's layout parameters
    // from the XML are not applied by inflate.
    return new ActivityImageSliderBinding(
        (FrameLayout) inflater.inflate(R.layout.activity_image_slider, null, false));
  }
}
