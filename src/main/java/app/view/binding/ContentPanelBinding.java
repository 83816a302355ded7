/*
 * Exposes the root RelativeLayout of a content panel as its content field. bind() casts the given
 * view once and uses it for both constructor arguments.
 */
package app.view.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import android.view.View;
import com.at.prironor.R;

public final class ContentPanelBinding {
  @NonNull
  public final RelativeLayout content;

  public ContentPanelBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout content) {
    this.content = content;
  }

  @NonNull
  public static ContentPanelBinding bind(@NonNull View rootView) {
    // Throws ClassCastException if rootView is not a RelativeLayout; no child lookup is made.
    return new ContentPanelBinding(
        (RelativeLayout) rootView,
        // The panel's root is its content view
        (RelativeLayout) rootView);
  }

}
