/*
 * Binds a web page layout rooted at a FrameLayout with a WebView between two progress bars. bind()
 * finds the three children by id and passes them, with the cast root, to the constructor, which
 * stores them in final fields.
 */
package app.view.binding;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import android.view.View;
import com.at.prironor.R;

public final class WebPageBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ProgressBar topProgress;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ProgressBar bottomProgress;

  public WebPageBinding(@NonNull FrameLayout root, @NonNull ProgressBar topProgress,
      @NonNull WebView webView, @NonNull ProgressBar bottomProgress) {
    this.root = root;
    this.topProgress = topProgress;
    this.webView = webView;
    this.bottomProgress = bottomProgress;
  }

  @NonNull
  public static WebPageBinding bind(@NonNull View rootView) {
    // topProgress and bottomProgress are both ProgressBar, so only the order of these lookups
    // keeps them apart. A missing id yields null in its field.
    return new WebPageBinding(
        (FrameLayout) rootView,
        (ProgressBar) rootView.findViewById(R.id.topProgress),
        (WebView) rootView.findViewById(R.id.webView),
        (ProgressBar) rootView.findViewById(R.id.bottomProgress));
  }

}
