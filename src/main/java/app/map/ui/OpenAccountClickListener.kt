/*
 * Opens the user profile screen when an access token and a signed-in user are both stored, and the
 * sign-in screen otherwise. The drawer's account views, and the system bar backgrounds where they
 * exist, animate as shared elements. The activity starts through the delegate's result launcher,
 * so its result comes back there.
 */
package app.map.ui

import android.app.ActivityOptions
import android.content.Intent
import android.view.View
import android.view.Window
import app.mapdb.AppPreferences
import com.at.prironor.activity.SignInUpActivity
import com.at.prironor.activity.UserProfileActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair

class OpenAccountClickListener (
        private val owner: DrawerDelegate
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val signInIntent: Intent =
            if (AppPreferences.getAccessToken(owner.activity) != null && AppPreferences.getSignedInUser(owner.activity) != null) {
                Intent(owner.activity, UserProfileActivity::class.java)
            } else {
                Intent(owner.activity, SignInUpActivity::class.java)
            }
        val options = arrayListOf(
            Pair<View, String>(owner.accountImageViewContainer, "accountImageViewContainerTransition"),
            Pair<View, String>(owner.accountDetailsContainer, "paddedLeftDrawerContainerTransition")
        )
        // findViewById gives null when the window has no such background view, and that bar is
        // then left out of the transition.
        val statusBar: View? = owner.activity.findViewById(android.R.id.statusBarBackground)
        if (statusBar != null) {
            options.add(Pair<View, String>(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
        }

        val navBar: View? = owner.activity.findViewById(android.R.id.navigationBarBackground)
        if (navBar != null) {
            options.add(Pair<View, String>(navBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
        }

        // the framework expects android.util.Pair shared elements
        val sharedElements = options.toTypedArray()
        // The pairs are spread into the vararg parameter of makeSceneTransitionAnimation.
        val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(owner.activity, *sharedElements)
        owner.activityResultLauncher.launch(
            signInIntent, activityOptions
        )
    }

}
