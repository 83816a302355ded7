/*
 * Checks the place search in MainActivity2's toolbar in Robolectric against a ReplacementServer.
 * Each test instance starts its own server in a field initializer, and its base URL is written to
 * the PLACE_SEARCH_BASE_URL preference before the activity is built, so the search sends its
 * queries there. type() fills the search field and runs the main looper past the typing pause,
 * waitFor polls a condition while idling the looper, and camera() reads the GoogleMap target. The
 * tests cover suggestions, camera moves, the history kept in MapDatabase and what shows when no
 * place is found.
 */
package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.activity.MainActivity2Test;
import com.at.prironor.model.entity.SearchHistoryItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.gallery.SearchSuggestionAdapter;
import app.map.convert.GoogleMapAdapter;
import app.mapdb.MapDatabase;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchDelegateTest {
    /**
     * One server per test instance, stopped in stopServer; one test stops it earlier on purpose.
     */
    private final ReplacementServer server = ReplacementServer.start();
    private MainActivity2 activity;
    private SearchDelegate search;

    @Before
    public void startOnboarded() throws InterruptedException {
        MainActivity2Test.onboarded();
        // Committed synchronously before the activity is built, so the search reads this server's
        // URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PLACE_SEARCH_BASE_URL", server.baseUrl()).commit();
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor(() -> activity.mapLoaded);
        search = activity.getSearchDelegate();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times at 20 ms, about 4 seconds, and idles the main looper each round
        // so posted work runs; the assertion afterwards fails the test if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the search field and types the text; the search runs once typing has paused. */
    private void type(String text) {
        EditText field = activity.findViewById(R.id.toolbarSearchEditText);
        field.requestFocus();
        field.setText(text);
        // 600 ms of looper time passes the pause after which the search starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private LatLng camera() {
        return ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map.getCameraPosition().target;
    }

    @Test
    public void aFoundPlaceMovesTheCameraAndLandsInTheHistory() throws Exception {
        type("mont blanc");
        waitFor(() -> search.binding.spinner.getVisibility() == View.GONE);
        SearchSuggestionAdapter.SuggestionItem first = (SearchSuggestionAdapter.SuggestionItem) search.resultsAdapter.getItem(0);
        assertEquals("Mont Blanc", first.name);
        assertEquals("Chamonix-Mont-Blanc, Auvergne-Rhône-Alpes France", first.address);

        search.binding.listView.performItemClick(null, 0, 0);
        waitFor(() -> "Mont Blanc".equals(activity.getAdditionalInfoDelegate().ui.addressTitleTextView.getText().toString()));
        assertEquals(45.8326, camera().latitude, 1e-4);
        assertEquals(6.8652, camera().longitude, 1e-4);
        // Zoom is compared exactly: picking a found place should land on zoom 14.
        assertEquals(14f, ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map.getCameraPosition().zoom, 0f);
        assertEquals("Mont Blanc", MapDatabase.getInstance(activity).getRecentSearchHistory(5).get(0).getTitle());

        // Back in the search field the history is listed
        activity.findViewById(R.id.toolbarSearchEditText).clearFocus();
        type("");
        assertEquals(View.VISIBLE, search.binding.bodyPanel.getVisibility());
        assertEquals("Mont Blanc", ((SearchHistoryItem) search.resultsAdapter.getItem(0)).getTitle());
        // and an entry tapped there is shown again
        ((GoogleMapAdapter) activity.getMapDelegate().msaMap).map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(44, 5), 8));
        search.binding.listView.performItemClick(null, 0, 0);
        waitFor(() -> Math.abs(camera().latitude - 45.8326) < 1e-4);
        waitFor(() -> "Mont Blanc".equals(activity.getAdditionalInfoDelegate().ui.addressTitleTextView.getText().toString()));
        // a second place picked joins it in the history
        type("matterhorn");
        waitFor(() -> search.binding.spinner.getVisibility() == View.GONE);
        search.binding.listView.performItemClick(null, 0, 0);
        // The newest pick comes first: Matterhorn, chosen last, is at index 0.
        waitFor(() -> MapDatabase.getInstance(activity).getRecentSearchHistory(5).size() == 2);
        assertEquals("Matterhorn", MapDatabase.getInstance(activity).getRecentSearchHistory(5).get(0).getTitle());
    }

    @Test
    public void aTypedCoordinateMovesTheCamera() throws Exception {
        // Degrees, minutes and seconds: 45 + 30/60 + 15.75/3600 = 45.504375 and 6 + 15/60 +
        // 30.5/3600 = 6.2584722, the values asserted below.
        type("N 45° 30' 15.75\" E 6° 15' 30.5\"");
        // A parsed coordinate shows its card straight after typing, with no wait on the server.
        assertEquals(View.VISIBLE, search.binding.cardView.getVisibility());
        search.binding.cardView.performClick();
        String shown = activity.getString(R.string.main_activity_search_results_gps_coordinate);
        waitFor(() -> shown.equals(activity.getAdditionalInfoDelegate().ui.subtitleTextView.getText().toString()));
        assertEquals(45.504375, camera().latitude, 1e-6);
        assertEquals(6.2584722, camera().longitude, 1e-6);
        // The place id holds the coordinate at five decimals: 45.504375 gives 45.50438 and
        // 6.2584722 gives 6.25847.
        assertEquals("45.50438, 6.25847", MapDatabase.getInstance(activity).getRecentSearchHistory(5).get(0).getPlaceId());
    }

    @Test
    public void withoutAPlaceFoundTheHistoryOrTheNoResultMessageShows() throws Exception {
        type("zzz");
        waitFor(() -> search.binding.spinner.getVisibility() == View.GONE);
        // With the server reachable but nothing found, the title text shows the no-result message.
        assertEquals(activity.getString(R.string.main_activity_search_message_no_result), search.binding.titleText.getText().toString());

        // The place server is down: the history entries that match answer instead
        MapDatabase.getInstance(activity).insertSearchHistoryItem(new Date(), "Lac Blanc", "Chamonix", "photon_1", null, 45.98, 6.89, null, null);
        // Stopped only after the entry is stored, so the result can come only from the history.
        server.stop();
        type("lac");
        waitFor(() -> search.binding.spinner.getVisibility() == View.GONE);
        assertEquals("Lac Blanc", ((SearchHistoryItem) search.resultsAdapter.getItem(0)).getTitle());
    }
}
