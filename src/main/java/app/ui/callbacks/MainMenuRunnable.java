/*
 * Dispatches one drawer menu choice of MainActivity2 to the screen it opens, as a Runnable built
 * with a fixed option code and drawer row. run compares the option against fixed codes. Maps,
 * backup, store and installed plugins go through the activity's mapsReloadLauncher, and treks go
 * through its open-trek launcher, so the activity is told when those screens return. Other screens
 * are started without a result. A non-premium backup request shows a purchase choice dialog
 * instead, and codes with no case do nothing.
 */
package app.ui.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.prironor.api.AdsConsentManager;
import app.ui.dialog.choice.ChoiceDialogFragment;
import com.at.prironor.R;
import com.at.prironor.activity.BackupRestoreActivity;
import com.at.prironor.activity.DeprecatedPluginsActivity;
import com.at.prironor.activity.InformationActivity;
import com.at.prironor.activity.InstalledPluginsActivity;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MapsActivity;
import com.at.prironor.activity.MigrationAssistantActivity;
import com.at.prironor.activity.MigrationRequiredActivity;
import com.at.prironor.activity.StoreActivity;
import com.at.prironor.activity.TreksActivity;
import com.at.prironor.preferences.PreferencesActivity;

/**
 * Runs a menu option
 */
public final class MainMenuRunnable implements Runnable {
    /**
     * This option is handled here
     */
    public final int option;
    /**
     * The above menu calling activity
     */
    public final MainActivity2 activity;
    /**
     * The drawer row of the option, which keys a plugin trek item's package
     */
    public final int position;

    /**
     * The default constructor
     *
     * @param option This option is handled here
     * @param activity The above menu calling activity
     * @param position The drawer row of the option
     */
    public MainMenuRunnable(int option, MainActivity2 activity, int position) {
        // The fields are final, so each instance handles exactly one option and one drawer row.
        this.option = option;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        // Options 1 and 2 are tested before the switch. Any other value reaches the switch, where
        // codes without a case, such as 3 or 4, fall to default and do nothing.
        if (option == 1) {
            activity.mapsReloadLauncher.launch(new Intent(activity, MapsActivity.class), null);
        } else if (option == 2) {
            activity.getOpenTrekLauncher().launch(new Intent(activity, TreksActivity.class), null);
        } else {
            switch (option) {
                case 5: {
                    // The drawer title at position is used as the plugin's package name. Position
                    // must be a valid index into that list, and a null entry skips the launch
                    // without any message.
                    String packageName = activity.getDrawerDelegate().getDrawerItemTitles().get(position);
                    if (packageName != null) {
                        try {
                            // setPackage limits the PICK_TREK action to that single plugin, and
                            // the extra marks the request as started from this app. If launching
                            // throws ActivityNotFoundException, the user sees a long toast instead
                            // of a crash.
                            Intent intent = new Intent("com.at.prironor.PICK_TREK");
                            intent.setPackage(packageName);
                            intent.putExtra("started-from-prironor", true);
                            activity.getOpenTrekLauncher().launch(intent, null);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(activity,
                                    R.string.main_activity_pick_activity_intent_not_found_for_plugin_toast_message,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case 6:
                    // Information, preferences and the migration and deprecated-plugin screens use
                    // startActivity, so MainActivity2 gets no result when they close.
                    activity.startActivity(new Intent(activity, InformationActivity.class));
                    break;
                case 7:
                    activity.startActivity(new Intent(activity, PreferencesActivity.class));
                    break;
                case 8: {
                    // Premium users go straight to backup and restore through the result launcher.
                    // The break inside the if skips the dialog setup below.
                    if (AdsConsentManager.getInstance(activity).isPremium()) {
                        activity.mapsReloadLauncher.launch(new Intent(activity, BackupRestoreActivity.class), null);
                        break;
                    }
                    // Backup requires a subscription: offer to purchase one
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // The dialog takes its title, message and both button labels from these bundle
                    // keys, all read from string resources.
                    bundle.putString("EXTRA_TITLE", activity.getResources().getString(
                            R.string.main_activity_prironor_plus_or_max_is_required_for_backup_dialog_title));
                    bundle.putString("EXTRA_MESSAGE", activity.getResources().getString(
                            R.string.main_activity_prironor_plus_or_max_is_required_for_backup_dialog_message));
                    bundle.putString("EXTRA_POSITIVE_BUTTON_TITLE", activity.getResources().getString(
                            R.string.main_activity_prironor_plus_or_max_is_required_for_backup_dialog_purchase_button));
                    bundle.putString("EXTRA_NEGATIVE_BUTTON_TITLE",
                            activity.getResources().getString(R.string.common_cancel));
                    ChoiceDialogFragment dialog = new ChoiceDialogFragment();
                    dialog.setArguments(bundle);
                    // The tag names this dialog instance in the fragment manager.
                    dialog.show(fragmentManager, "MainActivity2.PRIRONOR_PLUS_OR_MAX_REQUIRED_DIALOG");
                    break;
                }
                case 9:
                    activity.mapsReloadLauncher.launch(new Intent(activity, StoreActivity.class), null);
                    break;
                case 10:
                    activity.mapsReloadLauncher.launch(new Intent(activity, InstalledPluginsActivity.class), null);
                    break;
                case 11:
                    activity.startActivity(new Intent(activity, MigrationAssistantActivity.class));
                    break;
                case 12:
                    activity.startActivity(new Intent(activity, DeprecatedPluginsActivity.class));
                    break;
                case 13:
                    activity.startActivity(new Intent(activity, MigrationRequiredActivity.class));
                    break;
                default:
                    break;
            }
        }
    }
}
