/*
 * Fetches admin statistics on the calling thread and hands three counts to the UI thread through
 * UpdateProfileCountsRunnable. API errors end the task without posting any UI update.
 */
package app.ui.callbacks;


import com.at.prironor.activity.UserProfileActivity;

import app.prironor.api.PrironorApi;

import java.util.Map;

public final class LoadUserStatsRunnable implements Runnable {
    public final UserProfileActivity activity;

    public LoadUserStatsRunnable(UserProfileActivity userProfileActivity) {
        this.activity = userProfileActivity;
    }

    @Override
    public final void run() {
        UserProfileActivity activity = this.activity;
        try {
            Map<String, Integer> adminStats = PrironorApi.getAdminStats(activity);
            Integer allUsersCount = adminStats.get("allUsersCount");
            int publishedRoutes = 0;
            // A missing key counts as 0, so a response without allUsersCount still yields 0 rather
            // than failing on unboxing.
            int allUsers = allUsersCount == null ? 0 : allUsersCount.intValue();
            Integer verifiedUsersCount = adminStats.get("verifiedUsersCount");
            int verifiedUsers = verifiedUsersCount == null ? 0 : verifiedUsersCount.intValue();
            Integer publishedRoutesCount = adminStats.get("publishedRoutesCount");
            if (publishedRoutesCount != null) {
                publishedRoutes = publishedRoutesCount.intValue();
            }
            // The counts are passed in this order: all users, verified users, published routes.
            activity.runOnUiThread(new UpdateProfileCountsRunnable(activity, allUsers, verifiedUsers, publishedRoutes));
        } catch (PrironorApi.ApiException e) {
            // Server-unreachable errors are dropped silently; any other API error is only printed.
            if (e.errorCode != PrironorApi.ErrorCode.SERVER_UNREACHABLE) {
                e.printStackTrace();
            }
        }
    }
}
