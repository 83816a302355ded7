/*
 * Refreshes the route preview list of UserRoutesManagementActivity and switches its list-state
 * views. It first tells the adapter that all data changed. With no previews, it then shows an
 * empty state whose icon and text depend on the activity's publication state. With previews, it
 * hides the header row and shows the list. The progress bar is hidden in both cases. The
 * activity's routePreviewsAdapter and ui fields, and publicationState in the empty case, must be
 * initialized, because each read throws the Kotlin uninitialized-property exception otherwise.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;
import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;

import app.gallery.RoutePreviewsAdapter;
import app.view.binding.ListStateBinding;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class RoutePreviewRefreshRunnable implements Runnable {
    public final UserRoutesManagementActivity activity;
    public RoutePreviewRefreshRunnable(UserRoutesManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        UserRoutesManagementActivity this$0 = activity;
        // refresh the whole list
        RecyclerView.Adapter routePreviewsAdapter = this$0.routePreviewsAdapter;
        if (routePreviewsAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("routePreviewsAdapter");
            throw null;
        }
        routePreviewsAdapter.notifyDataSetChanged();

        // show the empty state when there are no routes, the list otherwise
        RoutePreviewsAdapter routePreviewsAdapter1 = this$0.routePreviewsAdapter;
        if (routePreviewsAdapter1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("routePreviewsAdapter");
            throw null;
        }
        // Emptiness is read from the adapter's own routePreviews list, so the adapter must already
        // hold the new data when this runs.
        List<?> routePreviews = routePreviewsAdapter1.routePreviews;
        if (routePreviews.isEmpty()) {
            // publicationState is read only when the list is empty, so it may still be
            // uninitialized while routes exist.
            final Route.PublicationState publicationState = this$0.publicationState;
            if (publicationState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("publicationState");
                throw null;
            }

            // The ui field is read again and checked before every view change below.
            ListStateBinding listStateBinding = this$0.ui;
            if (listStateBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            listStateBinding.iconImage.setImageResource(R.drawable.ic_cactus_grey_big);

            listStateBinding = this$0.ui;
            if (listStateBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            // The separate message line is hidden; the empty-state text goes into titleText
            // instead.
            listStateBinding.messageText.setVisibility(View.GONE);

            listStateBinding = this$0.ui;
            if (listStateBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            String emptyMessage;
            // The choice uses the enum ordinal, so it depends on the declaration order of
            // Route.PublicationState: ordinal 0 gives the draft message, 1 the waiting-for-review
            // message and 2 the published message. Reordering the enum changes the message shown,
            // and any other ordinal throws NoWhenBranchMatchedException.
            switch (publicationState.ordinal()) {
                case 0:
                    emptyMessage = this$0.getString(R.string.user_routes_management_activity_no_draft_routes_message);
                    break;
                case 1:
                    emptyMessage = this$0.getString(R.string.user_routes_management_activity_no_waiting_for_review_routes_message);
                    break;
                case 2:
                    emptyMessage = this$0.getString(R.string.user_routes_management_activity_no_published_routes_message);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            listStateBinding.titleText.setText(emptyMessage);

            listStateBinding = this$0.ui;
            if (listStateBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            listStateBinding.progressBar.setVisibility(View.GONE);

            listStateBinding = this$0.ui;
            if (listStateBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            // In the empty state the header row is visible and the list is hidden; the non-empty
            // branch below sets the reverse.
            listStateBinding.headerRow.setVisibility(View.VISIBLE);

            listStateBinding = this$0.ui;
            if (listStateBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            listStateBinding.itemList.setVisibility(View.GONE);
        } else {
            // With previews present, only the visibility of the progress bar, header row and list
            // changes; the icon and title text are not reset.
            ListStateBinding listStateBinding = this$0.ui;
            if (listStateBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }

            listStateBinding.progressBar.setVisibility(View.GONE);

            listStateBinding = this$0.ui;
            if (listStateBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }

            listStateBinding.headerRow.setVisibility(View.GONE);

            listStateBinding = this$0.ui;
            if (listStateBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            listStateBinding.itemList.setVisibility(View.VISIBLE);
        }
    }
}
