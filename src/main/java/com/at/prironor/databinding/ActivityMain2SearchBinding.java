/*
 * Binds the views of the search bar layout. bind takes the inflated root, which must itself be a
 * FrameLayout or the cast throws, and finds the toolbar and its container under it by id. The
 * constructor only stores the three views it is given, so bind is the usual way in.
 */
package com.at.prironor.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import com.at.prironor.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Holds the search bar of the main screen: the toolbar and its container.
 */
public final class ActivityMain2SearchBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout toolbarContainer;

  public ActivityMain2SearchBinding(@NonNull FrameLayout root, @NonNull MaterialToolbar toolbar, @NonNull FrameLayout toolbarContainer) {
    this.root = root;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  @NonNull
  public static ActivityMain2SearchBinding bind(@NonNull View rootView) {
    return new ActivityMain2SearchBinding(
        (FrameLayout) rootView,
        (MaterialToolbar) rootView.findViewById(R.id.toolbar),
        (FrameLayout) rootView.findViewById(R.id.toolbarContainer));
  }

}
