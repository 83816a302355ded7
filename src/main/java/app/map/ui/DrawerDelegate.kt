/*
 * Drives the navigation drawer. It manages a ListView with an inflated account header, menu rows
 * whose list index maps to an action id, and four favorite base-map slots. onCreate must run
 * before anything else, because it sets the adapter, the header views, the hamburger toggle and
 * the fragment-result listener that the other methods use. It also starts a DrawerMenuBuilder on
 * its own thread, while addItem, addItemWithExtras and addSeparator build the row list together
 * with its index-to-action map. Row taps either flip a stored preference on the spot or close the
 * drawer and post a MainMenuRunnable. updateFavoriteMapViews redraws the favorite slots and
 * attaches separate listener classes for their clicks.
 */
package app.map.ui

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.prironor.api.AdsConsentManager
import app.gallery.IconButtonCheckBoxListAdapter
import app.gallery.IconButtonCheckBoxListAdapter.IconButtonCheckBoxListItem
import app.gallery.IconButtonCheckBoxListAdapter.OnRowActionListener
import app.map.layers.TileSetConfig
import app.map.tile.AppUtils
import app.mapdb.AppPreferences
import app.mapdb.MapDatabase
import app.mapdb.PluginRepository
import app.ui.callbacks.FilterRoutesRunnable
import app.ui.callbacks.MainMenuRunnable
import app.view.binding.ListPanelBinding
import com.at.prironor.R
import com.at.prironor.activity.MainActivity2
import com.at.prironor.activity.UserProfileActivity
import com.at.prironor.activity.UserRoutesManagementActivity
import com.at.prironor.model.entity.RouteSearchResult
import com.at.prironor.model.entity.User
import de.hdodenhof.circleimageview.CircleImageView
import shared.utils.CommonUtils

class DrawerDelegate(@JvmField val activity: MainActivity2) : BaseFragment() {

    @JvmField val drawer: ListPanelBinding = activity.ui.drawer

    val drawerItemTitles: MutableMap<Int, String> = HashMap()
    /**
     * Maps a row's index in the adapter item list, not counting the header, to its action id.
     * Separators take up an index but get no entry, so a tap on one returns early at the lookup
     * below.
     */
    val drawerActionIds: MutableMap<Int, Int> = HashMap()
    @JvmField val drawerAdapter = IconButtonCheckBoxListAdapter(activity, drawer.listView, object: OnRowActionListener {
        override fun onRowClicked(position: Int) {
            // Clears any checked-row state the ListView kept from the tap, then asks for a
            // relayout so the rows redraw without it.
            drawer.listView.clearChoices()
            drawer.listView.requestLayout()
            // The header added in onCreate sits at list position 0, so the row at position p is
            // item p-1. For example, the item added when the list held 3 entries is stored under
            // key 3 and appears at list position 4.
            val actionId = drawerActionIds[position-1] ?: return
            when(actionId) {
                // Action 3 reads the stored routes flag and applies its opposite to the map
                // layers. It then writes the opposite back with commit, which writes
                // synchronously.
                3 -> {
                    // 1. Handle checkbox state
                    val isVisible = AppPreferences.isMustShowRoutes(activity)
                    activity.mapDelegate.setLayersVisible(!isVisible)
                    AppPreferences.getPreferencesEditor(activity)
                        .putBoolean("ROUTES.MUST_SHOW_ROUTES", !isVisible)
                        .commit()
                }
                4 -> {
                    // 1. Handle checkbox state
                    val homeCircleCenter = AppPreferences.getHomeCircleCenter(activity.customCircleDelegate.activity)
                    // Action 4 toggles the home circle only when a center is stored. Without a
                    // center, the drawer closes and the setup dialog opens, and the visibility
                    // flag is left as it was.
                    if (homeCircleCenter != null) {
                        val circleActivity = activity.customCircleDelegate.activity
                        val isVisible = AppPreferences.isHomeCircleVisible(circleActivity)
                        circleActivity.mapDelegate.setHomeCircleVisible(!isVisible)
                        AppPreferences.getPreferencesEditor(circleActivity)
                            .putBoolean("HOME_CIRCLE.VISIBLE", !isVisible)
                            .commit()
                    } else {
                        // open home circle setup dialog
                        activity.drawerDelegate.closeDrawer()
                        activity.customCircleDelegate.showSetupDialog()
                    }
                }
                else -> {
                    // Every other action closes the drawer first, then runs a MainMenuRunnable 300
                    // ms later with the action id and the item index (position-1).
                    activity.drawerDelegate.closeDrawer()
                    CommonUtils.postDelayed2(300, MainMenuRunnable(actionId, activity, position-1))
                }
            }
        }

        override fun onRowLongClicked(position: Int) {
            // A long press looks the action id up by the list position as it is passed in. When an
            // id is found, the drawer closes and a FilterRoutesRunnable for that id runs 300 ms
            // later.
            val actionId = drawerActionIds[position]
            if(actionId != null) {
                activity.drawerDelegate.closeDrawer()
                CommonUtils.postDelayed2(300, FilterRoutesRunnable(actionId, activity))
            }
        }
    })

    /**
     * Registered from the field initializer, that is, when this object is built. AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED, so
     * DrawerDelegate must be created early in the activity's lifecycle.
     */
    val activityResultLauncher: ActivityResultLauncher<Intent> = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback { activityResult ->
        updateLoggedInUserUi(null)

        // The header is refreshed for every result, whatever its code. Only RESULT_SHOW_ON_MAP
        // with a route in its extras goes further.
        when(activityResult.resultCode) {
            UserProfileActivity.RESULT_SHOW_ON_MAP -> {
                activityResult.data?.let { resultIntent ->
                    val routeSearchResult: RouteSearchResult? = resultIntent.getParcelableExtra(UserRoutesManagementActivity.RESULT_EXTRA_ROUTE_SEARCH_RESULT)
                    val isModerating: Boolean = resultIntent.getBooleanExtra(UserRoutesManagementActivity.RESULT_EXTRA_IS_MODERATING, false)
                    // Moderation mode is saved before reloadRemoteRoutes is called, and the route
                    // details panel is opened only after the reload has been requested.
                    if (routeSearchResult != null) {
                        // close drawer
                        closeDrawer()

                        // Set the moderation mode
                        PreferencesHelper.setModerationModeActive(activity, isModerating)

                        // Force a reload of routes to display
                        activity.mapDelegate.reloadRemoteRoutes()

                        activity.additionalInfoDelegate.showForRemoteRouteSearchResult(routeSearchResult)

                    }
                }
            }
        }
    })

    /**
     * Created in onCreate. setDrawerIndicatorEnabled, or any other use before onCreate, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * These header views are assigned in onCreate, so updateLoggedInUserUi and onResume must not
     * run before it. The activity-result callback above also calls updateLoggedInUserUi.
     */
    private lateinit var loggedInUserFirstNameTextView: TextView
    private lateinit var loggedInUserAvatarImageView: ImageView
    private lateinit var loggedInUserActionTextView: TextView
    private lateinit var accountContainer: FrameLayout
    lateinit var accountDetailsContainer: LinearLayout
    lateinit var accountImageViewContainer: FrameLayout
    lateinit var drawerFavoriteMapSourcesContainer: LinearLayout

    fun lockDrawer() {
        // While locked closed, the user cannot swipe the drawer open until unlockDrawer is called.
        activity.ui.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun unlockDrawer() {
        activity.ui.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * With no signed-in user, shows the guest texts and the default avatar; otherwise shows the
     * username and loads a 48x48 avatar. If nextRunnable is given, it is scheduled through
     * CommonUtils.runAfterPreDraw on the name view.
     */
    fun updateLoggedInUserUi(nextRunnable: Runnable?) {
        val loggedInUser: User? = AppPreferences.getSignedInUser(activity)
        if(loggedInUser == null) {
            loggedInUserFirstNameTextView.setText(R.string.drawer_header_logged_in_user_guest_textview)
            loggedInUserActionTextView.setText(R.string.drawer_header_logged_in_user_action_textview_without_logged_in_user)
            loggedInUserAvatarImageView.setImageResource(R.drawable.ic_user_profile_light_big)
        } else {
            loggedInUserFirstNameTextView.text = loggedInUser.username
            loggedInUserActionTextView.setText(R.string.drawer_header_logged_in_user_action_textview_with_logged_in_user)

            loggedInUser.loadAvatarInto(activity, loggedInUserAvatarImageView, 48, 48)
        }

        if(nextRunnable != null) {
            CommonUtils.runAfterPreDraw(loggedInUserFirstNameTextView, nextRunnable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapter is attached first and the header added next. From then on, every ListView
        // position is one more than its item index.
        drawer.listView.adapter = drawerAdapter

        // Add a list header
        val headerView = activity.layoutInflater.inflate(R.layout.activity_main_2_drawer_list_header, null)
        drawer.listView.addHeaderView(headerView)

        // Retrieve the views for the drawer header
        val accountImageView = headerView.findViewById<ImageView>(R.id.accountImageView)
        loggedInUserFirstNameTextView = headerView.findViewById(R.id.loggedInUserFirstNameTextView)
        loggedInUserAvatarImageView = headerView.findViewById(R.id.loggedInUserAvatarImageView)
        loggedInUserActionTextView = headerView.findViewById(R.id.loggedInUserActionTextView)
        accountContainer = headerView.findViewById(R.id.accountContainer)
        accountDetailsContainer = headerView.findViewById(R.id.accountDetailsContainer)
        accountImageViewContainer = headerView.findViewById(R.id.accountImageViewContainer)
        drawerFavoriteMapSourcesContainer = headerView.findViewById(R.id.favoriteMapsContainer)

        CommonUtils.runAfterPreDraw(accountImageView, AccountImageRunnable(this, accountImageView))

        val nextRunnable = PaddingUpdater(this)
        // The padding update is not applied here; it is handed to AdsConsentManager.whenConnected
        // with this delegate.
        AdsConsentManager.whenConnected(activity, nextRunnable)

        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        // Add hamburger button
        val drawerLayout = activity.ui.drawerLayout
        drawerToggle = object : ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerClosed(drawerView: View) {
                activity.invalidateOptionsMenu() // Creates call to onPrepareOptionsMenu()
            }

            override fun onDrawerOpened(drawerView: View) {
                activity.invalidateOptionsMenu() // Creates call to onPrepareOptionsMenu()
            }
        }

        drawerLayout.addDrawerListener(drawerToggle)
        // Calling syncState after the listener is added makes the hamburger indicator match the
        // drawer's current open or closed state.
        drawerToggle.syncState()

        accountContainer.setOnClickListener(OpenAccountClickListener(this))

        val drawerMenuBuilder = DrawerMenuBuilder(this)
        // DrawerMenuBuilder runs on a new plain Thread, so onCreate returns without waiting for it
        // to finish.
        val drawerMenuBuilderThread = Thread(drawerMenuBuilder)
        drawerMenuBuilderThread.start()

        // Add listeners for the favorite maps containers
        activity.supportFragmentManager.setFragmentResultListener(
            "DrawerDelegate.FAVORITE_MAP_CHANGE_DIALOG",
            activity,
            FavoriteMapResultListener(this)
        )

        // Runs last, after every lateinit header view above has been assigned.
        updateLoggedInUserUi(null)
    }

    fun isDrawerOpen(): Boolean {
        return activity.ui.drawerLayout.isDrawerOpen(GravityCompat.START)
    }

    fun closeDrawer() {
        // Does nothing when the START drawer is already closed.
        if(isDrawerOpen()) {
            activity.ui.drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    override fun onResume() {
        // Example: with drawer_width 300 px, leftInset 24 and bottomInset 48, the footer becomes
        // 324 px wide with 24 px left padding and 48 px bottom padding. Its content keeps the
        // standard 300 px width, placed beside the inset.
        val standardDrawerWidth = activity.resources.getDimension(R.dimen.drawer_width).toInt()
        val drawerImageHeight = activity.resources.getDimension(R.dimen.drawer_image_height).toInt()

        val drawerFooterParams = drawer.footerFrame.layoutParams
        drawerFooterParams.width = activity.leftInset + standardDrawerWidth
        drawer.footerFrame.layoutParams = drawerFooterParams
        drawer.footerFrame.setPadding(activity.leftInset, 0, 0, activity.bottomInset)

        // The header height is changed on the existing LayoutParams object to topInset plus the
        // image height. accountDetailsContainer is padded down by the same inset.
        val drawerHeaderParams = accountContainer.layoutParams
        drawerHeaderParams.height = activity.topInset + drawerImageHeight
        accountDetailsContainer.setPadding(0, activity.topInset, 0, 0)
    }

    fun addItem(items: java.util.ArrayList<IconButtonCheckBoxListItem>, id: Int, titleId: Int, iconId: Int) {
        addItemWithExtras(items, id, titleId, iconId, null, null)
    }

    fun addItemWithExtras(items: java.util.ArrayList<IconButtonCheckBoxListItem>, id: Int, titleId: Int, iconId: Int, actionIconId: Int?, checked: Boolean?) {
        // The key is the index the new item is about to take. drawerActionIds therefore stays in
        // step with the adapter list as long as items are only appended.
        drawerActionIds[items.size] = id
        items.add(IconButtonCheckBoxListItem(activity.getString(titleId), iconId, true, actionIconId, checked, null))
    }

    fun addSeparator(items: java.util.ArrayList<IconButtonCheckBoxListItem>) {
        // A separator adds an empty item and no action id entry.
        items.add(IconButtonCheckBoxListItem())
    }

    override fun onDestroyView() {

    }

    fun setDrawerIndicatorEnabled(homeAsUpEnabled: Boolean) {
        // the drawer indicator is shown only when the home-as-up indicator is not
        drawerToggle.isDrawerIndicatorEnabled = !homeAsUpEnabled
    }

    fun updateFavoriteMapViews() {
        // Expects at least four stored favorites and four FrameLayout slots, each with a
        // CircleImageView at child index 1. The do-while visits slots 0 through 3 every time.
        val favoriteBaseMapSources = AppPreferences.getFavoriteBaseMapSources(activity)

        var i = 0
        do {
            val pair: Pair<Long, String?> = favoriteBaseMapSources[i]
            val sourceId = pair.first
            val pluginId = pair.second
            // A null plugin id means the source comes from MapDatabase; otherwise PluginRepository
            // resolves it with the plugin id.
            val mapSource: TileSetConfig? = if(pluginId == null) {
                MapDatabase.getInstance(activity).getBaseMapSource(sourceId)
            } else {
                PluginRepository.getInstance(activity).getBaseMapSource(sourceId, pluginId)
            }

            val frameLayout: FrameLayout = drawerFavoriteMapSourcesContainer.getChildAt(i) as FrameLayout

            // The slot index is stored as the slot's tag, and the (source id, plugin id) pair as
            // the image's tag.
            frameLayout.tag = i

            val mapImageView: CircleImageView = frameLayout.getChildAt(1) as CircleImageView
            // add useful data to tag
            mapImageView.tag = pair

            if(mapSource != null) {
                mapImageView.visibility = View.VISIBLE
                mapImageView.setImageBitmap(AppUtils.downloadMapTileSample(activity, mapSource, pluginId))

                // show selection of map source
                if (mapSource.isDisplayed) {
                    // Only the displayed source gets the 2 dp accent border. The others get width
                    // 0, which also clears a border left over from an earlier call.
                    mapImageView.borderWidth = CommonUtils.dpToPx(activity, 2)
                    mapImageView.borderColor = CommonUtils.getColorCompat(activity, R.color.colorAccent)
                } else {
                    mapImageView.borderWidth = CommonUtils.dpToPx(activity, 0)
                }

                mapImageView.setOnClickListener(FavoriteMapClickListener(this, mapImageView, mapSource, pluginId))

            } else {
                // A source that cannot be resolved leaves the slot with no image.
                mapImageView.setImageBitmap(null)
            }
            // The long-click listener is attached whether or not the source resolved, so empty
            // slots can still be long-pressed.
            mapImageView.setOnLongClickListener(MapSourceLongClickListener(this, mapImageView))

            i++
        } while (i <= 3)
    }


}
