/*
 * Binds a map overlay rooted at a LinearLayout. bind() first builds the binding through the
 * constructor, which stores seven views in final fields. It then fills seven further public,
 * mutable fields with additional lookups on the same root. A binding made by calling the
 * constructor directly leaves those mutable fields null.
 */
package app.view.binding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.at.prironor.ui.mapscaleview.MapScaleView;
import android.view.View;
import com.at.prironor.R;

public final class MapOverlayBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final FrameLayout middleFrame;

  @NonNull
  public final MapScaleView scaleView;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final TextView scaleLabel;

  @NonNull
  public final LinearLayout infoPanel;

  /** The views of the bottom bar, the circle panel and the attribution; bind() sets them. */
  public FrameLayout container;
  /**
   * These fields are neither final nor annotated, so a missing id leaves the field null, and any
   * code may reassign them after bind().
   */
  public FrameLayout circleLayout;
  public FrameLayout webViewLayout;
  public LinearLayout bottomBar;
  public LinearLayout bottomBarEndPanel;
  public FrameLayout attributionContainer;
  public ImageButton attributionButton;

  public MapOverlayBinding(@NonNull LinearLayout root, @NonNull FrameLayout topFrame,
      @NonNull FrameLayout middleFrame, @NonNull MapScaleView scaleView,
      @NonNull FrameLayout bottomFrame, @NonNull TextView scaleLabel,
      @NonNull LinearLayout infoPanel) {
    this.root = root;
    this.topFrame = topFrame;
    this.middleFrame = middleFrame;
    this.scaleView = scaleView;
    this.bottomFrame = bottomFrame;
    this.scaleLabel = scaleLabel;
    this.infoPanel = infoPanel;
  }

  @NonNull
  public static MapOverlayBinding bind(@NonNull View rootView) {
    // The root cast throws ClassCastException unless rootView is a LinearLayout.
    MapOverlayBinding binding = new MapOverlayBinding(
        (LinearLayout) rootView,
        (FrameLayout) rootView.findViewById(R.id.topFrame),
        (FrameLayout) rootView.findViewById(R.id.middleFrame),
        (MapScaleView) rootView.findViewById(R.id.scaleView),
        (FrameLayout) rootView.findViewById(R.id.bottomFrame),
        (TextView) rootView.findViewById(R.id.scaleLabel),
        (LinearLayout) rootView.findViewById(R.id.infoPanel));
    // findViewById is generic here, so no cast is written, but the value is still checked against
    // the field's type on assignment; a view of another type throws ClassCastException.
    binding.container = rootView.findViewById(R.id.container);
    binding.circleLayout = rootView.findViewById(R.id.circleLayout);
    binding.webViewLayout = rootView.findViewById(R.id.webViewLayout);
    binding.bottomBar = rootView.findViewById(R.id.bottomBar);
    binding.bottomBarEndPanel = rootView.findViewById(R.id.bottomBarEndPanel);
    binding.attributionContainer = rootView.findViewById(R.id.attributionContainer);
    binding.attributionButton = rootView.findViewById(R.id.attributionButton);
    return binding;
  }

}
