/*
 * Robolectric tests that drive the route upload wizard from start to finish against a local test
 * API server, which each test starts fresh and then inspects. The static helpers are meant to run
 * in order: open writes a trek and launches the screen, fillIn walks pages 1 and 2 and lands on
 * the page 3 summary, and send taps upload, confirms, and runs the upload service the screen
 * started until it stops itself. Sign-in state is set through PrironorApi before or between these
 * calls. The tests then read back what the server stored through only, and what the summary page
 * shows through lines.
 */
package com.at.prironor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;
import com.at.prironor.service.UploadRouteService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import app.kml.source.FileSource;
import app.mapdb.WorkspaceFiles;
import app.prironor.api.ApiTestServer;
import app.prironor.api.PrironorApi;
import app.ui.callbacks.RouteListFragment;
import app.ui.callbacks.RouteUploadFragment;
import app.ui.callbacks.UploadRoutePageFragment;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UploadRouteActivityTest {
    /**
     * One placemark with a three-point line string, so the stored route is expected to have 3
     * points in its first line.
     */
    static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>Ridge</name>"
            + "<LineString><coordinates>6.80,45.80,1000 6.85,45.85,1200 6.90,45.90,1100</coordinates></LineString></Placemark></Document></kml>";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server per test; setUp starts it and adds the account that the tests sign in with.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiTestServer.start(app);
        server.routeApi().addUser("Ann", "ann@example.org", "walk2024");
        ApiTestServer.installGallery(app);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        server.stop();
    }

    /**
     * Work posted to the main looper, such as dialogs, fragment changes and layout, only runs when
     * the test idles the looper, so every step that posts work is followed by idle().
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView in a test has no size until it is measured and laid out, and
     * findViewHolderForAdapterPosition gives null for rows that were never laid out, so the list
     * gets a fixed 1080×1920 frame first.
     */
    private static View holder(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the wizard on a trek the way TreksActivity's "publish as route" does, and waits for the route to load. */
    public static UploadRouteActivity open(Application app) throws IOException {
        // The trek is rewritten on every call, so a test can open the wizard twice on the same
        // file.
        File trek = new File(WorkspaceFiles.treksDirectory(app), "ridge.kml");
        try (FileWriter writer = new FileWriter(trek)) {
            writer.write(KML);
        }
        // setup() takes the activity through create, start and resume, the way the trek screen's
        // intent would.
        UploadRouteActivity activity = Robolectric.buildActivity(UploadRouteActivity.class,
                new Intent(app, UploadRouteActivity.class).putExtra("EXTRA_KML_FILE_SOURCE", new FileSource(trek))).setup().get();
        // The route loads asynchronously, and a message type being set marks the point where
        // loading is done.
        ApiTestServer.waitUntil(() -> activity.getCurrentMessageType() != null);
        return activity;
    }

    /**
     * Accepts the conditions, fills in page 1 (title, description, category, duration typed on the picker, a photo, a
     * detail) and
     * page 2 (one step on the route with a photo), and shows page 3's summary.
     */
    public static RouteUploadFragment fillIn(UploadRouteActivity activity, String stepTitle) throws IOException {
        // The first message is the conditions screen, and its button accepts them and shows page
        // 1.
        activity.ui.messageButton.performClick();
        RouteListFragment details = (RouteListFragment) activity.fragmentsByPosition.get(0).get();
        details.ui.noteInput.setText("Ridge walk");
        details.ui.fromInput.setText("Along the ridge");
        // Choosing item 0 directly, with no views, picks the first category, which the first test
        // expects to be PEDESTRIAN.
        details.ui.searchInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        long now = SystemClock.uptimeMillis();
        // The duration field opens its picker on a touch that ends, so an ACTION_UP at (1,1) is
        // dispatched instead of a click.
        details.ui.toInput.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        AlertDialog duration = (AlertDialog) ShadowDialog.getLatestDialog();
        // Typing 2, 3, 0 reads as 2 h 30 min, which the first test expects as a duration of 9000
        // (2×3600 + 30×60).
        for (int key : new int[]{R.id.number2, R.id.number3, R.id.number0}) {
            duration.findViewById(key).performClick();
        }
        duration.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Tapping the first photo slot and then answering the pick gives the route its one photo.
        holder(details.ui.suggestionList, 0).performClick();
        ApiTestServer.pickPhoto(activity);
        // The chip opens the dialog that adds a detail, and its text becomes the first detail's
        // title, which is "Parking" here.
        details.ui.filterChip.performClick();
        idle();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) detail.findViewById(R.id.secondInput)).setText("Parking");
        detail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Moves on to page 2; the idle lets the page change finish before page 2's fragment is
        // looked up.
        activity.ui.rightButton.performClick();
        idle();

        UploadRoutePageFragment steps = (UploadRoutePageFragment) activity.fragmentsByPosition.get(1).get();
        // These three taps in this order create a step; the confirm tap opens the dialog that asks
        // for the step's title.
        steps.uiBinding.addStepButton.performClick();
        steps.uiBinding.addStepRightImageButton.performClick();
        steps.uiBinding.confirmStepCreationButton.performClick();
        idle();
        AlertDialog step = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) step.findViewById(R.id.secondInput)).setText(stepTitle);
        step.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Finds the first step's row, then slot 0 of that row's own photo list; the inner list
        // also has to be laid out before its holder exists.
        holder(holder(steps.uiBinding.routeStepsRecyclerView, 0).findViewById(R.id.picturesRecyclerView), 0).performClick();
        ApiTestServer.pickPhoto(activity);
        activity.ui.rightButton.performClick();
        idle();
        return (RouteUploadFragment) activity.fragmentsByPosition.get(2).get();
    }

    /** Taps upload and confirms; the upload service then runs with the intent the screen sent, until it stops. */
    public static void send(UploadRouteActivity activity) {
        // The current dialog is remembered so that the wait below can tell a newly shown
        // confirmation dialog from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.uploadButton).performClick();
        // After the tap, either a confirmation dialog appears or the screen switches to the
        // maintenance message, and only the first case goes on to an upload.
        ApiTestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != before || activity.getCurrentMessageType() == UploadRouteActivity.MessageType.MAINTENANCE);
        if (activity.getCurrentMessageType() == UploadRouteActivity.MessageType.MAINTENANCE) {
            return;
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records a started service without running it, so the service is built from
        // the intent the activity sent and given one start command.
        ServiceController<UploadRouteService> service = Robolectric.buildService(UploadRouteService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        // The service stops itself when the upload ends, whether it succeeded or failed; destroy
        // then completes its lifecycle.
        ApiTestServer.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /**
     * Asserts that the server holds exactly one route and parses that route's JSON.
     */
    private JsonNode only() throws IOException {
        List<String> ids = server.routeApi().routeIds();
        assertEquals(1, ids.size());
        return new ObjectMapper().readTree(server.routeApi().route(ids.get(0)));
    }

    /**
     * Collects the text of every TextView in the tree depth-first, one per line; views that are
     * neither TextViews nor groups add nothing. The result is searched for summary messages.
     */
    private static String lines(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(lines(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void aTrekUploadedThroughTheWizardArrivesWithItsStepsAndPhotos() throws Exception {
        // Signing in before open makes the wizard start on the conditions screen rather than
        // asking for an account.
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        UploadRouteActivity activity = open(app);
        assertEquals(UploadRouteActivity.MessageType.CONDITIONS, activity.getCurrentMessageType());
        RouteUploadFragment summary = fillIn(activity, "Col");
        String rows = lines(summary.getView());
        // The valid-title line is formatted with the title typed on page 1, and the absence of the
        // null-duration error shows the typed duration was kept.
        assertTrue(rows, rows.contains(app.getString(R.string.upload_route_activity_page_3_valid_title, "Ridge walk")));
        assertFalse(rows, rows.contains(app.getString(R.string.upload_route_activity_page_3_error_null_duration)));
        send(activity);

        assertEquals(UploadRouteActivity.MessageType.ROUTE_UPLOAD_SUCCESS, activity.getCurrentMessageType());
        JsonNode route = only();
        assertEquals("Ridge walk", route.get("title").asText());
        assertEquals("Along the ridge", route.get("description").asText());
        assertEquals("PEDESTRIAN", route.get("activityCategory").asText());
        assertEquals(9000, route.get("duration").asInt());
        // The draft box was not ticked, so the route goes to review rather than being stored as a
        // draft.
        assertEquals("WAITING_FOR_REVIEW", route.get("publicationState").asText());
        assertEquals(3, route.get("points").get(0).size());
        assertEquals(1, route.get("photosUrls").size());
        assertEquals("Parking", route.get("details").get(0).get("title").asText());
        assertEquals("Col", route.get("steps").get(0).get("title").asText());
        assertEquals(1, route.get("steps").get(0).get("photosUrls").size());
        // The finished upload also shows in the account's counts as one route waiting for review.
        assertEquals(1, PrironorApi.getRouteCounts(app).get("waitingForReview").intValue());
    }

    @Test
    public void aStepWithoutATitleBlocksTheUploadUnlessTheRouteIsSentAsADraft() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        UploadRouteActivity activity = open(app);
        RouteUploadFragment summary = fillIn(activity, "");
        String rows = lines(summary.getView());
        // Quantity 1, with arguments 1 and "1", formats the message for one untitled step, which
        // is step number 1.
        assertTrue(rows, rows.contains(app.getResources().getQuantityString(R.plurals.upload_route_activity_page_3_error_steps_with_no_title, 1, 1, "1")));
        View upload = activity.findViewById(R.id.uploadButton);
        // An untitled step disables upload until the draft box is ticked, and ticking it enables
        // upload again.
        assertFalse(upload.isEnabled());
        summary.sendAsDraftCheckBox.performClick();
        assertTrue(upload.isEnabled());
        send(activity);
        assertEquals(UploadRouteActivity.MessageType.DRAFT_UPLOAD_SUCCESS, activity.getCurrentMessageType());
        // The route is stored, but with publication state DRAFT.
        assertEquals("DRAFT", only().get("publicationState").asText());
    }

    @Test
    public void signedOutTheWizardAsksForAnAccountAndTheServerRefusesTheRoute() throws Exception {
        UploadRouteActivity activity = open(app);
        // With no signed-in account, the first message asks for one instead of showing the
        // conditions.
        assertEquals(UploadRouteActivity.MessageType.MUST_SIGN_IN, activity.getCurrentMessageType());
        activity.ui.messageButton.performClick();
        // The message button starts the sign-in screen for a result.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInUpActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The account is signed in before the OK result is delivered, so the wizard finds a
        // session when it handles the result and moves on to the conditions.
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertEquals(UploadRouteActivity.MessageType.CONDITIONS, activity.getCurrentMessageType());

        // signed out while filling it in: the server refuses the route
        fillIn(activity, "Col");
        // Signing out after filling in makes the upload go without credentials.
        PrironorApi.signOut(app, false, false);
        send(activity);
        assertEquals(UploadRouteActivity.MessageType.UPLOAD_ERROR, activity.getCurrentMessageType());
        // The refusal shows as an upload error with code API_ERROR, and the server keeps no route.
        assertEquals("API_ERROR", activity.getCurrentMessageError());
        assertTrue(server.routeApi().routeIds().isEmpty());
    }

    @Test
    public void maintenanceOrAServerErrorMidUploadLeavesNoFinishedRoute() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        UploadRouteActivity activity = open(app);
        fillIn(activity, "Col");
        // Maintenance is set on the server as already active, so send() stops at the maintenance
        // message without starting the service.
        server.routeApi().setMaintenance("API_UPDATE", new Date(0), null);
        send(activity);
        assertEquals(app.getString(R.string.ui_message_maintenance_active_message_api_update),
                activity.ui.messageDescriptionTextViewWithPicture.getText().toString());
        assertTrue(server.routeApi().routeIds().isEmpty());

        // The route is stored, then the server refuses the step's photo (an empty file)
        server.routeApi().clearMaintenance();
        activity = open(app);
        fillIn(activity, "Col");
        String stepPhoto = activity.getUploadViewModel().getRoute().getSteps().get(0).getPhotosUrls().get(0);
        new FileWriter(stepPhoto.substring("file://".length())).close();
        send(activity);
        assertEquals(UploadRouteActivity.MessageType.UPLOAD_ERROR, activity.getCurrentMessageType());
        assertEquals("FAILED_TO_UPLOAD_PHOTO", activity.getCurrentMessageError());
        // The route is not counted as waiting for review after its step photo is refused.
        assertEquals(0, PrironorApi.getRouteCounts(app).get("waitingForReview").intValue());
    }

    @Test
    public void aPhotoMetByAnExpiredTokenIsSentAgainWithTheRefreshedOne() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        UploadRouteActivity activity = open(app);
        fillIn(activity, "Col");
        send(activity);
        // Tokens are expired after the upload, so the next API call meets an expired access token.
        server.routeApi().expireAccessTokens();

        // The route had one photo from the wizard; a true result and a count of 2 show that the
        // three-byte photo was stored despite the expired token.
        assertTrue(PrironorApi.addRoutePhoto(app, only().get("id").asText(), 1, new java.io.ByteArrayInputStream(new byte[]{1, 2, 3})));
        assertEquals(2, only().get("photosUrls").size());
    }

    @Test
    public void editingAnUploadedRouteReplacesItUnderItsId() throws Exception {
        PrironorApi.signIn(app, "ann@example.org", "walk2024");
        UploadRouteActivity first = open(app);
        fillIn(first, "Col");
        send(first);
        String id = server.routeApi().routeIds().get(0);

        // as the map's edit button and the drafts list open it
        UploadRouteActivity activity = Robolectric.buildActivity(UploadRouteActivity.class,
                new Intent(app, UploadRouteActivity.class).putExtra("EXTRA_UPLOADED_ROUTE_ID", id)).setup().get();
        ApiTestServer.waitUntil(() -> activity.getCurrentMessageType() != null);
        activity.ui.messageButton.performClick();
        RouteListFragment details = (RouteListFragment) activity.fragmentsByPosition.get(0).get();
        assertEquals("Ridge walk", details.ui.noteInput.getText().toString());
        details.ui.noteInput.setText("Ridge loop");
        // Two taps go from page 1 through page 2 to the summary, leaving the loaded step
        // untouched.
        activity.ui.rightButton.performClick();
        activity.ui.rightButton.performClick();
        idle();
        send(activity);

        JsonNode route = only();
        // only() still finds a single route, under the first upload's id, with the new title, and
        // the photo counts are not doubled.
        assertEquals(id, route.get("id").asText());
        assertEquals("Ridge loop", route.get("title").asText());
        assertEquals(1, route.get("photosUrls").size());
        assertEquals(1, route.get("steps").get(0).get("photosUrls").size());
    }
}
