/*
 * Maps the route steps page layout onto typed, final view fields. inflate creates
 * R.layout.upload_route_page, adds it to a parent if asked, and hands the root to bind. bind finds
 * each child by id, casts it and passes everything to the constructor in one fixed order. The
 * constructor only stores references, so a binding stays tied to the one view tree it was built
 * from, and a binding built on another tree has its own separate fields.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.at.prironor.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the route steps page of the route upload: the map with its touch overlay, the steps list and the step creation controls.
 */
public final class UploadRoutePageBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final MaterialButton addStepButton;

  @NonNull
  public final LinearLayout addStepContainer;

  @NonNull
  public final ImageButton addStepLeftImageButton;

  @NonNull
  public final ImageButton addStepRightImageButton;

  @NonNull
  public final SeekBar addStepSeekBar;

  @NonNull
  public final MaterialButton cancelStepCreationButton;

  @NonNull
  public final MaterialButton confirmStepCreationButton;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final ProgressBar mapLoadingProgressBar;

  @NonNull
  public final View mapTouchOverlay;

  @NonNull
  public final RecyclerView routeStepsRecyclerView;

  /**
   * Argument order must match the order used by bind. Many parameters share a type (two
   * ImageButtons, three MaterialButtons), so swapping two of them would compile and wire the wrong
   * views.
   */
  public UploadRoutePageBinding(@NonNull LinearLayout root, @NonNull MaterialButton addStepButton, @NonNull LinearLayout addStepContainer, @NonNull ImageButton addStepLeftImageButton, @NonNull ImageButton addStepRightImageButton, @NonNull SeekBar addStepSeekBar, @NonNull MaterialButton cancelStepCreationButton, @NonNull MaterialButton confirmStepCreationButton, @NonNull FrameLayout mapContainer, @NonNull ProgressBar mapLoadingProgressBar, @NonNull View mapTouchOverlay, @NonNull RecyclerView routeStepsRecyclerView) {
    this.root = root;
    this.addStepButton = addStepButton;
    this.addStepContainer = addStepContainer;
    this.addStepLeftImageButton = addStepLeftImageButton;
    this.addStepRightImageButton = addStepRightImageButton;
    this.addStepSeekBar = addStepSeekBar;
    this.cancelStepCreationButton = cancelStepCreationButton;
    this.confirmStepCreationButton = confirmStepCreationButton;
    this.mapContainer = mapContainer;
    this.mapLoadingProgressBar = mapLoadingProgressBar;
    this.mapTouchOverlay = mapTouchOverlay;
    this.routeStepsRecyclerView = routeStepsRecyclerView;
  }

  @NonNull
  public static UploadRoutePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent, and
    // that root is what bind casts to LinearLayout. The parent is still passed so the root gets
    // layout parameters that suit it.
    View root = inflater.inflate(R.layout.upload_route_page, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadRoutePageBinding bind(@NonNull View rootView) {
    // Each id must exist under rootView with the cast type, or the cast throws ClassCastException.
    return new UploadRoutePageBinding(
        (LinearLayout) rootView,
        (MaterialButton) rootView.findViewById(R.id.addStepButton),
        (LinearLayout) rootView.findViewById(R.id.addStepContainer),
        (ImageButton) rootView.findViewById(R.id.addStepLeftImageButton),
        (ImageButton) rootView.findViewById(R.id.addStepRightImageButton),
        (SeekBar) rootView.findViewById(R.id.addStepSeekBar),
        (MaterialButton) rootView.findViewById(R.id.cancelStepCreationButton),
        (MaterialButton) rootView.findViewById(R.id.confirmStepCreationButton),
        (FrameLayout) rootView.findViewById(R.id.mapContainer),
        (ProgressBar) rootView.findViewById(R.id.mapLoadingProgressBar),
        (View) rootView.findViewById(R.id.mapTouchOverlay),
        (RecyclerView) rootView.findViewById(R.id.routeStepsRecyclerView));
  }

}
