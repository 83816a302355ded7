/*
 * Decides whether bulk tile download mode may start for the current base map at the given zoom. It
 * shows one MaterialAlertDialog for the first check that fails; if every check passes, it enters
 * bulk download mode and rebuilds the options menu. The three alerts that embed an icon reuse the
 * same messageTextView and imageSpan, with the span laid over the "$1" placeholder of the
 * localized message. Every zoom limit is lowered by one when the map delegate reports a detailed
 * map available. It builds dialogs and sets view text, so it has to run on the UI thread.
 */
package app.ui.callbacks;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.ActivityManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import app.prironor.api.AdsConsentManager;
import app.map.layers.TileSetConfig;
import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.service.BulkDownloadService;

import java.util.regex.Pattern;

/**
 * RUNNABLE for MainActivity2.
 */
public final class StartBulkDownloadRunnable implements Runnable
{
	/**
	 * Source the checks run against: its type, its bulkDownloadAllowed flag and both pairs of zoom
	 * limits decide which branch is taken.
	 */
	public final TileSetConfig baseMapSource;
	public final MainActivity2 activity;
	/**
	 * Drawn in place of "$1" in the no base map, no subscription and forbidden messages.
	 */
	public final ImageSpan imageSpan;
	/**
	 * Custom dialog view for those same three alerts; its text is overwritten each time one of
	 * them is built.
	 */
	public final TextView messageTextView;
	/**
	 * Current map zoom, compared against the adjusted limits below.
	 */
	public final int zoom;

	public StartBulkDownloadRunnable(TileSetConfig baseMapSource, MainActivity2 activity, ImageSpan imageSpan, TextView messageTextView, int zoom)
	{
		this.baseMapSource = baseMapSource;
		this.activity = activity;
		this.imageSpan = imageSpan;
		this.messageTextView = messageTextView;
		this.zoom = zoom;
	}

	/**
	 * Checks run in a fixed order, and the first that fails shows its alert and stops: base map
	 * present, e.b0.s.y(activity), bulk download permitted, subscription for PRIRONOR_MAPS_TOPO, no
	 * download already running, download zoom limits, map zoom limits. Only when all pass does the
	 * download start.
	 */
	@Override // Runnable
	public final void run()
	{
		TileSetConfig baseMapSource = this.baseMapSource;
		MainActivity2 activity = this.activity;
		ImageSpan imageSpan = this.imageSpan;
		TextView messageTextView = this.messageTextView;
		int zoom = this.zoom;

		// If no base map selected => Map tiles download not possible
		if (baseMapSource.type == TileSetConfig.TileSetType.NONE)
		{
			// Create your spannable
			String message = activity.getString(R.string.main_activity_start_bulk_download_no_base_map_alert_message);
			// indexOf gives -1 when the message lacks "$1", and setSpan with a negative start
			// throws IndexOutOfBoundsException, so each message string used this way must contain
			// the placeholder.
			int imageIndex = message.indexOf("$1");
			SpannableStringBuilder builder = new SpannableStringBuilder(message);
			// The span covers exactly the two placeholder characters; for a message "Tap $1 now"
			// it spans indices 4 to 6, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
			// outside it.
			builder.setSpan(imageSpan, imageIndex, imageIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageTextView.setText(builder);

			// A theme override of 0 means no override, so the dialog takes its theme from the
			// activity.
			MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, 0);
			dialog.setTitle(R.string.main_activity_start_bulk_download_no_base_map_alert_title);
			dialog.setView(messageTextView);
			dialog.setNegativeButton(R.string.main_activity_start_bulk_download_no_base_map_alert_negative_button_title, new NoBaseMapCancelAction(activity));
			dialog.show();
		}
		else if (!shared.utils.CommonUtils.isNetworkAvailable(activity))
		{
			// Connectivity is checked only after the base map test, so a missing base map is
			// reported even when offline.
			MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, 0);
			dialog.setTitle(R.string.main_activity_start_bulk_download_no_internet_access_alert_title);
			dialog.setMessage(R.string.main_activity_start_bulk_download_no_internet_access_alert_message);
			dialog.setPositiveButton(R.string.common_ok, null);
			dialog.show();
		}
		else if (baseMapSource.type == TileSetConfig.TileSetType.PRIRONOR_MAPS_TOPO || baseMapSource.bulkDownloadAllowed)
		{
			// Reached when the source is PRIRONOR_MAPS_TOPO or allows bulk download. Topo also needs
			// isSubscribed(); any other source passes straight in.
			if (baseMapSource.type != TileSetConfig.TileSetType.PRIRONOR_MAPS_TOPO || AdsConsentManager.getInstance(activity).isMaxSubscribed())
			{
				// Check if already a download is running
				boolean bulkDownloadRunning = false;
				// Scans running services and compares class names with BulkDownloadService,
				// stopping at the first match; on current Android versions getRunningServices
				// reports only the caller's own services, which still includes this app's download
				// service.
				for (ActivityManager.RunningServiceInfo info : ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE))
				{
					if (BulkDownloadService.class.getName().equals(info.service.getClassName()))
					{
						bulkDownloadRunning = true;
						break;
					}
				}

				if (bulkDownloadRunning)
				{
					MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, 0);
					dialog.setTitle(R.string.main_activity_start_bulk_download_already_running_alert_title);
					dialog.setMessage(R.string.main_activity_start_bulk_download_already_running_alert_message);
					dialog.setNegativeButton(R.string.common_cancel, null);
					dialog.show();
				}
				// Check maxZoom and minZoom.
				else if (baseMapSource.maxZoom2 != null && zoom > baseMapSource.maxZoom2 + (activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0))
				{
					// maxZoom2 and minZoom2 may be null and are checked only when set, before
					// maxZoom and minZoom. With a detailed map available, maxZoom2 14 gives a cap
					// of 13, so zoom 14 shows this zoom out alert quoting 13.
					MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, 0);
					dialog.setTitle(R.string.main_activity_start_bulk_download_map_unavailable_for_download_at_this_zoom_level_alert_title);
					// Replace $1 character by the correct level
					String message = activity.getString(R.string.main_activity_start_bulk_download_map_unavailable_for_download_at_this_zoom_level_alert_please_zoom_out_message);
					// Recomputes the same adjusted limit so the quoted level matches the one
					// tested.
					message = message.replace("$1", String.valueOf(baseMapSource.maxZoom2 + (activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0)));
					dialog.setMessage(message);
					dialog.setNegativeButton(R.string.common_cancel, null);
					dialog.show();
				}
				else if (baseMapSource.minZoom2 != null && zoom < activity.getMapDelegate().getBaseMapSource().minZoom2 + (activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0))
				{
					MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, 0);
					dialog.setTitle(R.string.main_activity_start_bulk_download_map_unavailable_for_download_at_this_zoom_level_alert_title);
					// Replace $1 character by the correct level
					String message = activity.getString(R.string.main_activity_start_bulk_download_map_unavailable_for_download_at_this_zoom_level_alert_please_zoom_in_message);
					// Matches a literal "$1"; the replacement is a plain number with no dollar
					// sign or backslash, so replaceAll gives the same text as String.replace.
					message = Pattern.compile("\\$1").matcher(message).replaceAll(String.valueOf(baseMapSource.minZoom2 + (activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0)));
					dialog.setMessage(message);
					dialog.setNegativeButton(R.string.common_cancel, null);
					dialog.show();
				}
				else if (zoom > baseMapSource.maxZoom + (activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0))
				{
					// Plain maxZoom and minZoom are tested last, with their own title. With a
					// detailed map available, maxZoom 18 rejects zoom 18 and asks for 17.
					MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, 0);
					dialog.setTitle(R.string.main_activity_start_bulk_download_map_unavailable_at_this_zoom_level_alert_title);
					// Replace $1 character by the correct level
					String message = activity.getString(R.string.main_activity_start_bulk_download_map_unavailable_at_this_zoom_level_alert_please_zoom_out_message);
					message = Pattern.compile("\\$1").matcher(message).replaceAll(String.valueOf(baseMapSource.maxZoom + (activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0)));
					dialog.setMessage(message);
					dialog.setNegativeButton(R.string.common_cancel, null);
					dialog.show();
				}
				else if (zoom < baseMapSource.minZoom + (activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0))
				{
					MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, 0);
					dialog.setTitle(R.string.main_activity_start_bulk_download_map_unavailable_at_this_zoom_level_alert_title);
					// Replace $1 character by the correct level
					String message = activity.getString(R.string.main_activity_start_bulk_download_map_unavailable_at_this_zoom_level_alert_please_zoom_in_message);
					message = message.replace("$1", String.valueOf(baseMapSource.minZoom + (activity.getMapDelegate().isDetailedMapAvailable() ? -1 : 0)));
					dialog.setMessage(message);
					dialog.setNegativeButton(R.string.common_cancel, null);
					dialog.show();
				}
				else
				{
					// Reached only when every check passed. invalidateOptionsMenu makes the menu
					// be prepared again, so it can reflect the new mode.
					activity.getBulkDownloadModeDelegate().enterBulkDownloadMode();
					activity.invalidateOptionsMenu();
				}
			}
			else
			{
				// Create your spannable
				String message = activity.getString(R.string.main_activity_start_bulk_download_no_prironor_max_subscription_alert_message);
				// Reached only for PRIRONOR_MAPS_TOPO when isMaxSubscribed() is false; the icon
				// placeholder is handled as in the no base map alert.
				int imageIndex = message.indexOf("$1");
				SpannableStringBuilder builder = new SpannableStringBuilder(message);
				builder.setSpan(imageSpan, imageIndex, imageIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				messageTextView.setText(builder);

				MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, 0);
				dialog.setTitle(R.string.main_activity_start_bulk_download_no_prironor_max_subscription_alert_title);
				dialog.setView(messageTextView);
				dialog.setNegativeButton(R.string.common_cancel, null);
				dialog.setPositiveButton(R.string.main_activity_start_bulk_download_no_prironor_max_subscription_alert_positive_button_title, new MainOpenStoreListener(activity));
				dialog.setNegativeButton(R.string.main_activity_start_bulk_download_no_prironor_max_subscription_alert_negative_button_title, new OpenMapsDialogClickListener2(activity));
				dialog.show();
			}
		}
		else
		{
			// Create your spannable
			String message = activity.getString(R.string.main_activity_start_bulk_download_forbidden_alert_message);
			// Reached when the source is not PRIRONOR_MAPS_TOPO and bulkDownloadAllowed is false.
			// OK only closes the alert, and the negative button opens OpenMapsDialogClickListener.
			int imageIndex = message.indexOf("$1");
			SpannableStringBuilder builder = new SpannableStringBuilder(message);
			builder.setSpan(imageSpan, imageIndex, imageIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageTextView.setText(builder);

			MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity, 0);
			dialog.setTitle(R.string.main_activity_start_bulk_download_forbidden_alert_title);
			dialog.setView(messageTextView);
			dialog.setPositiveButton(R.string.common_ok, null);
			dialog.setNegativeButton(R.string.main_activity_start_bulk_download_forbidden_alert_negative_button_title, new OpenMapsDialogClickListener(activity));
			dialog.show();
		}
	}
}
