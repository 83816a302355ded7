/*
 * Activity result callback for the user profile screen that either forwards a result to its caller
 * or refreshes the route counts.
 */
package app.ui.callbacks;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.activity.UserProfileActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UserProfileResultListener implements ActivityResultCallback {
        public final UserProfileActivity activity;
      
      public UserProfileResultListener(UserProfileActivity activity) {
            this.activity = activity;
         
      }
      
      @Override
      public final void onActivityResult(Object obj) {
        UserProfileActivity activity = this.activity;
        ActivityResult result = (ActivityResult)obj;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        Intent intent = result.getData();
        // Result code 11 with data is passed on unchanged to this screen's caller, which also
        // finishes the screen. Any other outcome, including cancel or code 11 without data,
        // reloads the counts.
        if (result.getResultCode() == 11 && intent != null) {
          activity.setResultAndFinish(11, intent);
        }
        else {
          activity.loadRouteCounts();
        } 
      }
}
