package app.view.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.at.prironor.ui.mapscaleview.MapScaleView;

/**
 * Holds a map overlay built from three stacked frames, a scale view, its label and an info panel.
 * The references are final.
 */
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

  /**
   * topFrame, middleFrame and bottomFrame are all FrameLayout, and root and infoPanel are both
   * LinearLayout. The call must pass them in field order.
   */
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

}
