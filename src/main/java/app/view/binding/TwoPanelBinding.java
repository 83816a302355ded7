/*
 * Keeps two LinearLayout panels passed to the constructor; the order of the two arguments decides
 * which becomes left and which becomes right.
 */
package app.view.binding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class TwoPanelBinding {
  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final LinearLayout rightPanel;

  public TwoPanelBinding(@NonNull LinearLayout leftPanel, @NonNull LinearLayout rightPanel) {
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
  }

}
