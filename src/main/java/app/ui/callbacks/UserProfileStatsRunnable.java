/*
 * Loads the user's route counts from the API away from the UI thread and posts them to the UI
 * through UpdateCountersRunnable. Each of the four counts falls back to 0 when its key is missing
 * from the returned map. An ApiException leaves the counters untouched, and its trace is printed
 * unless the error code is SERVER_UNREACHABLE.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UserProfileActivity;

import app.prironor.api.PrironorApi;

import java.util.Map;

public final class UserProfileStatsRunnable implements Runnable {
    public final UserProfileActivity activity;

    public UserProfileStatsRunnable(UserProfileActivity activity){
        this.activity = activity;
    }

    @Override public final void run() {
        try {
            Map<String, Integer> counts = PrironorApi.getRouteCounts(activity);
            Integer drafts = counts.get("drafts");
            // For example, a map holding only drafts mapped to 3 yields the counts 3, 0, 0, 0, in
            // the order passed to UpdateCountersRunnable.
            int draftsCount = drafts == null ? 0 : drafts.intValue();
            Integer waitingForReview = counts.get("waitingForReview");
            int waitingForReviewCount = waitingForReview == null ? 0 : waitingForReview.intValue();
            Integer published = counts.get("published");
            int publishedCount = published == null ? 0 : published.intValue();
            Integer allWaitingForReview = counts.get("allWaitingForReview");
            int allWaitingForReviewCount = allWaitingForReview == null ? 0 : allWaitingForReview.intValue();
            activity.runOnUiThread(new UpdateCountersRunnable(activity, draftsCount, waitingForReviewCount,
                    publishedCount, allWaitingForReviewCount));
        } catch (PrironorApi.ApiException e) {
            if (e.errorCode != PrironorApi.ErrorCode.SERVER_UNREACHABLE) {
                e.printStackTrace();
            }
        }
    }
}
