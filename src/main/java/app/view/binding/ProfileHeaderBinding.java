/*
 * Holds the views of a profile header rooted at a CoordinatorLayout: cover and badge images,
 * avatar and banner frames, an app bar and toolbar, buttons, texts and an info card. It also holds
 * two nested binding objects for sub-sections. All of these are passed to the constructor and
 * stored once in final fields; nothing here inflates a layout or looks up ids.
 */
package app.view.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ProfileHeaderBinding {
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final FrameLayout avatarFrame;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout bannerFrame;

  /**
   * Typed as a plain View, so only View methods are available through this field.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final MaterialButton followButton;

  @NonNull
  public final LinearLayout statsRow;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView bioText;

  @NonNull
  public final LinearLayout detailsPanel;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final MaterialButton messageButton;

  @NonNull
  public final CardView infoCard;

  /**
   * headerSection is an EditProfileBinding, so the form's views are reached through it, for
   * example headerSection.saveButton, not through fields of this class.
   */
  @NonNull
  public final EditProfileBinding headerSection;

  /**
   * Held the same way as headerSection: as its own binding object.
   */
  @NonNull
  public final SignUpCardBinding footerSection;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Arguments are positional and several share a type (two ImageView, two FrameLayout, two
   * MaterialButton, several TextView), so a swapped pair compiles but binds the wrong view. Both
   * nested bindings must be built before this constructor is called.
   */
  public ProfileHeaderBinding(@NonNull CoordinatorLayout root, @NonNull ImageView coverImage,
      @NonNull FrameLayout avatarFrame, @NonNull AppBarLayout appBar,
      @NonNull FrameLayout bannerFrame, @NonNull View dividerView,
      @NonNull MaterialButton followButton, @NonNull LinearLayout statsRow,
      @NonNull TextView nameText, @NonNull ImageView badgeImage, @NonNull TextView bioText,
      @NonNull LinearLayout detailsPanel, @NonNull TextView locationText,
      @NonNull MaterialButton messageButton, @NonNull CardView infoCard,
      @NonNull EditProfileBinding headerSection, @NonNull SignUpCardBinding footerSection,
      @NonNull MaterialToolbar toolbar) {
    this.root = root;
    this.coverImage = coverImage;
    this.avatarFrame = avatarFrame;
    this.appBar = appBar;
    this.bannerFrame = bannerFrame;
    this.dividerView = dividerView;
    this.followButton = followButton;
    this.statsRow = statsRow;
    this.nameText = nameText;
    this.badgeImage = badgeImage;
    this.bioText = bioText;
    this.detailsPanel = detailsPanel;
    this.locationText = locationText;
    this.messageButton = messageButton;
    this.infoCard = infoCard;
    this.headerSection = headerSection;
    this.footerSection = footerSection;
    this.toolbar = toolbar;
  }

}
