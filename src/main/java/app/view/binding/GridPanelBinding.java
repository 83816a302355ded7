/*
 * Binds a FrameLayout panel holding an overlay view, four RelativeLayout cells and an inner frame.
 * bind() finds the children by id under the root and passes them to the constructor, which stores
 * the root, overlay, cells and frame in final fields.
 */
package app.view.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import com.at.prironor.R;

public final class GridPanelBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final View overlay;

  @NonNull
  public final RelativeLayout cellTopLeft;

  @NonNull
  public final RelativeLayout cellTopRight;

  @NonNull
  public final RelativeLayout cellBottomLeft;

  @NonNull
  public final RelativeLayout cellBottomRight;

  @NonNull
  public final FrameLayout frame;

  /**
   * The four cell arguments are all RelativeLayout, so their order alone decides which field gets
   * which view.
   */
  public GridPanelBinding(@NonNull FrameLayout root, @NonNull View overlay,
      @NonNull RelativeLayout cellTopLeft, @NonNull RelativeLayout cellTopRight,
      @NonNull RelativeLayout cellBottomLeft, @NonNull RelativeLayout cellBottomRight,
      @NonNull FrameLayout frame, @NonNull ImageView overlayImage) {
    this.root = root;
    this.overlay = overlay;
    this.cellTopLeft = cellTopLeft;
    this.cellTopRight = cellTopRight;
    this.cellBottomLeft = cellBottomLeft;
    this.cellBottomRight = cellBottomRight;
    this.frame = frame;
  }

  @NonNull
  public static GridPanelBinding bind(@NonNull View rootView) {
    // The cell fields are filled from bulkDownload bar ids, not from ids matching their own names:
    // cellTopLeft from the bottom bar, cellTopRight from the left bar, cellBottomLeft from the
    // right bar and cellBottomRight from the top bar. Reordering these lookups changes which bar
    // each field refers to.
    return new GridPanelBinding(
        (FrameLayout) rootView,
        (View) rootView.findViewById(R.id.overlay),
        // BulkDownloadDelegate lays cellTopRight on the left edge, cellBottomLeft on the right,
        // cellBottomRight on the top and cellTopLeft on the bottom, and drags them by these ids.
        (RelativeLayout) rootView.findViewById(R.id.bulkDownloadBottomBarView),
        (RelativeLayout) rootView.findViewById(R.id.bulkDownloadLeftBarView),
        (RelativeLayout) rootView.findViewById(R.id.bulkDownloadRightBarView),
        (RelativeLayout) rootView.findViewById(R.id.bulkDownloadTopBarView),
        (FrameLayout) rootView.findViewById(R.id.frame),
        (ImageView) rootView.findViewById(R.id.overlayImage));
  }

}
