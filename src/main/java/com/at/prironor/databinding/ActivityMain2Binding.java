/*
 * Maps the main screen layout onto typed, final fields, mixing plain views with bindings of
 * included layouts such as the top bar, search, drawer list and map overlay. inflate creates
 * R.layout.activity_main2 and passes its root to bind. bind looks up each child by id and, for an
 * included layout, hands the found view to that layout's own bind, so the nested bindings are
 * built in the same pass. The constructor only stores what it is given.
 */
package com.at.prironor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import app.view.binding.ActionMenuBinding;
import app.view.binding.ContentPanelBinding;
import app.view.binding.GridPanelBinding;
import app.view.binding.ListPanelBinding;
import app.view.binding.ListScreenBinding;
import app.view.binding.MapOverlayBinding;
import com.at.prironor.R;

/**
 * Holds the main map screen: the drawer, the map with its touch layer and overlays, the search bar, the action buttons, the guidelines for the window insets and the panels shown over the map.
 */
public final class ActivityMain2Binding {
  @NonNull
  public final DrawerLayout root;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final GridPanelBinding bulkDownload;

  @NonNull
  public final ContentPanelBinding customCircle;

  @NonNull
  public final ListPanelBinding drawer;

  /**
   * This is the same object as root, because bind passes the cast rootView for both, so the drawer
   * layout is the top element itself.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ActionMenuBinding fabs;

  @NonNull
  public final MapOverlayBinding hud;

  /**
   * The guidelines and the barrier are fetched like any other view; this class does not set their
   * positions.
   */
  @NonNull
  public final Guideline imeGuideline;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final ListScreenBinding listScreen;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final View mapTouchView;

  @NonNull
  public final FrameLayout mapView;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final ActivityMain2SearchBinding search;

  @NonNull
  public final View searchScrim;

  @NonNull
  public final CoordinatorLayout snackbarsContainer;

  @NonNull
  public final ActivityMain2TopBarBinding topBar;

  @NonNull
  public final Guideline topGuideline;

  /**
   * Parameter order must match bind exactly. Several parameters share a type (five Guidelines, two
   * FrameLayouts, two plain Views, two DrawerLayouts), so a swap would compile and bind the wrong
   * view.
   */
  public ActivityMain2Binding(@NonNull DrawerLayout root, @NonNull Barrier barrier, @NonNull Guideline bottomGuideline, @NonNull GridPanelBinding bulkDownload, @NonNull ContentPanelBinding customCircle, @NonNull ListPanelBinding drawer, @NonNull DrawerLayout drawerLayout, @NonNull ActionMenuBinding fabs, @NonNull MapOverlayBinding hud, @NonNull Guideline imeGuideline, @NonNull Guideline leftGuideline, @NonNull ListScreenBinding listScreen, @NonNull ConstraintLayout mainContainer, @NonNull FrameLayout mapContainer, @NonNull View mapTouchView, @NonNull FrameLayout mapView, @NonNull Guideline rightGuideline, @NonNull ActivityMain2SearchBinding search, @NonNull View searchScrim, @NonNull CoordinatorLayout snackbarsContainer, @NonNull ActivityMain2TopBarBinding topBar, @NonNull Guideline topGuideline) {
    this.root = root;
    this.barrier = barrier;
    this.bottomGuideline = bottomGuideline;
    this.bulkDownload = bulkDownload;
    this.customCircle = customCircle;
    this.drawer = drawer;
    this.drawerLayout = drawerLayout;
    this.fabs = fabs;
    this.hud = hud;
    this.imeGuideline = imeGuideline;
    this.leftGuideline = leftGuideline;
    this.listScreen = listScreen;
    this.mainContainer = mainContainer;
    this.mapContainer = mapContainer;
    this.mapTouchView = mapTouchView;
    this.mapView = mapView;
    this.rightGuideline = rightGuideline;
    this.search = search;
    this.searchScrim = searchScrim;
    this.snackbarsContainer = snackbarsContainer;
    this.topBar = topBar;
    this.topGuideline = topGuideline;
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout parameters from a
    // parent and the caller places it, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes the inflater return the inflated DrawerLayout rather than the parent,
    // and bind needs that view. Attaching, when asked for, is done next by hand.
    View root = inflater.inflate(R.layout.activity_main2, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMain2Binding bind(@NonNull View rootView) {
    // Each nested bind call receives whatever findViewById returns for the include's id, so every
    // included layout must be findable under that id. The casts throw ClassCastException if a view
    // has a different class.
    return new ActivityMain2Binding(
        (DrawerLayout) rootView,
        (Barrier) rootView.findViewById(R.id.barrier),
        (Guideline) rootView.findViewById(R.id.bottomGuideline),
        GridPanelBinding.bind(rootView.findViewById(R.id.bulkDownload)),
        ContentPanelBinding.bind(rootView.findViewById(R.id.customCircle)),
        ListPanelBinding.bind(rootView.findViewById(R.id.drawer)),
        (DrawerLayout) rootView,
        ActionMenuBinding.bind(rootView.findViewById(R.id.fabs)),
        MapOverlayBinding.bind(rootView.findViewById(R.id.hud)),
        (Guideline) rootView.findViewById(R.id.imeGuideline),
        (Guideline) rootView.findViewById(R.id.leftGuideline),
        ListScreenBinding.bind(rootView.findViewById(R.id.listScreen)),
        (ConstraintLayout) rootView.findViewById(R.id.mainContainer),
        (FrameLayout) rootView.findViewById(R.id.mapContainer),
        (View) rootView.findViewById(R.id.mapTouchView),
        (FrameLayout) rootView.findViewById(R.id.mapView),
        (Guideline) rootView.findViewById(R.id.rightGuideline),
        ActivityMain2SearchBinding.bind(rootView.findViewById(R.id.search)),
        (View) rootView.findViewById(R.id.searchScrim),
        (CoordinatorLayout) rootView.findViewById(R.id.snackbarsContainer),
        ActivityMain2TopBarBinding.bind(rootView.findViewById(R.id.topBar)),
        (Guideline) rootView.findViewById(R.id.topGuideline));
  }

}
