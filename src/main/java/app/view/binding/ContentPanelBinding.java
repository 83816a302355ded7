package app.view.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

/**
 * Exposes the content RelativeLayout through a single final field.
 */
public final class ContentPanelBinding {
  @NonNull
  public final RelativeLayout content;

  public ContentPanelBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout content) {
    this.content = content;
  }

}
