/*
 * Gives the user profile screen typed access to the views of its layout. inflate builds the view
 * tree with no parent and hands its root to the constructor. The constructor casts that root to
 * CoordinatorLayout and runs one findViewById per field, and the field being assigned sets the
 * result's type. All lookups happen once, in the constructor, and the final fields keep those
 * views for as long as the binding lives.
 */
package com.at.prironor.databinding;

import android.view.LayoutInflater;
import de.hdodenhof.circleimageview.CircleImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import com.at.prironor.R;

/** View binding for layout activity_user_profile: the views the screen and its callbacks look up. */
public final class ActivityUserProfileBinding {
    /**
     * The root of the inflated tree; the cast throws if the layout's top view is not a
     * CoordinatorLayout.
     */
    public final CoordinatorLayout root;
    public final ImageView accountImageView;
    public final View backgroundView;
    public final CircleImageView avatarImageView;
    public final LinearLayout cardViewsContainer;
    public final LinearLayout adminStatsContainer;
    public final TextView usernameTextView;
    public final TextView emailRoleTextView;
    public final LinearLayout reviewUsersRoutesContainer;
    /**
     * These four are typed as plain View, so the layout may use any view class for them without a
     * cast failing here.
     */
    public final View manageDraftRoutesButton;
    public final View manageWaitingForReviewRoutesButton;
    public final View managePublishedRoutesButton;
    public final View reviewUsersRoutesButton;
    /**
     * Four counters and three value labels, looked up like the rest; nothing in this class fills
     * them.
     */
    public final TextView count1View;
    public final TextView count2View;
    public final TextView count3View;
    public final TextView count4View;
    public final TextView firstValueTextView;
    public final TextView secondValueTextView;
    public final TextView thirdValueTextView;

    /**
     * Takes a tree that is already inflated; an id not found under rootView gives null for its
     * field, since findViewById returns null then.
     */
    public ActivityUserProfileBinding(View rootView) {
        this.root = (CoordinatorLayout) rootView;
        this.accountImageView = rootView.findViewById(R.id.accountImageView);
        this.backgroundView = rootView.findViewById(R.id.backgroundView);
        this.avatarImageView = rootView.findViewById(R.id.avatarImageView);
        this.cardViewsContainer = rootView.findViewById(R.id.cardViewsContainer);
        this.adminStatsContainer = rootView.findViewById(R.id.adminStatsContainer);
        this.usernameTextView = rootView.findViewById(R.id.usernameTextView);
        this.emailRoleTextView = rootView.findViewById(R.id.emailRoleTextView);
        this.reviewUsersRoutesContainer = rootView.findViewById(R.id.reviewUsersRoutesContainer);
        this.manageDraftRoutesButton = rootView.findViewById(R.id.manageDraftRoutesButton);
        this.manageWaitingForReviewRoutesButton = rootView.findViewById(R.id.manageWaitingForReviewRoutesButton);
        this.managePublishedRoutesButton = rootView.findViewById(R.id.managePublishedRoutesButton);
        this.reviewUsersRoutesButton = rootView.findViewById(R.id.reviewUsersRoutesButton);
        this.count1View = rootView.findViewById(R.id.count1View);
        this.count2View = rootView.findViewById(R.id.count2View);
        this.count3View = rootView.findViewById(R.id.count3View);
        this.count4View = rootView.findViewById(R.id.count4View);
        this.firstValueTextView = rootView.findViewById(R.id.firstValueTextView);
        this.secondValueTextView = rootView.findViewById(R.id.secondValueTextView);
        this.thirdValueTextView = rootView.findViewById(R.id.thirdValueTextView);
    }

    public static ActivityUserProfileBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root gets no layout params from a parent
        // and is not on screen yet; the caller still has to show binding.root.
        return new ActivityUserProfileBinding(inflater.inflate(R.layout.activity_user_profile, null, false));
    }
}
