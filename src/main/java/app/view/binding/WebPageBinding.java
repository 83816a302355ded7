package app.view.binding;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * Holds a WebView between two progress bars. The references are final.
 */
public final class WebPageBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ProgressBar topProgress;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ProgressBar bottomProgress;

  /**
   * topProgress and bottomProgress are both ProgressBar, so their order decides which one is
   * which.
   */
  public WebPageBinding(@NonNull FrameLayout root, @NonNull ProgressBar topProgress,
      @NonNull WebView webView, @NonNull ProgressBar bottomProgress) {
    this.root = root;
    this.topProgress = topProgress;
    this.webView = webView;
    this.bottomProgress = bottomProgress;
  }

}
