/*
 * Drives the details card laid over the map. Most show methods first hide the card with no delay
 * and pass a task that fills it once the old content is cleared. Every change of the card's height
 * goes through animateSheet, which zoomTo and animatePanelTo wrap. Camera moves go through the
 * activity's map delegate, with an offset that keeps the point above the card. The selection,
 * route and height fields are shared with the package's runnables, and resetSheet clears them
 * together at the end of each hide. Address lookups run on a new thread, and route display is
 * handed back to the UI thread.
 */
package app.map.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RouteSearchResult;
import com.at.prironor.model.entity.RouteStep;
import com.at.prironor.service.DownloadRouteService;
import com.google.android.gms.ads.AdView;

import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.gallery.InfoPagerAdapter;
import app.gallery.PhotoGalleryAdapter;
import app.gallery.RouteStepsAdapter;
import app.kml.icon.BaseOverlay;
import app.kml.icon.CameraState;
import app.kml.icon.MarkerOverlay;
import app.kml.icon.MultiPolylineOverlay;
import app.kml.icon.PolygonOverlay;
import app.kml.icon.PolylineOverlay;
import app.kml.source.FileSource;
import app.kml.source.StreamSource;
import app.map.overlay2.FeatureTouchController;
import app.map.tile.AppUtils;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import app.prironor.api.ResultCallback;
import kotlin.jvm.internal.Ref;
import shared.utils.CommonUtils;

/**
 * The details panel of the map screen: a card at the bottom of the map that shows what was tapped
 * (a marker, a point, an address), a polyline or polygon measure, or a route (remote or from an
 * "rte" file), with its actions. Each step of a show/hide sequence is one of the small runnables
 * of this package; this class holds the panel's state and the operations they call.
 */
public class MapFragment extends BaseFragment {

    /** State of the card. */
    public enum SheetState implements PanelState { HIDDEN, VISIBLE_COLLAPSED, VISIBLE_EXPANDED, VISIBLE_FULLSCREEN }

    /** The same states under the name the swipe handling uses. */
    public interface PanelState {
        /**
         * Each constant is the same enum object as in SheetState, so a PanelState constant
         * compares equal to sheetState by identity.
         */
        SheetState HIDDEN = SheetState.HIDDEN;
        SheetState VISIBLE_COLLAPSED = SheetState.VISIBLE_COLLAPSED;
        SheetState VISIBLE_EXPANDED = SheetState.VISIBLE_EXPANDED;
        SheetState VISIBLE_FULLSCREEN = SheetState.VISIBLE_FULLSCREEN;
    }

    /** What the info card shows for the selected marker. */
    public static final class MarkerInfo {
        /**
         * Null when no marker is selected. getMarkerInfo builds a new instance on every call.
         */
        public final Object markerId;

        MarkerInfo(Object markerId) {
            this.markerId = markerId;
        }
    }

    /**
     * Default length in milliseconds of card height animations. Camera moves in this class use 300
     * ms instead.
     */
    public static final long DEFAULT_DURATION = 200L;

    /**
     * activity, host and hostActivity always refer to the same object, set once in the
     * constructor.
     */
    public final MainActivity2 activity;
    public final MainActivity2 host;
    public final MainActivity2 hostActivity;
    /**
     * binding and ui are the same inflated panel.
     */
    public final DetailsPanelBinding binding;
    public final DetailsPanelBinding ui;
    /** The map view, once the panel is laid out over it. */
    public View mapView;
    public CameraState cameraState;

    /**
     * Starts HIDDEN. isVisible and everything built on it read only this field, not the card
     * view's visibility.
     */
    public SheetState sheetState = SheetState.HIDDEN;
    public boolean sheetExpanded;
    public boolean isAnimating;
    public boolean touchLocked;
    public boolean scrollLocked;
    public boolean reloading;
    public boolean isLoadingRoutes;
    /**
     * Set back to false by each camera move this class starts, and by refreshRouteSteps.
     */
    public boolean userMovedCamera;
    /** Heights (px) of the route panel. */
    public Integer collapsedHeight;
    /**
     * resetSheet sets all four heights back to null. collapseSheetPanel and getZoom prefer the
     * route heights over the card heights.
     */
    public Integer expandedHeight;
    /** Heights (px) of the point/marker card. */
    public Integer cardCollapsedHeight;
    public Integer cardExpandedHeight;

    public MarkerOverlay selectedMarker;
    public PolylineOverlay selectedPolyline;
    public MultiPolylineOverlay selectedMultiPolyline;
    public PolygonOverlay selectedPolygon;
    public LatLng selectedLatLng;
    /**
     * Copies of the shown lines that feed the height profile dump and the statistics.
     * clearSelection replaces this with a new empty list and never sets it to null.
     */
    public ArrayList<ArrayList<GeoPoint>> selectedPolylines = new ArrayList<>();
    /**
     * -1 means no point is picked. clearPointInfo resets only the point index and leaves the
     * segment index as it is.
     */
    public int polylineClickedSegmentIndex = -1;
    public int polylineClickedPointIndex = -1;
    public int selectedSegmentIndex = -1;
    public int selectedPointIndex = -1;

    /**
     * route, currentRoute, routeSelected and selectedRoute are set together by displayRoute and
     * cleared together by clearRoute.
     */
    public Route route;
    public Route currentRoute;
    public Route routeSelected;
    public Route selectedRoute;
    /**
     * Both flags are true for a route file opened by openSource and false for a route marker.
     * isLocalRoute picks clearRoute's path; showLocalRoute picks the line that fitRouteInMap zooms
     * to.
     */
    public boolean isLocalRoute;
    public boolean showLocalRoute;
    public String remoteRouteId;
    /**
     * Copied from remoteRouteId when a dialog replaces the card, and set back to null by
     * openRoute.
     */
    public String pendingRouteUrl;
    public LatLng savedCenter;
    public Float savedTilt;
    public LatLng pendingLatLng;
    public Float pendingZoom;
    /**
     * A route step's point, set by highlightStep. When present, fitRouteInMap centres on it
     * instead of fitting the whole route.
     */
    public LatLng pointOfInterest;
    public MarkerOverlay pointOfInterestMarker;

    /**
     * Handed to the gallery by openMarkerPhotos, which does nothing while this list is empty.
     */
    public ArrayList<String> photoUrls = new ArrayList<>();
    public Date timestamp;
    public AdView adView;
    public WebView webView;
    public WebView descriptionWebView;
    public ViewGroup infoContainer;

    public PhotoGalleryAdapter picturesRecyclerViewAdapter;
    public RouteStepsAdapter routeStepsAdapter;
    public InfoPagerAdapter polylineInfoAdapter;
    /** Starts sign-in; coming back reopens the route that asked for it. */
    public final ActivityResultLauncher<Intent> activityLauncher;
    /** Opens the marker photo gallery. */
    public final ActivityResultLauncher<Intent> galleryLauncher;

    public MapFragment(MainActivity2 activity) {
        this.activity = activity;
        this.host = activity;
        this.hostActivity = activity;
        // The panel goes into mainContainer, or into the activity's content view when the layout
        // has no such container.
        ViewGroup parent = activity.findViewById(com.at.prironor.R.id.mainContainer);
        if (parent == null) {
            parent = activity.findViewById(android.R.id.content);
        }
        binding = DetailsPanelBinding.inflate(activity, parent, activity.findViewById(com.at.prironor.R.id.mapView));
        ui = binding;
        infoContainer = binding.adContainer;
        // Both launchers are registered while the activity is being created.
        activityLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RouteRestoreCallback(this));
        // AndroidX rejects launcher registrations made once the activity has started, so both
        // registrations must stay in this constructor.
        galleryLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MarkerGalleryResultCallback(this));
    }

    // ---------------------------------------------------------------------------------------
    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates the adapters and listeners that the show methods and highlightStep use, so it
        // must run before any content is shown.
        mapView = binding.mapView;
        picturesRecyclerViewAdapter = new PhotoGalleryAdapter(binding.picturesRecyclerView, new ArrayList<>(),
                CommonUtils.dpToPx(activity, 96), CommonUtils.dpToPx(activity, 64), 0, null, false, false, false,
                CommonUtils.dpToPx(activity, 4));
        binding.picturesRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        binding.picturesRecyclerView.setAdapter(picturesRecyclerViewAdapter);
        // The panel's photos are not removed when tapped: a tap opens the gallery on that photo.
        picturesRecyclerViewAdapter.listener = new PhotoGalleryAdapter.PhotoGalleryListener() {
            @Override
            public void onAddClicked() {
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemRemoved(int position) {
                openMarkerPhotos(position);
            }
        };
        binding.stepsList.setLayoutManager(new LinearLayoutManager(activity));
        // Tapping a step and selecting a step both go through highlightStep. The step and photo
        // editing callbacks do nothing in this panel.
        routeStepsAdapter = new RouteStepsAdapter(activity, binding.stepsList, new RouteStepsAdapter.StepListener() {
            @Override
            public void onStepClicked(int position) {
                highlightStep(position);
            }

            @Override
            public void onStepRemoveRequested(int position) {
            }

            @Override
            public void onPhotoMoved(int adapterPosition, int fromPosition, int toPosition) {
            }

            @Override
            public void onPhotoDeleted(int adapterPosition, int itemPosition) {
            }

            @Override
            public void onStepEdited(int adapterPosition) {
            }

            @Override
            public void onStepSelected(int adapterPosition) {
                highlightStep(adapterPosition);
            }
        }, new FileSource(WorkspaceFiles.treksDirectory(activity)), false);
        binding.stepsList.setAdapter(routeStepsAdapter);
        polylineInfoAdapter = new InfoPagerAdapter(activity.getSupportFragmentManager(), new Bundle());
        binding.viewPager.setAdapter(polylineInfoAdapter);

        new AutoSizeTitleRunnable(this).run();
        new AutoSizeTitleTask(this).run();
        // Scrolling stays off until the card is expanded. resetPanel, hideInfoPanel and
        // collapseSheetPanel turn it off again.
        binding.scrollView.setScrollable(false);
        binding.scrollView.setOnScrollChangeListener(new RouteStepsScrollListener(this));
        binding.titleTextView.setOnClickListener(new MarkerInfoClickListener(this));
        binding.addressTitleView.setOnClickListener(new CopyAddressClickListener(this));
        binding.addressDetailView.setOnClickListener(new CopyAddressClickListener(this));
        binding.markerInfoPanel.setOnClickListener(new MarkerPopupClickListener(this));
        binding.copyButton.setOnClickListener(new MarkerPopupClickListener(this));
        binding.editButton.setOnClickListener(new MarkerAttributesClickListener(this));
        binding.navigateButton.setOnClickListener(new NavigateClickListener(this));
        binding.markerSelectedIndicator.setOnTouchListener(new MapTouchForwarder(this));
        // Results of the marker attribute dialog and of the sign-in dialog come back under these
        // keys. They are delivered only while the activity's lifecycle allows it.
        activity.getSupportFragmentManager().setFragmentResultListener("MARKER_ATTRIBUTES_EDITION_DIALOG", activity, new MarkerEditResultListener(this));
        activity.getSupportFragmentManager().setFragmentResultListener("IGN_RANDO_LOGIN_DIALOG", activity, new PendingRouteResultListener(this));
        // The route's download button asks where to save it (RouteDownloadListener); the answer starts the download
        activity.getSupportFragmentManager().setFragmentResultListener("DOWNLOAD_ROUTE_DIALOG", activity, (key, result) -> {
            // If the card was hidden while the dialog was open, route is null and the chosen
            // destination is dropped.
            if (route != null) {
                activity.startService(new Intent(activity, DownloadRouteService.class).putExtra("EXTRA_ROUTE", route.toJson())
                        .putExtra("EXTRA_KMZ_FILE_SOURCE", result.getSerializable("RESULT_DESTINATION")));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Setting the field to null makes a second onDestroy call do nothing.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only while a polyline point is picked, and the segment index is always stored
        // alongside it.
        if (polylineClickedPointIndex >= 0) {
            outState.putInt("currentPolylineClickedPointIndex", polylineClickedPointIndex);
            outState.putInt("currentPolylineClickedPointSegmentIndex", polylineClickedSegmentIndex);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The indexes point into the polyline shown again once the map has restored it.
        if (savedInstanceState != null) {
            // The segment key is written only together with the point key, so its presence picks
            // the point-restoring task. Both tasks wait for the next pre-draw, so the panel is
            // laid out when they run.
            if (savedInstanceState.containsKey("currentPolylineClickedPointSegmentIndex")) {
                CommonUtils.runAfterPreDraw(binding.root, new RestoreClickedPointTask(savedInstanceState, this));
            } else {
                CommonUtils.runAfterPreDraw(binding.root, new RestorePolylineIndexTask(savedInstanceState, this));
            }
        }
    }

    @Override
    public void reset() {
        // Unlike resetSheet, this neither hides the card nor takes a shown route off the map, and
        // the stored heights stay.
        resetPanel();
        clearSelection();
    }

    // ---------------------------------------------------------------------------------------
    // Visibility

    public boolean isVisible() {
        return sheetState != SheetState.HIDDEN;
    }

    public boolean isShown() {
        return isVisible();
    }

    public boolean isCardVisible() {
        // Reads the card view itself, which can differ from sheetState. hide and animateSheet
        // branch on this check.
        return binding.cardView.getVisibility() == View.VISIBLE;
    }

    public boolean isPanelShown() {
        return isVisible() && isCardVisible();
    }

    public boolean isBottomPanelVisible(int panelHeight) {
        return fitsScreen(panelHeight);
    }

    /** Whether a card this high still leaves room for the search bar and buttons above it. */
    public boolean fitsScreen(Integer panelHeight) {
        // A null height always counts as fitting.
        if (panelHeight == null) {
            return true;
        }
        // Example: a 2000 px root with insets of 100 and 50 leaves 1850 px. If 200 dp is 600 px, a
        // 1200 px card leaves 650 and fits, and a 1300 px card leaves 550 and does not. A root not
        // laid out yet (0 or less) always fits.
        int available = binding.root.getHeight() - activity.getTopInset() - activity.getBottomInset();
        return available <= 0 || available - panelHeight >= CommonUtils.dpToPx(activity, 200);
    }

    public boolean checkCardHeight(Integer panelHeight) {
        return fitsScreen(panelHeight);
    }

    public boolean isExpandedTo(int height) {
        // Compares the layout parameter, not the measured height. animateSheet writes that
        // parameter on every frame.
        return binding.cardView.getLayoutParams().height == height;
    }

    /** A route panel taller than its collapsed height opens in two steps. */
    public boolean usesPartialExpansion() {
        // Example: collapsed 500 px and expanded 1200 px give true. Equal heights, or either
        // height still null, give false.
        return expandedHeight != null && collapsedHeight != null && expandedHeight > collapsedHeight;
    }

    public void hide() {
        hide(DEFAULT_DURATION, null);
    }

    public void hide(Runnable onHidden) {
        hide(DEFAULT_DURATION, onHidden);
    }

    public void hideAdditionalInfo() {
        hide();
    }

    public void dismissAdditionalInfo() {
        hide();
    }

    /** Slides the card away, clears the panel and the map selection, then runs onHidden. */
    public void hide(long duration, Runnable onHidden) {
        // end is always the last step, whether or not the card animates.
        ResetPicturesTask end = new ResetPicturesTask(this, onHidden);
        // A card that is already gone skips the animation, and end runs before this method
        // returns.
        if (!isCardVisible()) {
            end.run();
            return;
        }
        animateSheet(0, duration, end);
    }

    public static void hide$default(MapFragment fragment, long duration, Runnable onHidden, int mask) {
        // Bit 1 of mask takes the default duration and bit 2 drops onHidden. Other bits are
        // ignored.
        if ((mask & 1) != 0) {
            duration = DEFAULT_DURATION;
        }
        if ((mask & 2) != 0) {
            onHidden = null;
        }
        fragment.hide(duration, onHidden);
    }

    /** Last step of hiding: the card is gone and nothing stays selected. */
    public void resetSheet() {
        // The card is made GONE and its height set to 0, so the next animateSheet takes the
        // slide-in path from below.
        binding.cardView.setVisibility(View.GONE);
        binding.root.setVisibility(View.INVISIBLE);
        binding.cardView.getLayoutParams().height = 0;
        binding.cardView.requestLayout();
        resetPanel();
        clearSelection();
        // The route is taken off the map here too, so hiding the card also removes any route line
        // it showed.
        clearRoute();
        collapsedHeight = expandedHeight = null;
        cardCollapsedHeight = cardExpandedHeight = null;
    }

    /** Back from full screen: the content scrolls no more. */
    public void hideInfoPanel() {
        sheetExpanded = false;
        binding.scrollView.setScrollable(false);
        binding.scrollView.setVerticalScrollBarEnabled(false);
    }

    /** Hides every section, so the next content starts from an empty card. */
    public void resetPanel() {
        View[] sections = {binding.loadingView, binding.messageText, binding.infoImage, binding.routeTitle,
                binding.markerInfoPanel, binding.addressActions, binding.measuringInfoLayout, binding.viewPager,
                binding.chartContainer, binding.detailsLayout, binding.picturesRecyclerView, binding.mapContainer,
                binding.consentBanner, binding.adContainer, binding.adButton, binding.stepsLayout, binding.actionPanel,
                binding.actionsLayout, binding.markerSelectedIndicator};
        for (View section : sections) {
            section.setVisibility(View.GONE);
        }
        // markerSelectedIndicator is hidden in the loop and shown again here, so it is always
        // visible after a reset.
        binding.markerSelectedIndicator.setVisibility(View.VISIBLE);
        binding.titleTextView.setText(null);
        binding.subtitleTextView.setText(null);
        binding.subtitleTextView.setVisibility(View.VISIBLE);
        // The content returns to the top with scrolling off, and mode 1 brings back the point
        // header.
        binding.scrollView.scrollTo(0, 0);
        binding.scrollView.setScrollable(false);
        binding.scrollView.setVerticalScrollBarEnabled(false);
        setDisplayMode(1);
    }

    public void resetCardContent() {
        resetPanel();
    }

    /** Forgets the selected feature and hides the point and polyline-point markers. */
    public void clearSelection() {
        // A selected marker stops being draggable before the reference is dropped.
        if (selectedMarker != null) {
            selectedMarker.setDraggable(false);
        }
        selectedMarker = null;
        selectedPolyline = null;
        selectedMultiPolyline = null;
        selectedPolygon = null;
        selectedLatLng = null;
        selectedPolylines = new ArrayList<>();
        polylineClickedSegmentIndex = polylineClickedPointIndex = -1;
        selectedSegmentIndex = selectedPointIndex = -1;
        pointOfInterest = null;
        // Point info and the delegate's point-of-interest marker go as well. The route and
        // remoteRouteId stay, which showActionDialog relies on when it reads remoteRouteId after
        // this call.
        clearPointInfo();
        MapController mapDelegate = activity.getMapDelegate();
        MarkerOverlay poi = mapDelegate.pointOfInterestMarker;
        if (poi != null) {
            poi.visible = false;
            // onVisibleChanged is called only when the marker has a handle. Without one, only its
            // visible flag changes.
            if (poi.handle != null) {
                poi.onVisibleChanged(false);
            }
        }
    }

    public void clearPointInfo() {
        polylineClickedPointIndex = -1;
        activity.getMapDelegate().hidePolylineInfoMarker();
    }

    /** The route is on the panel: its loading indicator goes. */
    public void clearRouteView() {
        binding.loadingView.setVisibility(View.GONE);
        isLoadingRoutes = false;
    }

    /** Takes a shown route off the map. */
    public void clearRoute() {
        // Nothing is done when neither a route nor a remote route id is held.
        if (route == null && remoteRouteId == null) {
            return;
        }
        MapController mapDelegate = activity.getMapDelegate();
        // A route file has only the local route line. A route marker also has staged markers, and
        // those are cleared too.
        if (isLocalRoute) {
            mapDelegate.clearLocalRoute();
        } else {
            mapDelegate.clearRemoteRoute();
            mapDelegate.clearStagedMarkers();
        }
        route = currentRoute = routeSelected = selectedRoute = null;
        remoteRouteId = null;
        isLocalRoute = showLocalRoute = false;
        isLoadingRoutes = false;
    }

    public void clearAddressState() {
        binding.addressTitleView.setText(binding.titleTextView.getText());
        binding.addressDetailView.setText(binding.subtitleTextView.getText());
    }

    /** The two address lines shown (null when blank). */
    public kotlin.Pair<String, String> getAddressPair() {
        CharSequence title = binding.addressTitleView.getText();
        CharSequence detail = binding.addressDetailView.getText();
        // Blank or whitespace-only text gives null, so callers can tell a missing line from one
        // that is present.
        return new kotlin.Pair<>(title == null || title.toString().trim().isEmpty() ? null : title.toString(),
                detail == null || detail.toString().trim().isEmpty() ? null : detail.toString());
    }

    public MarkerInfo getMarkerInfo() {
        return new MarkerInfo(selectedMarker == null ? null : selectedMarker.id);
    }

    public BaseOverlay getSelectedOverlay() {
        // Precedence is multi-polyline, then polyline, then polygon, then marker. The result is
        // null when nothing is selected.
        if (selectedMultiPolyline != null) {
            return selectedMultiPolyline;
        }
        if (selectedPolyline != null) {
            return selectedPolyline;
        }
        if (selectedPolygon != null) {
            return selectedPolygon;
        }
        return selectedMarker;
    }

    public boolean isOverlayInfoShown() {
        return isVisible() && (selectedMultiPolyline != null || selectedPolyline != null);
    }

    // ---------------------------------------------------------------------------------------
    // Card layout and animation

    public void setTitleMaxLines(int lines) {
        binding.titleTextView.setMaxLines(lines);
    }

    /** 1 = a single-line title with a subtitle, 2 = a title on two lines. */
    public void setInfoPanelState(int state) {
        // Any state other than 2 gives a single line.
        setTitleMaxLines(state == 2 ? 2 : 1);
    }

    /** 1 = point/marker header, 2 = route title. */
    public void setDisplayMode(int mode) {
        binding.routeTitle.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        binding.titleTextView.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
        // In mode 1 the subtitle keeps its current visibility. resetPanel makes it visible just
        // before calling this.
        binding.subtitleTextView.setVisibility(mode == 2 ? View.GONE : binding.subtitleTextView.getVisibility());
    }

    /** Tracking markers can be edited; other markers only offer copy and navigation. */
    public void setTrackingMode(boolean trackingMarker, boolean animate) {
        binding.actionPanel.setVisibility(View.VISIBLE);
        // The action panel is shown for every marker. Only the edit button depends on
        // trackingMarker.
        binding.editButton.setVisibility(trackingMarker ? View.VISIBLE : View.GONE);
    }

    public void updateActionButtons(boolean editable, boolean route) {
        binding.actionPanel.setVisibility(View.VISIBLE);
        binding.editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        binding.actionsLayout.setVisibility(route ? View.VISIBLE : View.GONE);
    }

    public void showRouteActions(boolean editable, boolean route) {
        updateActionButtons(editable, route);
    }

    /** The polyline card shows its statistics pager and no marker actions. */
    public void updateCardButtons() {
        binding.actionPanel.setVisibility(View.GONE);
        binding.actionsLayout.setVisibility(View.GONE);
        binding.viewPager.setVisibility(View.VISIBLE);
        binding.markerInfoPanel.setVisibility(View.GONE);
    }

    /**
     * The bottom action bar: up to three text buttons (the second and third optional), and the
     * previous/next route arrows.
     */
    public void showActionButtons(int firstTextRes, int firstIconRes, Integer secondTextRes, Integer secondIconRes,
            Integer thirdTextRes, Integer thirdIconRes, int highlighted, boolean showNavigation, boolean visible) {
        // When visible is false the bar is hidden, but the buttons are still set up, so showing
        // the bar later shows the right ones.
        binding.actionsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        setButton(binding.firstButton, firstTextRes, firstIconRes);
        setButton(binding.secondButton, secondTextRes, secondIconRes);
        // The third slot is the share button. A null text hides a button, and a null icon leaves
        // it with no icon.
        setButton(binding.shareButton, thirdTextRes, thirdIconRes);
        binding.previousRouteButton.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        binding.nextRouteButton.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
    }

    public void setActionButtons(int firstTextRes, int firstIconRes, Integer secondTextRes, Integer secondIconRes,
            Integer thirdTextRes, Integer thirdIconRes, int highlighted, boolean showNavigation, boolean visible) {
        showActionButtons(firstTextRes, firstIconRes, secondTextRes, secondIconRes, thirdTextRes, thirdIconRes,
                highlighted, showNavigation, visible);
    }

    private void setButton(com.google.android.material.button.MaterialButton button, Integer textRes, Integer iconRes) {
        if (textRes == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(textRes);
        button.setIcon(iconRes == null ? null : CommonUtils.getDrawableCompat(activity, iconRes));
    }

    /** The card becomes a message with two buttons (icons given); the map stays visible above it. */
    public void showActionDialog(boolean expanded, int messageRes, int cancelTextRes, int cancelIconRes, Runnable onCancel,
            int okTextRes, int okIconRes, Runnable onOk) {
        // A route that needs a sign-in first is opened again once the user is back.
        pendingRouteUrl = remoteRouteId;
        clearSelection();
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise. The message and buttons replace the card content.
        activity.runOnUiThread(new ShowDialogRunnable(this, expanded, cancelIconRes, okIconRes, messageRes,
                cancelTextRes, okTextRes, onCancel, onOk));
    }

    public void showConfirmDialog(boolean expanded, int messageRes, int cancelTextRes, Runnable onCancel, int okTextRes,
            Runnable onOk) {
        // Fixed cancel and accept icons are supplied, so callers give only texts and actions.
        showActionDialog(expanded, messageRes, cancelTextRes, com.at.prironor.R.drawable.ic_action_cancel_light, onCancel,
                okTextRes, com.at.prironor.R.drawable.ic_action_accept_light, onOk);
    }

    public void showTwoButtonDialog(boolean expanded, int messageRes, int cancelTextRes, Runnable onCancel, int okTextRes,
            Runnable onOk) {
        showConfirmDialog(expanded, messageRes, cancelTextRes, onCancel, okTextRes, onOk);
    }

    /** Makes the card visible and animates its height; height 0 slides it away. */
    public void animateSheet(int height, long duration, Runnable onEnd) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.cardView.getLayoutParams();
        if (!isCardVisible()) {
            // A hidden card asked for height 0 has nothing to animate, and onEnd runs at once.
            if (height <= 0) {
                if (onEnd != null) {
                    onEnd.run();
                }
                return;
            }
            params.height = height;
            // A bottom margin of minus the full height puts the card out of view below its final
            // place. CardSlideInTask then animates it in over duration and runs onEnd.
            // scrollLocked is raised before that starts.
            params.bottomMargin = -height;
            binding.cardView.setLayoutParams(params);
            scrollLocked = true;
            activity.runOnUiThread(new CardSlideInTask(this, params, duration, 0, onEnd));
            return;
        }
        // The animation starts from the layout height when one is set, and from the measured
        // height otherwise. Targets below 0 are clamped to 0.
        int from = params.height > 0 ? params.height : binding.cardView.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(from, Math.max(height, 0));
        // Each frame resizes the card and has the activity update its bottom offset, so the two
        // move together.
        animator.addUpdateListener(animation -> {
            params.height = (Integer) animation.getAnimatedValue();
            binding.cardView.setLayoutParams(params);
            activity.updateBottomOffset();
        });
        // isAnimating stays true from the start until the end callback, which clears it before
        // running onEnd.
        isAnimating = true;
        AppUtils.runOnAnimationEnd(animator, () -> {
            isAnimating = false;
            if (onEnd != null) {
                onEnd.run();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    private static long duration(long duration, int mask, int bit) {
        return (mask & bit) != 0 ? DEFAULT_DURATION : duration;
    }

    public static void animateSheet(MapFragment fragment, int height, long duration, Runnable onEnd, int mask) {
        // Bit 2 takes the default duration and bit 4 drops onEnd. Bit 1 is never read, since
        // height has no default.
        fragment.animateSheet(height, duration(duration, mask, 2), (mask & 4) != 0 ? null : onEnd);
    }

    /** Resizes the card to height, then (for a route) fits the route or point in the map above it. */
    public void zoomTo(int height, boolean animateToRoute, long duration, Runnable onEnd) {
        // The map is fitted only after the card reaches its new height, and not while routes are
        // still loading.
        animateSheet(height, duration, () -> {
            if (animateToRoute && !isLoadingRoutes) {
                fitRouteInMap();
            }
            if (onEnd != null) {
                onEnd.run();
            }
        });
    }

    public static void zoomTo$default(MapFragment fragment, int height, boolean animateToRoute, long duration, Runnable onEnd, int mask) {
        // Bit 2 turns animateToRoute off, bit 4 takes the default duration and bit 8 drops onEnd.
        fragment.zoomTo(height, (mask & 2) == 0 && animateToRoute, duration(duration, mask, 4), (mask & 8) != 0 ? null : onEnd);
    }

    public void animateZoom(int height, boolean animateToRoute, long duration, Runnable onEnd) {
        zoomTo(height, animateToRoute, duration, onEnd);
    }

    /** A swipe opens the card to height; a partial step keeps it below full screen. */
    public void animatePanelTo(int height, boolean partial, long duration, Runnable onEnd) {
        animateSheet(height, duration, () -> {
            // ShowFullscreenRunnable runs once the card has reached its height, before the
            // caller's onEnd.
            new ShowFullscreenRunnable(this, partial).run();
            if (onEnd != null) {
                onEnd.run();
            }
        });
    }

    public void collapseSheetPanel() {
        // The route panel's collapsed height wins over the card's. When neither is known, only the
        // scroll state is reset and nothing animates.
        Integer height = collapsedHeight != null ? collapsedHeight : cardCollapsedHeight;
        binding.scrollView.scrollTo(0, 0);
        binding.scrollView.setScrollable(false);
        binding.scrollView.setVerticalScrollBarEnabled(false);
        sheetExpanded = false;
        if (height != null) {
            animateSheet(height, DEFAULT_DURATION, null);
        }
    }

    public void updateSheetLayout() {
        sheetExpanded = true;
        // The camera position at the moment the card expands is kept in cameraState.
        cameraState = activity.getMapDelegate().msaMap.getCameraPosition();
        binding.cardView.requestLayout();
        activity.updateBottomOffset();
    }

    /** The height the card collapses back to after a swipe down. */
    public int getZoom() {
        Integer height = collapsedHeight != null ? collapsedHeight : cardCollapsedHeight;
        // Example: with no stored height and a density of 3, the 171 dp fallback is 513 px.
        return height == null ? CommonUtils.dpToPx(activity, 171) : height;
    }

    /** Whether the search bar and buttons fit above a card this high. */
    public boolean isZoomAllowed(int height) {
        return fitsScreen(height);
    }

    // ---------------------------------------------------------------------------------------
    // Camera

    /** The camera target that puts latLng in the middle of the map left above a card this high. */
    private LatLng targetAbove(LatLng latLng, int cardHeight) {
        FeatureTouchController map = activity.getMapDelegate().msaMap;
        Point point = map.toScreenPoint(latLng);
        // Without a screen position for latLng, the point itself is the target, with no offset.
        if (point == null) {
            return latLng;
        }
        // Example: a 600 px card moves the point 300 px down the screen. Centring the camera there
        // leaves latLng 300 px above the middle, which is the centre of the map area left above
        // the card.
        point.y += cardHeight / 2.0;
        LatLng target = map.toLatLng(point);
        return target == null ? latLng : target;
    }

    public void centerMapOn(LatLng latLng, int cardHeight, Double zoom) {
        MapController mapDelegate = activity.getMapDelegate();
        // The offset is measured with the current zoom's projection, so when a new zoom is given,
        // latLng itself becomes the target.
        float z = zoom == null ? mapDelegate.getCurrentZoom() : zoom.floatValue();
        mapDelegate.animateCameraTo(zoom == null ? targetAbove(latLng, cardHeight) : latLng, z, 300L, null);
        // A camera move started by the panel clears the flag that records a move by the user.
        userMovedCamera = false;
    }

    public void centerOn(LatLng latLng, int cardHeight, Float zoom) {
        centerMapOn(latLng, cardHeight, zoom == null ? null : zoom.doubleValue());
    }

    /** Centres the map on a point at a zoom level. */
    public void centerOn(double latitude, double longitude, int zoom) {
        // This overload applies no card offset and does not touch userMovedCamera.
        activity.getMapDelegate().animateCameraTo(new LatLng(latitude, longitude), (float) zoom, 300L, null);
    }

    public void moveCamera(LatLng latLng, int cardHeight, Double zoom) {
        centerMapOn(latLng, cardHeight, zoom);
    }

    public void animateToMarker(LatLng latLng, int cardHeight, Runnable onEnd) {
        MapController mapDelegate = activity.getMapDelegate();
        // Keeps the current zoom and passes onEnd on to the camera animation.
        mapDelegate.animateCameraTo(targetAbove(latLng, cardHeight), mapDelegate.getCurrentZoom(), 300L, onEnd);
        userMovedCamera = false;
    }

    public void animateToLatLng(LatLng latLng, int cardHeight, Runnable onEnd) {
        animateToMarker(latLng, cardHeight, onEnd);
    }

    /** Looks up the address lines of a marker's position (not for the user's own position). */
    public void panCameraTo(LatLng latLng, boolean userLocation, ResultCallback<String[]> callback) {
        // When userLocation is true the lookup is skipped and the callback gets null.
        loadAddress(latLng, !userLocation, callback);
    }

    private void fitRouteInMap() {
        MapController mapDelegate = activity.getMapDelegate();
        // A highlighted step's point wins, then the point-of-interest marker's position, over
        // fitting the whole route. With none of them and no routeSelected, the camera does not
        // move.
        LatLng point = pointOfInterest != null ? pointOfInterest
                : pointOfInterestMarker != null ? pointOfInterestMarker.position : null;
        if (point != null) {
            mapDelegate.animateCameraTo(point, mapDelegate.getCurrentZoom(), 300L, null);
        } else if (routeSelected != null) {
            mapDelegate.zoomToMultiPolyline(showLocalRoute ? mapDelegate.localRouteMultiPolyline : mapDelegate.remoteRouteMultiPolyline);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Markers, points and addresses

    public void showMarker(MarkerOverlay marker) {
        showMarker(marker, null);
    }

    public void showMarker(MarkerOverlay marker, Runnable onShown) {
        // Hiding with duration 0 clears the old content first. MarkerSelectRunnable then gets the
        // marker and onShown.
        hide(0L, new MarkerSelectRunnable(this, marker, onShown));
    }

    public void showMarker(String markerId, Runnable onShown) {
        MarkerOverlay marker = activity.getMapDelegate().msaMap.findMarker(markerId);
        // An id that is not found on the map does nothing, and onShown never runs.
        if (marker != null) {
            showMarker(marker, onShown);
        }
    }

    public static void showMarker$default(MapFragment fragment, String markerId, Runnable onShown, int mask) {
        fragment.showMarker(markerId, (mask & 2) != 0 ? null : onShown);
    }

    /** Shows an edited marker again with its new title, description and icon. */
    public void refreshMarkerInfo(MarkerOverlay marker, Runnable onShown) {
        // The marker found on the map by the same id replaces the one passed in, when there is
        // one.
        MarkerOverlay shown = activity.getMapDelegate().msaMap.findMarker(marker.id);
        showMarker(shown != null ? shown : marker, onShown);
    }

    public static void refreshMarkerInfo$default(MapFragment fragment, MarkerOverlay marker, Runnable onShown, int mask) {
        fragment.refreshMarkerInfo(marker, (mask & 2) != 0 ? null : onShown);
    }

    /**
     * Opens the marker's photos in the gallery at the given one. The gallery's last arrows lead to
     * the trek's previous and next markers that have photos.
     */
    public void openMarkerPhotos(int index) {
        // Does nothing without a selected marker or without photos.
        if (selectedMarker == null || photoUrls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, com.at.prironor.activity.MarkerPhotosGalleryActivity.class);
        intent.putStringArrayListExtra("EXTRA_PHOTOS_URLS", photoUrls);
        intent.putExtra("EXTRA_MARKER_TITLE", selectedMarker.title);
        intent.putExtra("EXTRA_INDEX", index);
        app.map.overlay2.KmlWriter kml = activity.getMapDelegate().getKmlFile();
        if (kml != null) {
            intent.putExtra("EXTRA_SOURCE", kml.source);
            ArrayList<MarkerOverlay> withPhotos = new ArrayList<>();
            for (MarkerOverlay marker : kml.placemarks) {
                // Candidates are visible markers whose parsed popup content has a non-empty second
                // part. The selected marker is always kept, so it has a place in the list.
                if (marker.visible && (marker == selectedMarker || !MapController.parsePopupContent(marker.snippet).second.isEmpty())) {
                    withPhotos.add(marker);
                }
            }
            // Example: candidates A, S, B with S at position 1 give A as previous and B as next.
            // At position 0 there is no previous, at the last position no next, and at -1 neither.
            int position = withPhotos.indexOf(selectedMarker);
            if (position > 0) {
                intent.putExtra("EXTRA_PREVIOUS_MARKER_ID", withPhotos.get(position - 1).id);
            }
            if (position >= 0 && position < withPhotos.size() - 1) {
                intent.putExtra("EXTRA_NEXT_MARKER_ID", withPhotos.get(position + 1).id);
            }
        }
        galleryLauncher.launch(intent);
    }

    public void showLocation(LatLng latLng) {
        showLocation(latLng, null, null, null, null);
    }

    /** Shows a point of the map (long press, geo link): coordinates, what3words and address. */
    public void showLocation(LatLng latLng, Double zoom, String title, String markerId, Runnable onDone) {
        hide(0L, new MapCenterTask(this, latLng, title, zoom, markerId, onDone));
    }

    public static void showLocation(MapFragment fragment, LatLng latLng, double zoom, String title, String markerId,
            Runnable onDone, int mask) {
        // Bits 2, 4, 8 and 16 of mask drop zoom, title, markerId and onDone. A dropped zoom
        // becomes null, not 0.
        fragment.showLocation(latLng, (mask & 2) != 0 ? null : zoom, (mask & 4) != 0 ? null : title,
                (mask & 8) != 0 ? null : markerId, (mask & 16) != 0 ? null : onDone);
    }

    /** Shows a found address (geo link with a place). */
    public void showAddress(LatLng latLng, Double zoom, String title, String subtitle, Runnable onDone) {
        hide(0L, new ShowAddressTask(this, latLng, title, subtitle, zoom, onDone));
    }

    /** Looks the address of a position up (off the UI thread) and gives its two lines to callback. */
    public void loadAddress(LatLng latLng, boolean lookUp, ResultCallback<String[]> callback) {
        if (lookUp) {
            // Each call starts a new thread, and ReverseGeocodeTask is handed the callback.
            new Thread(new ReverseGeocodeTask(this, latLng, callback)).start();
        } else {
            // Without a lookup the callback gets null, run at once on the UI thread or posted to
            // it.
            activity.runOnUiThread(() -> callback.onResult(null));
        }
    }

    /** Title and detail lines of an address: the first address line, then locality and country. */
    public String[] getAddressLines(Address address) {
        // getMaxAddressLineIndex is -1 when the address has no lines, and then the feature name is
        // the title.
        String title = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
        StringBuilder detail = new StringBuilder();
        for (String part : new String[]{address.getPostalCode(), address.getLocality(), address.getCountryName()}) {
            // Postal code, locality and country are joined by single spaces. Empty parts and any
            // part the title already contains are skipped.
            if (part != null && !part.isEmpty() && (title == null || !title.contains(part))) {
                if (detail.length() > 0) {
                    detail.append(' ');
                }
                detail.append(part);
            }
        }
        // With no title at all, the joined detail becomes the title and the detail line is left
        // empty.
        if (title == null) {
            title = detail.toString();
            detail.setLength(0);
        }
        return new String[]{title, detail.toString()};
    }

    public String[] formatAddress(Address address) {
        return getAddressLines(address);
    }

    /** Fills a navigation app's intent ("…$1,$2…") with the destination. */
    public void attachDestination(Intent intent, LatLng latLng) {
        Uri data = intent.getData();
        // Example: the data "geo:$1,$2" with 45.5 and 6.25 becomes "geo:45.5,6.25". An intent with
        // no data is left unchanged.
        if (data != null) {
            intent.setData(Uri.parse(data.toString().replace("$1", String.valueOf(latLng.latitude))
                    .replace("$2", String.valueOf(latLng.longitude))));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Polylines and polygons

    /** Shows the statistics of a polyline (or a multi-polyline's paths). */
    public void showMultiPolyline(MultiPolylineOverlay multiPolyline, Runnable onShown) {
        // clearSelection runs first, because it would otherwise replace selectedPolylines and the
        // fields set here.
        clearSelection();
        selectedMultiPolyline = multiPolyline;
        selectedPolylines = new ArrayList<>();
        // Each path is copied into a new list. The points are shared with the overlay, but the
        // lists are not.
        for (ArrayList<GeoPoint> path : multiPolyline.paths) {
            selectedPolylines.add(new ArrayList<>(path));
        }
        // The dump file is written before the card is filled on the UI thread.
        refreshPolylineOverlay();
        resetCardContent();
        updateCardButtons();
        Bundle params = buildPolylineBundle(selectedPolylines);
        params.putBoolean("isTrackingMultiPolyline", activity.getMapDelegate().isTrackingMultiPolyline(multiPolyline.id));
        params.putInt("color", multiPolyline.width == null ? 0 : multiPolyline.width);
        activity.runOnUiThread(new PolylineInfoUpdater(this, params, onShown));
    }

    public void selectOverlay(String id, Runnable onShown) {
        // An id with no matching multi-polyline on the map is ignored.
        MultiPolylineOverlay multiPolyline = activity.getMapDelegate().msaMap.findMultiPolyline(id);
        if (multiPolyline != null) {
            showMultiPolyline(multiPolyline, onShown);
        }
    }

    /** The shown (tracking) line changed: its statistics are computed again. */
    public void refreshOverlayInfo() {
        // Runs only while the card is shown. The recomputation repeats the full showMultiPolyline
        // path, including a new dump file.
        if (selectedMultiPolyline != null && isVisible()) {
            showMultiPolyline(selectedMultiPolyline, null);
        }
    }

    public void showPolylinePoint(int pointIndex) {
        polylineClickedPointIndex = pointIndex;
        if (selectedPolyline != null) {
            // Passing the same list as path and before makes showPointInfo count only this path's
            // prefix.
            showPointInfo(selectedPolyline.points, pointIndex, selectedPolyline.points);
        }
    }

    public void setCurrentPolylineClickedPointIndex(int pointIndex) {
        showPolylinePoint(pointIndex);
    }

    public void showMultiPolylinePoint(int segmentIndex, int pointIndex) {
        polylineClickedSegmentIndex = segmentIndex;
        polylineClickedPointIndex = pointIndex;
        ArrayList<ArrayList<GeoPoint>> paths = selectedMultiPolyline != null ? selectedMultiPolyline.paths : selectedPolylines;
        // An out-of-range segment only stores the indexes, and the info marker stays where it was.
        if (segmentIndex >= 0 && segmentIndex < paths.size()) {
            // Example: segment 2 gives paths 0 and 1 joined, and their length is added to the
            // distance within path 2.
            ArrayList<GeoPoint> all = new ArrayList<>();
            for (int i = 0; i < segmentIndex; i++) {
                all.addAll(paths.get(i));
            }
            showPointInfo(paths.get(segmentIndex), pointIndex, all);
        }
    }

    public void selectPolylinePoint(int segmentIndex, int pointIndex) {
        // A single selected polyline takes precedence, and segmentIndex is then ignored.
        if (selectedPolyline != null) {
            showPolylinePoint(pointIndex);
        } else {
            showMultiPolylinePoint(segmentIndex, pointIndex);
        }
    }

    /**
     * Puts the polyline info marker on a point with its time, distance from the start (including the
     * earlier paths in before), altitude and speed.
     */
    private void showPointInfo(ArrayList<GeoPoint> path, int pointIndex, ArrayList<GeoPoint> before) {
        // An out-of-range point index does nothing.
        if (pointIndex < 0 || pointIndex >= path.size()) {
            return;
        }
        // Example: points 100 m apart with pointIndex 3 give subList(0, 4), three steps, so 300 m.
        double distance = (before == path ? 0 : length(before)) + length(path.subList(0, pointIndex + 1));
        GeoPoint point = path.get(pointIndex);
        GeoPoint previous = pointIndex > 0 ? path.get(pointIndex - 1) : null;
        // Speed needs a previous point in the same path and both timestamps. Otherwise null is
        // passed.
        Double speed = previous != null && previous.timeStamp != null && point.timeStamp != null
                ? AppUtils.calculateSpeed(previous, point) : null;
        activity.getMapDelegate().updatePolylineInfo(point.latLng.latitude, point.latLng.longitude, point.altitude,
                speed, distance, point.timeStamp);
    }

    /** Writes the selected lines for the height profile page ("lat lon alt time speed distance" lines). */
    public void refreshPolylineOverlay() {
        // The file is rewritten from scratch on every call.
        File dump = new File(WorkspaceFiles.internalTempDirectory(activity), "additional_info_polyline_points_dump.txt");
        try (FileWriter writer = new FileWriter(dump)) {
            // distance and previous carry over from one path to the next, so the step from a
            // path's end to the next path's start is counted.
            double distance = 0;
            GeoPoint previous = null;
            for (ArrayList<GeoPoint> path : selectedPolylines) {
                for (GeoPoint point : path) {
                    double speed = Double.NaN;
                    if (previous != null) {
                        double step = AppUtils.haversineDistance(previous.latLng, point.latLng);
                        distance += step;
                        // Speed is computed only for increasing times, which also keeps the
                        // division away from zero. Example: 10 m over 4000 ms gives 2.5.
                        if (point.timeStamp != null && previous.timeStamp != null
                                && point.timeStamp.getTime() > previous.timeStamp.getTime()) {
                            speed = step / ((point.timeStamp.getTime() - previous.timeStamp.getTime()) / 1000.0);
                        }
                    }
                    // A missing altitude, time or speed is written as "-". Times are epoch
                    // milliseconds.
                    writer.write(point.latLng.latitude + " " + point.latLng.longitude + " "
                            + (point.altitude == null ? "-" : point.altitude) + " "
                            + (point.timeStamp == null ? "-" : point.timeStamp.getTime()) + " "
                            + (Double.isNaN(speed) ? "-" : speed) + " " + distance + "\n");
                    previous = point;
                }
            }
        } catch (IOException e) {
            // A write failure is only printed, and the card is still filled.
            e.printStackTrace();
        }
    }

    private static double length(List<GeoPoint> path) {
        double length = 0;
        // Sums haversine steps between neighbouring points. Fewer than two points give 0.
        for (int i = 1; i < path.size(); i++) {
            length += AppUtils.haversineDistance(path.get(i - 1).latLng, path.get(i).latLng);
        }
        return length;
    }

    /**
     * Statistics of lines: length (m), duration (s, -1 without times), heightDifference (max − min),
     * minAltitude/maxAltitude (-100000 without altitudes), positive/negativeHeightDifference (-1
     * without altitudes) and averageSpeed (km/h, -1 without times).
     */
    public static Bundle buildPolylineBundle(ArrayList<ArrayList<GeoPoint>> polylines) {
        double length = 0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double up = 0;
        double down = 0;
        boolean altitudes = false;
        Date first = null;
        Date last = null;
        // Unlike the dump, length is summed per path, so the gaps between paths are left out.
        for (ArrayList<GeoPoint> path : polylines) {
            length += length(path);
            // Climbs and descents are counted within one path only. A point with no altitude is
            // skipped without breaking the chain.
            Double previousAltitude = null;
            for (GeoPoint point : path) {
                if (point.altitude != null) {
                    altitudes = true;
                    min = Math.min(min, point.altitude);
                    max = Math.max(max, point.altitude);
                    if (previousAltitude != null) {
                        double delta = point.altitude - previousAltitude;
                        if (delta > 0) {
                            up += delta;
                        } else {
                            down -= delta;
                        }
                    }
                    previousAltitude = point.altitude;
                }
                if (point.timeStamp != null) {
                    // first and last are the earliest and latest times anywhere in the lines, not
                    // the times of the first and last points.
                    if (first == null || point.timeStamp.before(first)) {
                        first = point.timeStamp;
                    }
                    if (last == null || point.timeStamp.after(last)) {
                        last = point.timeStamp;
                    }
                }
            }
        }
        // Whole seconds, truncated. Example: 90.9 s between first and last gives 90.
        long duration = first == null ? -1 : (last.getTime() - first.getTime()) / 1000;
        Bundle bundle = new Bundle();
        bundle.putDouble("length", length);
        bundle.putLong("duration", duration);
        bundle.putDouble("heightDifference", altitudes ? max - min : -1);
        bundle.putDouble("minAltitude", altitudes ? min : -100000);
        bundle.putDouble("maxAltitude", altitudes ? max : -100000);
        bundle.putDouble("positiveHeightDifference", altitudes ? up : -1);
        bundle.putDouble("negativeHeightDifference", altitudes ? down : -1);
        // Metres per second times 3.6 gives km/h. Example: 3600 m in 1800 s is 2 m/s, which is 7.2
        // km/h. A zero or missing duration gives -1 instead of a division.
        bundle.putDouble("averageSpeed", duration > 0 ? length / duration * 3.6 : -1);
        return bundle;
    }

    public static Bundle computeRouteStats(ArrayList<ArrayList<GeoPoint>> polylines) {
        return buildPolylineBundle(polylines);
    }

    // ---------------------------------------------------------------------------------------
    // Routes

    public void showRemoteRoute(String routeMarkerId, Runnable onShown) {
        // Hides the card at once, then hands the id and onShown to RouteMarkerRunnable.
        hide(0L, new RouteMarkerRunnable(this, routeMarkerId, onShown));
    }

    /** Route marker ids are "remote-route-marker#source#id#lat#lng#state#editable". */
    public void openRouteMarker(String routeMarkerId, Runnable onDone) {
        // Fields 1 and 2 of the split id are the source name and the route id. An unknown source
        // name makes valueOf throw IllegalArgumentException.
        java.util.List<String> idSplit = java.util.Arrays.asList(routeMarkerId.split("#"));
        isLocalRoute = showLocalRoute = false;
        new RouteLoadTask(this, routeMarkerId, idSplit, Route.Source.valueOf(idSplit.get(1)), idSplit.get(2), onDone).run();
    }

    public void openRoute(String routeMarkerId, Runnable onDone) {
        // Opening a route directly drops any route still waiting for a sign-in.
        pendingRouteUrl = null;
        showRemoteRoute(routeMarkerId, onDone);
    }

    public void showRoute(RouteSearchResult result, Runnable onShown) {
        MapController mapDelegate = activity.getMapDelegate();
        // The marker id is built from the signed-in user and the search result.
        showRemoteRoute(mapDelegate.getRemoteRouteMarkerId(AppPreferences.getSignedInUser(activity), result), onShown);
    }

    public static void showRoute$default(MapFragment fragment, RouteSearchResult result, Runnable onShown, int mask) {
        fragment.showRoute(result, (mask & 2) != 0 ? null : onShown);
    }

    public void showForRemoteRouteSearchResult(RouteSearchResult result) {
        showRoute(result, null);
    }

    /** Opens a route file ("rte") in the panel. */
    public void openSource(StreamSource source, Runnable onDone) {
        hide(0L, () -> {
            prepareRouteLoad();
            isLocalRoute = showLocalRoute = true;
            // The card opens to 215 dp, and only after it has its height does StartSourceLoadTask
            // start reading the source.
            animateSheet(CommonUtils.dpToPx(activity, 215), DEFAULT_DURATION, new StartSourceLoadTask(this, source, onDone));
        });
    }

    public void showLocalRoute(StreamSource source, Runnable onDone) {
        openSource(source, onDone);
    }

    /** Empties the panel for a route about to load and shows its progress. */
    public void prepareRouteLoad() {
        // The selection is cleared first, then the sections. The route title in mode 2 and the
        // loading view are then the only content.
        clearSelection();
        resetPanel();
        setDisplayMode(2);
        binding.routeTitle.setText(null);
        isLoadingRoutes = true;
        binding.loadingView.setVisibility(View.VISIBLE);
    }

    /** Called off the UI thread with a loaded route. */
    public void showRoute(Route route, StreamSource source, Runnable onDone) {
        displayRoute(route, source, onDone);
    }

    public void displayRoute(Route route, StreamSource source, Runnable onDone) {
        // The same route object goes into all four route fields.
        this.route = currentRoute = routeSelected = selectedRoute = route;
        ArrayList<Location> locations = new ArrayList<>();
        double distance = 0;
        GeoPoint previous = null;
        // Points become Locations carrying a cumulative distance extra. The distance carries
        // across paths, so gaps between them are counted.
        for (ArrayList<GeoPoint> path : route.getPoints()) {
            for (GeoPoint point : path) {
                if (previous != null) {
                    distance += AppUtils.haversineDistance(previous.latLng, point.latLng);
                }
                Location location = new Location("");
                location.setLatitude(point.latLng.latitude);
                location.setLongitude(point.latLng.longitude);
                if (point.altitude != null) {
                    location.setAltitude(point.altitude);
                }
                if (point.timeStamp != null) {
                    location.setTime(point.timeStamp.getTime());
                }
                Bundle extras = new Bundle(1);
                extras.putDouble("distance-from-start", distance);
                location.setExtras(extras);
                locations.add(location);
                previous = point;
            }
        }
        // The description is passed in a mutable holder shared with RouteDisplayTask.
        Ref.ObjectRef<String> description = new Ref.ObjectRef<>();
        description.element = route.getDescription();
        // All view work happens in RouteDisplayTask on the UI thread, with onDone.
        activity.runOnUiThread(new RouteDisplayTask(this, locations, source, route, description, onDone));
    }

    /** Puts the description HTML in the description WebView; callback gets its height (dp). */
    public void showRouteDetails(String html, ResultCallback callback) {
        // WebViewSetupTask builds the WebView once and then runs the loading step. Later calls run
        // that step directly.
        if (webView == null) {
            new WebViewSetupTask(this, new WebViewSetupRunnable(this, html, callback)).run();
        } else {
            new WebViewSetupRunnable(this, html, callback).run();
        }
    }

    public void searchPhotos(String html, ResultCallback callback) {
        activity.runOnUiThread(() -> showRouteDetails(html, callback));
    }

    /**
     * Prepares the parsed description: pictures named inside a KMZ or route file are served by
     * MapWebViewClient under its fake host, and a script reports the page's height once its
     * pictures have loaded.
     */
    public void applyDescriptionRoot(Element root) {
        descriptionWebView = webView;
        for (Element image : root.select("img[src]")) {
            String src = image.attr("src");
            // Only relative sources are rewritten. Anything with "://" or a data: URI keeps its
            // src.
            if (!src.contains("://") && !src.startsWith("data:")) {
                image.attr("src", "http://photo.host.example/" + src);
            }
            // Every picture is capped at the page width and keeps its aspect ratio.
            image.attr("style", "max-width:100%;height:auto");
        }
        // The script goes at the end of body, or of the root when there is no body. It calls
        // Android.onSizeFetched with the picture count and the body height once each picture has
        // loaded or failed. With no pictures, it waits for the window load event instead.
        Element body = root.selectFirst("body");
        (body != null ? body : root).appendElement("script").appendText(
                "(function(){var imgs=document.images,n=imgs.length,done=0;"
                        + "function report(){Android.onSizeFetched(n,document.body.scrollHeight);}"
                        + "function one(){done++;if(done>=n)report();}"
                        + "if(n==0){window.onload=report;return;}"
                        + "for(var i=0;i<n;i++){if(imgs[i].complete)one();else{imgs[i].onload=one;imgs[i].onerror=one;}}})();");
    }

    public void highlightStep(int index) {
        // A negative index leaves the list selection as it is but clears pointOfInterest.
        if (index >= 0) {
            routeStepsAdapter.setSelectedPosition(index);
        }
        // An index past the route's steps, or no route at all, clears pointOfInterest. A step
        // without a point does too.
        if (route != null && index >= 0 && index < route.getSteps().size()) {
            RouteStep step = route.getSteps().get(index);
            pointOfInterest = step.getPoint() == null ? null : step.getPoint().latLng;
        } else {
            pointOfInterest = null;
        }
    }

    public void refreshRouteSteps() {
        // Only clears the user-move flag.
        userMovedCamera = false;
    }

    public void updateScrollHighlight() {
        // The scroll bar shows only while the content is scrolled down from the top.
        binding.scrollView.setVerticalScrollBarEnabled(binding.scrollView.getScrollY() > 0);
    }
}
