/*
 * Binds the top bar layout the same way: bind casts the given root to FrameLayout and finds the
 * LinearLayout container and the ProgressBar under it by id. A view found under one of those ids
 * with another type makes the cast throw ClassCastException, and the constructor keeps only what
 * it is given.
 */
package com.at.prironor.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import com.at.prironor.R;

/**
 * Holds the top bar of the main screen: its container and the progress bar.
 */
public final class ActivityMain2TopBarBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ProgressBar progressBar;

  public ActivityMain2TopBarBinding(@NonNull FrameLayout root, @NonNull LinearLayout container, @NonNull ProgressBar progressBar) {
    this.root = root;
    this.container = container;
    this.progressBar = progressBar;
  }

  @NonNull
  public static ActivityMain2TopBarBinding bind(@NonNull View rootView) {
    return new ActivityMain2TopBarBinding(
        (FrameLayout) rootView,
        (LinearLayout) rootView.findViewById(R.id.container),
        (ProgressBar) rootView.findViewById(R.id.progressBar));
  }

}
