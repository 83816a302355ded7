/*
 * Gives typed access to a list screen with a FrameLayout root: a toolbar and app bar, two kinds of
 * progress indicator, header, body and button panels, a list, a scroll view, two buttons and
 * several texts. bind() looks up every child by id under the root and calls the constructor, which
 * stores the views it exposes in final fields. Callers then work with these fields rather than
 * searching the tree.
 */
package app.view.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.at.prironor.ui.ScrollAwareListView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import android.view.View;
import com.at.prironor.R;

public final class ListScreenBinding {
  @NonNull
  public final FrameLayout root;

  /**
   * progressBar is a MaterialProgressBar from the materialprogressbar library, while spinner is a
   * plain ProgressBar; they are separate views with separate ids.
   */
  @NonNull
  public final MaterialProgressBar progressBar;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout headerPanel;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final LinearLayout bodyPanel;

  /**
   * Typed as the app's own ScrollAwareListView, so its own methods are reachable without a cast.
   */
  @NonNull
  public final ScrollAwareListView listView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Arguments are positional and many share a type: several TextView (subtitleText, titleText,
   * emptyText, statusText, noteText), several LinearLayout and two MaterialButton. The order here
   * must match the order of the lookups in bind(), or fields silently point at the wrong views.
   */
  public ListScreenBinding(@NonNull FrameLayout root, @NonNull TextView subtitleText,
      @NonNull MaterialProgressBar progressBar, @NonNull FrameLayout contentFrame,
      @NonNull LinearLayout headerPanel, @NonNull MaterialCardView cardView,
      @NonNull MaterialButton firstButton, @NonNull LinearLayout bodyPanel,
      @NonNull ScrollAwareListView listView, @NonNull ImageView iconImage,
      @NonNull TextView titleText, @NonNull TextView emptyText, @NonNull ProgressBar spinner,
      @NonNull ScrollView scrollView, @NonNull MaterialButton secondButton,
      @NonNull LinearLayout footerPanel, @NonNull TextView statusText,
      @NonNull LinearLayout buttonRow, @NonNull TextView noteText, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout appBar) {
    this.root = root;
    this.progressBar = progressBar;
    this.contentFrame = contentFrame;
    this.headerPanel = headerPanel;
    this.cardView = cardView;
    this.firstButton = firstButton;
    this.bodyPanel = bodyPanel;
    this.listView = listView;
    this.titleText = titleText;
    this.emptyText = emptyText;
    this.spinner = spinner;
    this.scrollView = scrollView;
    this.secondButton = secondButton;
    this.statusText = statusText;
    this.buttonRow = buttonRow;
    this.noteText = noteText;
    this.toolbar = toolbar;
    this.appBar = appBar;
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    // The lookup order mirrors the constructor parameters, so adding a view means adding a
    // parameter and a lookup at the same position. findViewById yields null for an id missing from
    // the tree, and a view of another type throws ClassCastException at its cast.
    return new ListScreenBinding(
        (FrameLayout) rootView,
        (TextView) rootView.findViewById(R.id.subtitleText),
        (MaterialProgressBar) rootView.findViewById(R.id.progressBar),
        (FrameLayout) rootView.findViewById(R.id.contentFrame),
        (LinearLayout) rootView.findViewById(R.id.headerPanel),
        (MaterialCardView) rootView.findViewById(R.id.cardView),
        (MaterialButton) rootView.findViewById(R.id.firstButton),
        (LinearLayout) rootView.findViewById(R.id.bodyPanel),
        (ScrollAwareListView) rootView.findViewById(R.id.listView),
        (ImageView) rootView.findViewById(R.id.iconImage),
        (TextView) rootView.findViewById(R.id.titleText),
        (TextView) rootView.findViewById(R.id.emptyText),
        (ProgressBar) rootView.findViewById(R.id.spinner),
        (ScrollView) rootView.findViewById(R.id.scrollView),
        (MaterialButton) rootView.findViewById(R.id.secondButton),
        (LinearLayout) rootView.findViewById(R.id.footerPanel),
        (TextView) rootView.findViewById(R.id.statusText),
        (LinearLayout) rootView.findViewById(R.id.buttonRow),
        (TextView) rootView.findViewById(R.id.noteText),
        (Toolbar) rootView.findViewById(R.id.toolbar),
        (AppBarLayout) rootView.findViewById(R.id.appBar));
  }

}
