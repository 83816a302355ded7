/*
 * Drives the map screen's information panel end to end under Robolectric: a trek KMZ is opened, a
 * marker, the bare map or a line is tapped, and the panel's text, dialogs and started activities
 * are checked. Touch, long press, opening a file and polling come from MapControllerTest, and the
 * screen from MainActivity2Test.startMapScreen, which waits until the map is loaded. valley writes
 * the KMZ the marker tests share. showMarker reports the description's size in place of the page's
 * script, which Robolectric's WebView never runs, and the panel fills only after that report.
 * Tests that enable PlacedGeocoder get a fixed address.
 */
package app.map.ui;

import static app.map.ui.MapControllerTest.longPress;
import static app.map.ui.MapControllerTest.open;
import static app.map.ui.MapControllerTest.touch;
import static app.map.ui.MapControllerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.at.msa.utils.LatLng;
import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.at.prironor.activity.MarkerPhotosGalleryActivity;
import com.at.prironor.ui.HeightProfileChartView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.cache.tile.Coordinate;
import app.gallery.InfoPagerAdapter;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentInfoPanelTest {
    /**
     * Set by each test from startMapScreen; showMarker and the assertions read the panel and the
     * map delegate from it.
     */
    MainActivity2 activity;

    @Before
    public void onboarded() {
        // Stores the onboarding answers before each test, so the map screen opens directly.
        new MapControllerTest().onboarded();
    }

    /**
     * Builds one Placemark at the given longitude and latitude 45.5. With photos, the description
     * is HTML holding a photos div of img tags and a description div, wrapped in CDATA so the
     * markup passes through the XML; with no photos it is only About and the name. For example,
     * marker("Lake", 6.49) gives a point at 6.49,45.5 described as About Lake.
     */
    static String marker(String name, double lon, String... photos) {
        StringBuilder description = new StringBuilder("<div id='prironor-marker-photos'>");
        for (String photo : photos) {
            description.append("<img src='").append(photo).append("' />");
        }
        description.append("</div><div id='prironor-marker-description'>About ").append(name).append("</div>");
        // The ternary picks either the HTML builder or the plain text; both are turned into text
        // by the string concatenation.
        return "<Placemark><name>" + name + "</name><description><![CDATA[" + (photos.length > 0 ? description : "About " + name)
                + "]]></description><Point><coordinates>" + lon + ",45.5</coordinates></Point></Placemark>";
    }

    /** Three markers along a valley, the middle and last ones with photos in the KMZ. */
    File valley() throws Exception {
        // Written into the app's treks directory.
        File file = new File(WorkspaceFiles.treksDirectory(RuntimeEnvironment.getApplication()), "valley.kmz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            // Lake, Hut and Ridge sit at longitudes 6.49, 6.5 and 6.51; Hut lists photo_0 and
            // photo_1, and Ridge lists photo_2.
            zip.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>" + marker("Lake", 6.49)
                    + marker("Hut", 6.5, "photos/photo_0.jpg", "photos/photo_1.jpg") + marker("Ridge", 6.51, "photos/photo_2.jpg")
                    + "</Document></kml>").getBytes(StandardCharsets.UTF_8));
            // Each referenced photo gets a real 40 by 30 JPEG so the gallery and the share have
            // image bytes to show and copy; compress writes straight into the open zip entry.
            for (int i = 0; i < 3; i++) {
                zip.putNextEntry(new ZipEntry("photos/photo_" + i + ".jpg"));
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, zip);
            }
        }
        return file;
    }

    /**
     * Taps a marker of the open trek and waits till its panel is filled. Robolectric's WebView runs
     * no script: the test reports the description's height as the page's script does.
     */
    MapFragment showMarker(LatLng at) throws InterruptedException {
        // The panel is the activity's additionalInfoDelegate.
        MapFragment panel = activity.additionalInfoDelegate;
        touch(activity, at, 0);
        // Waits until the panel has loaded its description page and registered the Android
        // JavaScript interface; before that there is nothing to hand the size report to.
        waitFor(() -> panel.webView != null && shadowOf(panel.webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(panel.webView).getJavascriptInterface("Android") != null);
        ((SizeFetchBridge) shadowOf(panel.webView).getJavascriptInterface("Android")).onSizeFetched(0, 40);
        // The panel counts as filled once its GPS coordinates text is non-empty.
        waitFor(() -> panel.ui.gpsCoordinatesTextView.getText().length() > 0);
        return panel;
    }

    /** Android's geocoder, answering with one address (Robolectric's answers per instance, and the app makes its own). */
    @Implements(Geocoder.class)
    public static class PlacedGeocoder {
        /**
         * Static so that every Geocoder the app creates answers with this one address; each test
         * sets it before starting the screen.
         */
        static Address address;

        /**
         * Ignores the position and count asked for and always answers with a one-element list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = PlacedGeocoder.class)
    public void aTappedMarkerShowsItsCoordinatesAndAddressWhichAreCopiedAndNavigatedTo() throws Exception {
        // The panel is expected to show the first address line as its title and the locality and
        // country, joined by a space, as its subtitle.
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, "Route du Col");
        address.setLocality("Chamonix");
        address.setCountryName("France");
        PlacedGeocoder.address = address;
        activity = MainActivity2Test.startMapScreen().get();
        // open loads the valley trek into the started screen.
        open(activity, valley());

        // Taps Lake's own position, 45.5 north and 6.49 east.
        MapFragment panel = showMarker(new LatLng(45.5, 6.49));
        assertEquals("Lake", panel.selectedMarker.title);
        Coordinate lake = new Coordinate(45.5, 6.49);
        // The expected text uses the stored coordinate format and precision, so the test follows
        // whatever the preferences hold.
        int format = AppPreferences.getCoordinatesFormat(activity);
        int precision = AppPreferences.getCoordinatesPrecision(activity);
        assertEquals(lake.formatLatitude(format, precision) + " " + lake.formatLongitude(format, precision),
                panel.ui.gpsCoordinatesTextView.getText().toString());
        assertEquals(lake.toUtm(), panel.ui.utmCoordinatesTextView.getText().toString());
        assertEquals("Route du Col", panel.ui.titleTextView.getText().toString());
        assertEquals("Chamonix France", panel.ui.subtitleTextView.getText().toString());

        // the UTM coordinates copied
        panel.ui.copyButton.performClick();
        // The copy button offers a list of formats; item 1 is the one whose copy puts the UTM text
        // on the clipboard.
        AlertDialog copy = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = copy.getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(lake.toUtm(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.main_activity_additional_infos_utm_coordinates_copied_in_clipboard),
                ShadowToast.getTextOfLatestToast());

        // two navigation apps: the one chosen (and remembered) gets the marker as destination, and is asked no more
        for (String app : new String[]{"org.maps.one", "org.maps.two"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Navigate";
            info.nonLocalizedLabel = app;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$1,$2")), info);
        }
        panel.ui.navigateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment apps = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SHARE_GPS_POSITION_DIALOG");
        ((android.widget.CheckBox) apps.getDialog().findViewById(R.id.rememberMyChoiceCheckBox)).setChecked(true);
        RecyclerView list = apps.getDialog().findViewById(R.id.recyclerView);
        // Measuring and laying out the list makes RecyclerView bind its view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        // Position 1 is the second app, org.maps.two.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.maps.two", navigation.getPackage());
        // The marker's latitude and longitude, 45.5 and 6.49, fill the destination.
        assertEquals("google.navigation:q=45.5,6.49", navigation.getDataString());
        // With the choice remembered, a second tap starts org.maps.two straight away, with no
        // dialog and no idle in between.
        panel.ui.navigateButton.performClick();
        navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.maps.two", navigation.getPackage());
        assertEquals("google.navigation:q=45.5,6.49", navigation.getDataString());
    }

    @Test
    @Config(shadows = PlacedGeocoder.class)
    public void aLongPressOnBareMapShowsThatPlacesCoordinatesAndAddress() throws Exception {
        Address address = new Address(Locale.FRANCE);
        // Only an address line is given, and the test checks only the title.
        address.setAddressLine(0, "Col de Balme");
        PlacedGeocoder.address = address;
        activity = MainActivity2Test.startMapScreen().get();
        open(activity, valley());
        MapFragment panel = activity.additionalInfoDelegate;
        // the place under the pixel pressed, below the markers
        LatLng pressed = activity.getMapDelegate().msaMap.toLatLng(activity.getMapDelegate().msaMap.toScreenPoint(new LatLng(45.49, 6.5)));
        longPress(activity, pressed);
        // The long press opens the panel itself, hence the wait on isShown as well.
        waitFor(() -> panel.isShown() && panel.ui.gpsCoordinatesTextView.getText().length() > 0);
        Coordinate place = new Coordinate(pressed.latitude, pressed.longitude);
        assertEquals(place.toUtm(), panel.ui.utmCoordinatesTextView.getText().toString());
        assertEquals("Col de Balme", panel.ui.titleTextView.getText().toString());
    }

    @Test
    public void aTappedPhotoOpensTheGalleryOnItWhichLeadsOnToTheNextMarker() throws Exception {
        activity = MainActivity2Test.startMapScreen().get();
        File trek = valley();
        open(activity, trek);
        // Hut, the marker with two photos.
        MapFragment panel = showMarker(new LatLng(45.5, 6.5));
        RecyclerView photos = panel.ui.picturesRecyclerView;
        assertEquals(2, photos.getAdapter().getItemCount());

        // Laying out the photo strip gives it room for its items, so their view holders exist.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 200);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarkerPhotosGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The gallery is asked to open on the tapped photo, index 1.
        assertEquals(1, intent.getIntExtra("EXTRA_INDEX", -1));
        assertEquals("Hut", intent.getStringExtra("EXTRA_MARKER_TITLE"));
        // No previous marker id is expected for Hut, while the next id expected is that of Ridge,
        // the third placemark.
        assertNull(intent.getStringExtra("EXTRA_PREVIOUS_MARKER_ID"));
        String ridge = activity.getMapDelegate().getKmlFile().placemarks.get(2).id;
        assertEquals(ridge, intent.getStringExtra("EXTRA_NEXT_MARKER_ID"));

        // the gallery opens on the second photo, shares it, and its next arrow leads to the ridge
        MarkerPhotosGalleryActivity gallery = Robolectric.buildActivity(MarkerPhotosGalleryActivity.class, intent).setup().get();
        // The gallery starts on the page given by EXTRA_INDEX and shows the marker title as its
        // own.
        assertEquals(1, gallery.viewPager.getCurrentItem());
        assertEquals("Hut", gallery.getTitle().toString());
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        // the first picture Robolectric's media store takes is number 1
        Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        // Captures what the share writes to that media store entry, so the bytes can be compared
        // with the zip's photo_1.
        shadowOf(gallery.getContentResolver()).registerOutputStream(picture, shared);
        shadowOf(gallery).clickMenuItem(R.id.marker_photos_gallery_activity_menu_action_share_photo);
        // Waits until the share has started its chooser.
        waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent, whose stream is the media store picture.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));
        try (ZipFile zip = new ZipFile(trek)) {
            assertArrayEquals(zip.getInputStream(zip.getEntry("photos/photo_1.jpg")).readAllBytes(), shared.toByteArray());
        }
        // The next arrow closes the gallery; its result, handed back to the map screen, is
        // expected to select Ridge.
        gallery.nextButton.performClick();
        assertTrue(gallery.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitFor(() -> panel.selectedMarker != null && "Ridge".equals(panel.selectedMarker.title));
    }

    @Test
    public void aTappedLineShowsItsDistanceStatisticsAndHeightProfileAndAFieldItsAreaLessItsPond() throws Exception {
        // Switches to metric units, so values read in kilometres and square kilometres.
        MapControllerTest.internationalUnits();
        activity = MainActivity2Test.startMapScreen().get();
        // WALK and FIELD come from MapControllerTest and are written into one KMZ.
        open(activity, MapControllerTest.trek("field.kmz", MapControllerTest.WALK + MapControllerTest.FIELD));
        MapFragment panel = activity.additionalInfoDelegate;

        // A point on the walk's line, so the polyline pages fill.
        touch(activity, new LatLng(45.505, 6.505), 0);
        InfoPagerAdapter pages = panel.polylineInfoAdapter;
        // The first page's fragment exists only once the pager has created it, so the test waits
        // until that fragment also has its distance value.
        waitFor(() -> pages.fragmentsByPosition.get(0) != null
                && ((InfoPagerAdapter.DistanceFragment) pages.fragmentsByPosition.get(0)).distanceView.getValue() != null);
        InfoPagerAdapter.DistanceFragment distance = (InfoPagerAdapter.DistanceFragment) pages.fragmentsByPosition.get(0);
        assertEquals("1.36 " + activity.getString(R.string.common_unit_abbreviation_kilometer),
                distance.distanceView.getValue() + " " + distance.distanceView.getUnit());
        assertEquals("100", distance.heightDifferenceView.getValue());
        // its icon as square as the layout draws it
        assertEquals(distance.distanceView.icon.getLayoutParams().width, distance.distanceView.icon.getLayoutParams().height);
        // Selecting a page and idling the main looper lets the pager create that page's fragment
        // before it is read.
        panel.ui.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        InfoPagerAdapter.StatisticsFragment statistics = (InfoPagerAdapter.StatisticsFragment) pages.fragmentsByPosition.get(1);
        assertEquals("4.1", statistics.averageSpeedView.getValue());
        // The altitudes checked below, 1000, 1100 and 1050, climb 100 and then drop 50, matching
        // the positive and negative heights.
        assertEquals("100", statistics.positiveHeightView.getValue());
        assertEquals("50", statistics.negativeHeightView.getValue());
        // the height profile: one altitude per point, and the speed beside it
        panel.ui.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        HeightProfileChartView chart = ((InfoPagerAdapter.HeightProfileFragment) pages.fragmentsByPosition.get(2)).chartView;
        waitFor(() -> chart.getBinding().chart.getData() != null);
        LineData data = chart.getBinding().chart.getData();
        // The altitudes are read from the chart's last data set.
        List<Entry> altitudes = data.getDataSetByIndex(data.getDataSetCount() - 1).getValues();
        assertEquals(Arrays.asList(1000f, 1100f, 1050f), altitudes.stream().map(Entry::getY).collect(Collectors.toList()));

        // the field: its outline's length, and its area without the pond
        touch(activity, new LatLng(45.51, 6.522), 0);
        // Tapping inside the field shows the measuring layout with its outline length and area.
        waitFor(() -> panel.ui.measuringInfoLayout.getVisibility() == View.VISIBLE);
        assertEquals("7.57 " + activity.getString(R.string.common_unit_abbreviation_kilometer),
                panel.ui.measuringInfoDistance.getValue() + " " + panel.ui.measuringInfoDistance.getUnit());
        assertEquals("2.61 " + activity.getString(R.string.common_unit_abbreviation_square_kilometer),
                panel.ui.measuringInfoArea.getValue() + " " + panel.ui.measuringInfoArea.getUnit());
    }
}
