/*
 * Binds the route upload layout (R.layout.upload_route) to typed fields, so callers reach each
 * view without looking it up by id. The inflate overloads inflate that layout and hand the root to
 * bind. bind casts the root and looks up each child id once, then passes all twenty views to the
 * constructor in a fixed order that must match its parameter list. The binding only holds
 * references: it sets no text, visibility or listeners, and it keeps no state beyond the final
 * fields.
 */
package app.core.ewalk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;
import com.at.prironor.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the route upload screen: the app bar with its header images, the pager with its indicators, the bottom bar and the message panel.
 */
public final class UploadRouteBinding {
  /**
   * The root is the inflated view itself, cast to CoordinatorLayout in bind, and not a child found
   * by id.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout bottomBarContainer;

  /**
   * Header image holder in the app bar; only the reference is stored here, with no factory or
   * images set.
   */
  @NonNull
  public final ImageSwitcher headerImageSwitcher;

  @NonNull
  public final MaterialButton leftButton;

  /**
   * Progress bar for loading the route, kept separate from messageProgressBar in the message
   * panel.
   */
  @NonNull
  public final ProgressBar loadingRouteProgressBar;

  @NonNull
  public final MaterialButton messageButton;

  /**
   * The message panel has three image holders (this circle view, messageImageView and
   * messageButton's own icon); the binding does not choose which one is used.
   */
  @NonNull
  public final CircleImageView messageCircleImageView;

  @NonNull
  public final LinearLayout messageContainer;

  /**
   * Title and description each come as a with-picture and a without-picture view; all four are
   * bound, and the caller decides which pair to fill.
   */
  @NonNull
  public final TextView messageDescriptionTextViewWithPicture;

  @NonNull
  public final TextView messageDescriptionTextViewWithoutPicture;

  @NonNull
  public final ImageView messageImageView;

  @NonNull
  public final ProgressBar messageProgressBar;

  @NonNull
  public final TextView messageTitleTextViewWithPicture;

  @NonNull
  public final TextView messageTitleTextViewWithoutPicture;

  /**
   * Scroll container of the modal message content, bound like the rest without any setup.
   */
  @NonNull
  public final NestedScrollView modalNestedScrollView;

  @NonNull
  public final MaterialButton rightButton;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Container for the pager's indicator views; nothing here adds indicators or links them to
   * viewPager's page count.
   */
  @NonNull
  public final LinearLayout viewpagerIndicatorsContainer;

  /**
   * Stores each argument unchanged, in the same order bind passes them; adding a view means
   * changing the field, this parameter list and bind together.
   */
  public UploadRouteBinding(@NonNull CoordinatorLayout root, @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout bottomBarContainer, @NonNull ImageSwitcher headerImageSwitcher, @NonNull MaterialButton leftButton, @NonNull ProgressBar loadingRouteProgressBar, @NonNull MaterialButton messageButton, @NonNull CircleImageView messageCircleImageView, @NonNull LinearLayout messageContainer, @NonNull TextView messageDescriptionTextViewWithPicture, @NonNull TextView messageDescriptionTextViewWithoutPicture, @NonNull ImageView messageImageView, @NonNull ProgressBar messageProgressBar, @NonNull TextView messageTitleTextViewWithPicture, @NonNull TextView messageTitleTextViewWithoutPicture, @NonNull NestedScrollView modalNestedScrollView, @NonNull MaterialButton rightButton, @NonNull MaterialToolbar toolbar, @NonNull ViewPager2 viewPager, @NonNull LinearLayout viewpagerIndicatorsContainer) {
    this.root = root;
    this.appBarLayout = appBarLayout;
    this.bottomBarContainer = bottomBarContainer;
    this.headerImageSwitcher = headerImageSwitcher;
    this.leftButton = leftButton;
    this.loadingRouteProgressBar = loadingRouteProgressBar;
    this.messageButton = messageButton;
    this.messageCircleImageView = messageCircleImageView;
    this.messageContainer = messageContainer;
    this.messageDescriptionTextViewWithPicture = messageDescriptionTextViewWithPicture;
    this.messageDescriptionTextViewWithoutPicture = messageDescriptionTextViewWithoutPicture;
    this.messageImageView = messageImageView;
    this.messageProgressBar = messageProgressBar;
    this.messageTitleTextViewWithPicture = messageTitleTextViewWithPicture;
    this.messageTitleTextViewWithoutPicture = messageTitleTextViewWithoutPicture;
    this.modalNestedScrollView = modalNestedScrollView;
    this.rightButton = rightButton;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
    this.viewpagerIndicatorsContainer = viewpagerIndicatorsContainer;
  }

  @NonNull
  public static UploadRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent, so it is meant for a later
    // setContentView or addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadRouteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params while the view
    // stays unattached; it is then added below only on request.
    View root = inflater.inflate(R.layout.upload_route, parent, false);
    // When attachToParent is true, parent must be non-null, since the root is added to it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding always runs after any attach, so the returned fields refer to the views now inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static UploadRouteBinding bind(@NonNull View rootView) {
    // Each cast assumes the layout gives that id the matching view type; a different type raises
    // ClassCastException here, and rootView must itself be a CoordinatorLayout.
    return new UploadRouteBinding(
        (CoordinatorLayout) rootView,
        (AppBarLayout) rootView.findViewById(R.id.appBarLayout),
        (LinearLayout) rootView.findViewById(R.id.bottomBarContainer),
        (ImageSwitcher) rootView.findViewById(R.id.headerImageSwitcher),
        (MaterialButton) rootView.findViewById(R.id.leftButton),
        (ProgressBar) rootView.findViewById(R.id.loadingRouteProgressBar),
        (MaterialButton) rootView.findViewById(R.id.messageButton),
        (CircleImageView) rootView.findViewById(R.id.messageCircleImageView),
        (LinearLayout) rootView.findViewById(R.id.messageContainer),
        (TextView) rootView.findViewById(R.id.messageDescriptionTextViewWithPicture),
        (TextView) rootView.findViewById(R.id.messageDescriptionTextViewWithoutPicture),
        (ImageView) rootView.findViewById(R.id.messageImageView),
        (ProgressBar) rootView.findViewById(R.id.messageProgressBar),
        (TextView) rootView.findViewById(R.id.messageTitleTextViewWithPicture),
        (TextView) rootView.findViewById(R.id.messageTitleTextViewWithoutPicture),
        (NestedScrollView) rootView.findViewById(R.id.modalNestedScrollView),
        (MaterialButton) rootView.findViewById(R.id.rightButton),
        (MaterialToolbar) rootView.findViewById(R.id.toolbar),
        (ViewPager2) rootView.findViewById(R.id.viewPager),
        (LinearLayout) rootView.findViewById(R.id.viewpagerIndicatorsContainer));
  }

}
