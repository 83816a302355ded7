/*
 * Builds the navigation drawer's entry list and hands it to the UI thread. Fixed entries go
 * through the DrawerDelegate helpers, each with a numeric action id, and separators split them
 * into groups. Some entries depend on preferences, installed plugins or the app variant. Plugin
 * entries are built here directly: each gets action id 5, and its plugin package is recorded
 * against its list position. The finished list reaches the UI thread through runOnUiThread, where
 * UpdateItemsRunnable applies it.
 */
package app.map.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import com.at.prironor.R
import app.gallery.IconButtonCheckBoxListAdapter.IconButtonCheckBoxListItem
import app.map.tile.AppUtils
import app.mapdb.AppPreferences
import app.mapdb.PluginRepository

internal class DrawerMenuBuilder
    (private val drawer: DrawerDelegate) :
    Runnable {
    override fun run() {
        val context: Context = drawer.activity
        val items = ArrayList<IconButtonCheckBoxListItem>()

        // The number passed to the add helpers is the entry's action id, the same kind of value
        // the plugin loop below stores in drawerActionIds for its own entries.
        drawer.addItem(items, 1, R.string.drawer_menu_item_maps, R.drawable.ic_action_map_alt_dark)

        drawer.addItem(items, 2, R.string.drawer_menu_item_treks, R.drawable.ic_action_trek_dark)

        drawer.addSeparator(items)

        // The final argument is the entry's checkbox state, read here from the saved routes
        // visibility preference.
        drawer.addItemWithExtras(
            items, 3, R.string.drawer_menu_item_routes,
            R.drawable.ic_routes_dark, R.drawable.ic_action_settings_dark,
            AppPreferences.isMustShowRoutes(context)
        )
        if (AppPreferences.isHomeCircleEnabled(context)) {
            // With no home circle center saved, the checkbox state is null rather than a Boolean.
            // The visibility flag is then ignored, whatever it holds.
            drawer.addItemWithExtras(
                items, 4, R.string.drawer_menu_item_custom_cercle,
                R.drawable.ic_map_marker_circle_dark, R.drawable.ic_action_settings_dark,
                if (AppPreferences.getHomeCircleCenter(context) == null) null else AppPreferences.isHomeCircleVisible(
                    context
                )
            )
        }
        // A plugin adds an entry only if it declares PICK_TREK and supplies a non-null menu item.
        for (plugin in PluginRepository.getInstance(context).pluginPackages) {
            if (PluginRepository.getInstance(context).getCapabilities(plugin)
                    .contains(PluginRepository.Capability.PICK_TREK)
            ) {
                val menuItem =
                    PluginRepository.getInstance(context).getPickTrekMenuItem(plugin)
                if (menuItem != null) {
                    // The menu item is read by position: element 0 as the title and element 1 as
                    // the icon bytes. A different type at either position throws
                    // ClassCastException.
                    val title = menuItem[0] as String
                    val iconImage = menuItem[1] as ByteArray
                    // A plugin whose menu title equals this exact string gets no entry.
                    if (title != "IGNrando'") {
                        items.add(
                            IconButtonCheckBoxListItem(
                                title,
                                BitmapFactory.decodeByteArray(iconImage, 0, iconImage.size),
                                true
                            )
                        )
                        // Keys are the index of the item just added. For example, with six items
                        // already listed the new one sits at 6, so 6 maps to action 5, and slot 6
                        // of drawerItemTitles holds the plugin package rather than its title.
                        drawer.drawerActionIds.put(items.size - 1, 5)
                        drawer.drawerItemTitles[items.size - 1] = plugin
                    }
                }
            }
        }

        drawer.addSeparator(items)

        drawer.addItem(
            items, 6, R.string.drawer_menu_item_information,
            R.drawable.ic_action_tutorial_dark
        )

        drawer.addItem(
            items, 7, R.string.drawer_menu_item_settings,
            R.drawable.ic_action_settings_dark
        )

        drawer.addItem(items, 8, R.string.drawer_menu_item_backup, R.drawable.ic_action_backup_dark)

        drawer.addSeparator(items)

        drawer.addItem(items, 9, R.string.drawer_menu_item_store, R.drawable.ic_action_basket_dark)
        // This entry appears whenever any plugin package is present, even one without PICK_TREK.
        if (PluginRepository.getInstance(context).pluginPackages.isNotEmpty()) {
            drawer.addItem(
                items, 10, R.string.drawer_menu_item_installed_plugins,
                R.drawable.ic_action_plugin_dark
            )
        }

        // The migration entry needs three things: this is not the pro build, the named package
        // passes the signature check, and the migration-done flag is still false. A flag never
        // written counts as false.
        if (!AppUtils.isProVersion(context) && AppUtils.isPackageSignatureValid(
                context,
                "com.at.prironor.pro",
                null
            ) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "MIGRATION_ASSISTANT.IS_MIGRATION_DONE",
                false
            )
        ) {
            drawer.addItem(
                items, 11, R.string.drawer_menu_item_migration_assistant,
                R.drawable.ic_action_migration_dark
            )
        }
        drawer.activity.runOnUiThread(UpdateItemsRunnable(drawer, items))
    }
}
