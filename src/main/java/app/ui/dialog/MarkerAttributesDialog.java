/*
 * Dialog fragment for editing a map marker's title, description, photos and icon. newInstance
 * packs the starting values into arguments, and onCreateDialog unpacks them, inflates the layout
 * and wires a photo gallery, an icon grid that starts disabled, a checkbox with
 * EnableCheckListener and an OK button handled by SaveResultListener. After recreation it restores
 * the chosen icon, the pending photo file and the photo URL list that onSaveInstanceState stored.
 * Adding a photo runs onAddClicked, which starts an intent from AppUtils.createShareChooser, then
 * onActivityResult, which writes the bitmap to the next free photo_N.jpg from createPhotoFile.
 * photoAdapter.photoUrls is the one list that the gallery shows and that adding, removal and state
 * saving all change.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.DialogFragment;

import com.at.prironor.R;
import com.at.prironor.ui.ExpandableHeightGridView;
import com.at.msa.utils.GeoPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.kml.source.FileSource;
import app.kml.source.StreamSource;
import app.mapdb.WorkspaceFiles;
import app.gallery.GalleryEvents;
import app.gallery.PhotoGalleryAdapter;
import app.map.tile.AppUtils;
import shared.utils.CommonUtils;

public class MarkerAttributesDialog extends DialogFragment
		implements PhotoGalleryAdapter.PhotoGalleryListener {
	// Views and adapters
	public EditText titleEditText, descriptionEditText;
	/**
	 * Disabled when the dialog is built; while it is disabled, getView draws every icon at 30%
	 * alpha.
	 */
	public ExpandableHeightGridView iconsGridView;
	public PhotoGalleryAdapter photoAdapter;
	public CheckBox changeIconCheckBox;
	/**
	 * Its selectedIndex is what onSaveInstanceState stores and onCreateDialog restores.
	 */
	public MarkerIconAdapter iconAdapter;
	// Source
	public StreamSource kmzSource;
	// Values
	public Integer lastPhotoIndex;
	/**
	 * Destination of new photos; createPhotoFile creates it on first use.
	 */
	public File photosFolder;
	public GeoPoint location;
	// Photo
	public File photoFile;

	/**
	 * This never sets "EXTRA_KMZ_FILE_SOURCE", so kmzSource stays null unless a caller adds it to
	 * the arguments. A null photosFolder is replaced in onCreateDialog by a "marker-photos" folder
	 * in the internal temp directory.
	 */
	public static MarkerAttributesDialog newInstance(String title, File photosFolder,
	                                                 GeoPoint location, String existingTitle, String existingDescription, ArrayList<String> imageUrls) {
		MarkerAttributesDialog dialog = new MarkerAttributesDialog();

		// 5 is only the starting capacity; six entries are put and the Bundle grows as needed.
		Bundle args = new Bundle(5);
		args.putString("EXTRA_POPUP_TITLE", title);
		args.putString("EXTRA_MARKER_TITLE", existingTitle);
		// Stored as Serializable but read back with getString, which works because the stored
		// object is a String; getStringArrayList reads the URL list the same way.
		args.putSerializable("EXTRA_MARKER_DESCRIPTION", existingDescription);
		args.putSerializable("EXTRA_MARKER_PHOTOS_URLS", imageUrls);
		args.putSerializable("EXTRA_MARKER_PHOTOS_FOLDER", photosFolder);
		args.putParcelable("EXTRA_MARKER_POSITION", location);

		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String popupTitle = null;
		String markerTitle = null;
		String markerDescription = null;
		ArrayList<String> imageUrls = null;
		final Bundle arguments = getArguments();
		if (arguments != null) {
			popupTitle = arguments.getString("EXTRA_POPUP_TITLE");
			markerTitle = arguments.getString("EXTRA_MARKER_TITLE");
			markerDescription = arguments.getString("EXTRA_MARKER_DESCRIPTION");
			imageUrls = arguments.getStringArrayList("EXTRA_MARKER_PHOTOS_URLS");
			photosFolder = (File) arguments.getSerializable("EXTRA_MARKER_PHOTOS_FOLDER");
			location = arguments.getParcelable("EXTRA_MARKER_POSITION");
			if (photosFolder == null)
				photosFolder = new File(WorkspaceFiles.internalTempDirectory(requireContext()), "marker-photos");
			kmzSource = arguments.getParcelable("EXTRA_KMZ_FILE_SOURCE");
		}
		// Guarantees a non-null list for the gallery and for the cast in onSaveInstanceState, even
		// when arguments are missing.
		if (imageUrls == null) imageUrls = new ArrayList<>();
		// With -1 the first generated name is photo_0.jpg, since createPhotoFile increments before
		// its first check.
		lastPhotoIndex = -1;
		// Only a FileSource can be scanned for existing photo numbers; a null source fails the
		// instanceof, and an IOException leaves the index at -1.
		if (kmzSource instanceof FileSource) {
			try {
				lastPhotoIndex = CommonUtils.findHighestPhotoIndex(((FileSource) kmzSource).file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Create builder
		MaterialAlertDialogBuilder dialogBuilder
				= new MaterialAlertDialogBuilder(getActivity(), com.at.prironor.commons.R.style.AlertDialogStyle);

		// Get custom view
		LinearLayout layout = new LinearLayout(getActivity());
		getActivity().getLayoutInflater().inflate(
				R.layout.ui_dialog_marker_attributes_edition, layout);
		MaterialAlertDialogBuilder alertParams = dialogBuilder;
		alertParams.setView(layout);

		// Popup title
		alertParams.setTitle(popupTitle);

		// Buttons
		dialogBuilder.setPositiveButton(R.string.common_ok, new SaveResultListener(this));
		// A null listener makes Cancel only close the dialog, so SaveResultListener never runs.
		dialogBuilder.setNegativeButton(R.string.common_cancel, null);

		// Fetch views
		titleEditText = layout.findViewById(R.id.titleEditText);
		descriptionEditText = layout.findViewById(R.id.descriptionEditText);
		RecyclerView photosView = layout.findViewById(R.id.photosRecyclerView);
		changeIconCheckBox = layout.findViewById(R.id.changeIconCheckBox);
		iconsGridView = layout.findViewById(R.id.iconsGridView);

		// Photos
		photoAdapter = new PhotoGalleryAdapter(photosView, new ArrayList<>(),
				84, 56, 2, null, true, true,
				false, 0);
		// Add, move and remove events from the gallery come back to onAddClicked, onItemMoved and
		// onItemRemoved.
		photoAdapter.listener = this;
		// The KMZ source may be null here when the caller did not supply one.
		photoAdapter.photoSource = kmzSource;
		photosView.setAdapter(photoAdapter);
		// The list is assigned, not copied, so later add and remove calls in this class change
		// what the gallery shows once notifyDataSetChanged runs.
		photoAdapter.photoUrls = imageUrls;
		photoAdapter.notifyDataSetChanged();

		// Icons
		iconsGridView.setEnabled(false);
		// Taps on icons go to SelectionItemListener, built with this dialog.
		iconsGridView.setOnItemClickListener(new SelectionItemListener(this));

		// Text values
		titleEditText.setText(markerTitle);
		// Turns <br> and <br/> into newlines for editing; for example "Hut<br/>Open" shows as two
		// lines, and a null description leaves the field empty.
		descriptionEditText.setText(markerDescription != null ?
				markerDescription.replace("<br>", "\n")
						.replace("<br/>", "\n") : null);

		// Icon adapter
		iconAdapter = new MarkerIconAdapter(getActivity());
		iconsGridView.setExpanded(true);
		iconsGridView.setAdapter(iconAdapter);
		// The checkbox's EnableCheckListener is built with this dialog.
		changeIconCheckBox.setOnCheckedChangeListener(new EnableCheckListener(this));

		// Create dialog
		Dialog alertDialog = dialogBuilder.create();
		// A touch outside the dialog does not close it, so typed values are not lost that way.
		alertDialog.setCanceledOnTouchOutside(false);

		// Restore state of widgets
		if (savedInstanceState != null) {
			// Restoration comes after both adapters exist because it writes into them; getInt
			// gives 0 if the key is missing.
			int selectedIconIndex = savedInstanceState.getInt("selectedMarkerIconIndex");
			// Select icon
			iconsGridView.setItemChecked(selectedIconIndex, true);
			// Both the grid's checked item and selectedIndex are set, because getView highlights
			// from selectedIndex alone.
			iconAdapter.selectedIndex = selectedIconIndex;
			iconAdapter.notifyDataSetChanged();
			// Photo file
			File photoFile = (File) savedInstanceState.getSerializable("tmpPhotoFile");
			// Restoring photoFile lets onActivityResult find the captured image even if the
			// fragment was recreated during capture.
			this.photoFile = photoFile;
			// Image URLs
			imageUrls = savedInstanceState.getStringArrayList("imageUrls");
			// The saved list replaces the argument list, so photos added before recreation remain.
			photoAdapter.photoUrls = imageUrls;
		}

		return alertDialog;
	}

	/**
	 * These keys must match the ones read back in onCreateDialog. The cast needs photoAdapter.data
	 * to be an ArrayList, and onCreateDialog always assigns one.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Store selected marker icon index
		outState.putInt("selectedMarkerIconIndex", iconAdapter.selectedIndex);
		// Store photo file
		outState.putSerializable("tmpPhotoFile", photoFile);
		// Store image URLs
		outState.putStringArrayList("imageUrls", (ArrayList<String>) photoAdapter.photoUrls);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAddClicked() {
		// Delete previous photo file
		photoFile = new File(WorkspaceFiles.internalTempDirectory(requireContext()), "photo.jpg");
		// Every capture uses the same temp file photo.jpg, so any leftover is deleted first; a
		// failed delete is only logged.
		if (photoFile.exists())
			if (!photoFile.delete()) Log.e(getClass().getName(), "Unable to delete photo");

		// Create indent to take photo from activity if any
		Intent photoIntent = AppUtils.createShareChooser(getContext(), photoFile);

		// Send intent
		if (photoIntent == null) {
			// When createShareChooser returns null, nothing is started and a long toast is shown
			// instead.
			Toast.makeText(requireContext(),
					R.string.main_activity_marker_attributes_edition_dialog_no_photo_intent_found,
					Toast.LENGTH_LONG).show();
		} else {
			// Request code 0. The result arrives in onActivityResult.
			startActivityForResult(photoIntent, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result routed here is handled as a photo, whatever its request code;
		// loadPhotoBitmap returns null when there is nothing to load.
		super.onActivityResult(requestCode, resultCode, data);

		// Load photo from results
		Bitmap photo = AppUtils.loadPhotoBitmap(getContext(), resultCode, photoFile, data);
		if (photo == null) // Stop on error
			return;

		// Save photo to disk
		try {
			// Picks the next free photo_N.jpg; an IOException, such as an uncreatable folder,
			// skips adding the photo and only prints the trace.
			File outputFile = createPhotoFile();
			FileOutputStream fos = new FileOutputStream(outputFile);
			// JPEG quality 60 on a 0 to 100 scale.
			photo.compress(Bitmap.CompressFormat.JPEG, 60, fos);

			// Add photo to view
			photoAdapter.photoUrls.add("file://" + outputFile.getAbsolutePath());
			photoAdapter.notifyDataSetChanged();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates photosFolder if needed, then counts up from lastPhotoIndex + 1 until a name is free.
	 * Example: with lastPhotoIndex -1 and photo_0.jpg and photo_1.jpg present, it returns
	 * photo_2.jpg. The file is only named, not created, so two calls before anything is written
	 * return the same name.
	 */
	public final File createPhotoFile() throws IOException {
		// Create output directory if needed
		if (!photosFolder.exists())
			if (!photosFolder.mkdirs())
				throw new IOException("Unable to create photos folder");

		// Generate sequential filename
		int i = lastPhotoIndex;
		// do-while makes the first candidate lastPhotoIndex + 1, never lastPhotoIndex itself.
		do {
			i += 1;
		} while (new File(photosFolder, "photo_" + i + ".jpg").exists());

		// Return file
		return new File(photosFolder, "photo_" + i + ".jpg");
	}

	@Override
	public void onItemMoved(int positionStart, int itemCount) {
		// Passes this dialog and the changed range to GalleryEvents.onGalleryItemRangeChanged.
		GalleryEvents.onGalleryItemRangeChanged(this, positionStart, itemCount);
	}

	/**
	 * Only the URL leaves the list; this method does not delete the photo file on disk.
	 */
	@Override
	public void onItemRemoved(int position) {
		// Remove target item
		photoAdapter.photoUrls.remove(position);
		// Update adapter
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Grid adapter over the bundled icon assets, where a cell's position in iconPaths is the index
	 * kept in selectedIndex.
	 */
	public class MarkerIconAdapter extends BaseAdapter {
		/**
		 * Paths into the app's assets; saved state keeps positions, so reordering or inserting
		 * entries changes which icon a saved index points to.
		 */
		public final String[] iconPaths = new String[]{
				// Standard pins
				"marker_icons/set_1/pins/pin_green.png",
				"marker_icons/set_1/pins/pin_light_blue.png",
				"marker_icons/set_1/pins/pin_pink.png",
				"marker_icons/set_1/pins/pin_purple.png",
				"marker_icons/set_1/pins/pin_red.png",
				"marker_icons/set_1/pins/pin_white.png",
				"marker_icons/set_1/pins/pin_yellow.png",
				"marker_icons/set_2/activity/activity_cycling.png",
				"marker_icons/set_2/activity/activity_fishing.png",
				"marker_icons/set_2/activity/activity_golfing.png",
				"marker_icons/set_2/activity/activity_hiking.png",
				"marker_icons/set_2/activity/activity_horsebackriding.png",
				"marker_icons/set_2/activity/activity_motorcycling.png",
				"marker_icons/set_2/activity/activity_picnicing.png",
				"marker_icons/set_2/activity/activity_playing.png",
				"marker_icons/set_2/activity/activity_skiing.png",
				"marker_icons/set_2/activity/activity_swimming.png",
				"marker_icons/set_2/activity/activity_trailing.png",
				"marker_icons/set_2/currency/currency_dollar.png",
				"marker_icons/set_2/currency/currency_euro.png",
				"marker_icons/set_2/currency/currency_yen.png",
				"marker_icons/set_2/places/places_arts.png",
				"marker_icons/set_2/places/places_camera.png",
				"marker_icons/set_2/places/places_campfire.png",
				"marker_icons/set_2/places/places_campground.png",
				"marker_icons/set_2/places/places_caution.png",
				"marker_icons/set_2/places/places_church.png",
				"marker_icons/set_2/places/places_coffee.png",
				"marker_icons/set_2/places/places_dining.png",
				"marker_icons/set_2/places/places_falling_rocks.png",
				"marker_icons/set_2/places/places_firedept.png",
				"marker_icons/set_2/places/places_gas_stations.png",
				"marker_icons/set_2/places/places_grocery.png",
				"marker_icons/set_2/places/places_homegardenbusiness.png",
				"marker_icons/set_2/places/places_hospitals.png",
				"marker_icons/set_2/places/places_info.png",
				"marker_icons/set_2/places/places_info_circle.png",
				"marker_icons/set_2/places/places_lodging.png",
				"marker_icons/set_2/places/places_man.png",
				"marker_icons/set_2/places/places_mechanic.png",
				"marker_icons/set_2/places/places_mountains.png",
				"marker_icons/set_2/places/places_parking.png",
				"marker_icons/set_2/places/places_parks.png",
				"marker_icons/set_2/places/places_phone.png",
				"marker_icons/set_2/places/places_police.png",
				"marker_icons/set_2/places/places_post_office.png",
				"marker_icons/set_2/places/places_ranger_station.png",
				"marker_icons/set_2/places/places_schools.png",
				"marker_icons/set_2/places/places_snack_bar.png",
				"marker_icons/set_2/places/places_toilets.png",
				"marker_icons/set_2/places/places_volcano.png",
				"marker_icons/set_2/places/places_wheel_chair_accessible.png",
				"marker_icons/set_2/places/places_woman.png",
				"marker_icons/set_2/transport/transport_airports.png",
				"marker_icons/set_2/transport/transport_bus.png",
				"marker_icons/set_2/transport/transport_cabs.png",
				"marker_icons/set_2/transport/transport_ferry.png",
				"marker_icons/set_2/transport/transport_heliport.png",
				"marker_icons/set_2/transport/transport_marina.png",
				"marker_icons/set_2/transport/transport_rail.png",
				"marker_icons/set_2/transport/transport_sailing.png",
				"marker_icons/set_2/transport/transport_subway.png",
				"marker_icons/set_2/transport/transport_tram.png",
				"marker_icons/set_2/transport/transport_truck.png",
				"marker_icons/set_2/weather/weather_partly_cloudy.png",
				"marker_icons/set_2/weather/weather_rainy.png",
				"marker_icons/set_2/weather/weather_snowflake_simple.png",
				"marker_icons/set_2/weather/weather_sunny.png",
				"marker_icons/set_2/weather/weather_thunderstorm.png",
				// Custom icons
				"marker_icons/set_3/ewoks/ewok.png"
		};
		/**
		 * -1 means no icon is chosen, so no cell gets the accent background.
		 */
		public int selectedIndex = -1;
		public final Context context;

		public MarkerIconAdapter(final Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// One cell per path in iconPaths.
			return iconPaths.length;
		}

		@Override
		public Object getItem(final int position) {
			return iconPaths[position];
		}

		@Override
		public long getItemId(final int id) {
			// Every id is 0, so callers tell icons apart by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			final ImageView imageView;
			// A recycled view is reused as is, and only a fresh one gets its size and padding set.
			// For example, 40 and 5 become pixels through CommonUtils.dpToPx.
			if (view == null && getActivity() != null) {
				// Compute dimensions
				int widthHeight = CommonUtils.dpToPx(getActivity(), 40);
				int padding = CommonUtils.dpToPx(getActivity(), 5);
				// Create image view
				imageView = new ImageView(context);
				// Square cells of the converted 40 dp size, centre-cropped inside the 5 dp
				// padding.
				imageView.setLayoutParams(new AbsListView.LayoutParams(widthHeight, widthHeight));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(padding, padding, padding, padding);
			} else {
				// A recycled view is taken to be an ImageView made by the branch above.
				imageView = (ImageView) view;
			}

			// Background
			imageView.setBackgroundColor(position == selectedIndex ?
					CommonUtils.getColorCompat(context, R.color.colorAccent) : Color.TRANSPARENT);

			// Set alpha to emulate disabled state
			imageView.setAlpha(parent.isEnabled() ? 1f : .3f);

			// Add icon
			AssetManager assetManager = this.context.getAssets();
			// The asset is opened and decoded on every call, and try-with-resources closes the
			// stream; on an IOException the view keeps its old bitmap, which for a recycled view
			// is a different icon.
			try (InputStream istr = assetManager.open(iconPaths[position])) {
				Bitmap icon = BitmapFactory.decodeStream(istr);
				imageView.setImageBitmap(icon);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return imageView;
		}
	}
}
