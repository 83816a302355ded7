/*
 * Holds the views of a user profile screen rooted at a CoordinatorLayout: a backdrop and circular
 * avatar, a profile card with name, username and bio, follower counts, five numbered rows, a stats
 * card and three value texts. The constructor receives every view ready-made and stores those it
 * exposes in final fields; this class does no inflating or id lookup.
 */
package app.view.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class UserProfileBinding {
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final ImageView backdrop;

  @NonNull
  public final FrameLayout avatarFrame;

  @NonNull
  public final MaterialCardView profileCard;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView usernameText;

  @NonNull
  public final TextView bioText;

  @NonNull
  public final CircleImageView avatarImage;

  /**
   * row1 through row5 are all LinearLayout and are distinguished only by number, which follows
   * their position in the constructor call.
   */
  @NonNull
  public final LinearLayout row1;

  @NonNull
  public final TextView followersText;

  @NonNull
  public final TextView followingText;

  @NonNull
  public final LinearLayout row2;

  @NonNull
  public final LinearLayout row3;

  @NonNull
  public final LinearLayout row4;

  @NonNull
  public final TextView joinedText;

  @NonNull
  public final LinearLayout row5;

  @NonNull
  public final MaterialCardView statsCard;

  /**
   * valueOne, valueTwo and valueThree are plain TextView fields, set in the constructor in that
   * order.
   */
  @NonNull
  public final TextView valueOne;

  @NonNull
  public final TextView valueTwo;

  @NonNull
  public final TextView valueThree;

  /**
   * Arguments are positional and most share a type (many TextView, five LinearLayout, several
   * MaterialCardView), so a swapped pair compiles but binds the wrong view.
   */
  public UserProfileBinding(@NonNull CoordinatorLayout root, @NonNull ImageView backdrop,
      @NonNull FrameLayout avatarFrame, @NonNull MaterialCardView profileCard,
      @NonNull TextView nameText, @NonNull TextView usernameText, @NonNull TextView bioText,
      @NonNull CircleImageView avatarImage, @NonNull LinearLayout row1,
      @NonNull TextView followersText, @NonNull TextView followingText,
      @NonNull LinearLayout row2, @NonNull LinearLayout row3, @NonNull LinearLayout row4,
      @NonNull MaterialCardView footerCard, @NonNull TextView joinedText,
      @NonNull LinearLayout row5, @NonNull MaterialCardView statsCard,
      @NonNull MaterialToolbar toolbar, @NonNull TextView valueOne,
      @NonNull TextView valueTwo, @NonNull TextView valueThree) {
    this.root = root;
    this.backdrop = backdrop;
    this.avatarFrame = avatarFrame;
    this.profileCard = profileCard;
    this.nameText = nameText;
    this.usernameText = usernameText;
    this.bioText = bioText;
    this.avatarImage = avatarImage;
    this.row1 = row1;
    this.followersText = followersText;
    this.followingText = followingText;
    this.row2 = row2;
    this.row3 = row3;
    this.row4 = row4;
    this.joinedText = joinedText;
    this.row5 = row5;
    this.statsCard = statsCard;
    this.valueOne = valueOne;
    this.valueTwo = valueTwo;
    this.valueThree = valueThree;
  }

}
