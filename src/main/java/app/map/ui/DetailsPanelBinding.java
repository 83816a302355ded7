/*
 * Inflates map_details_panel into a parent and keeps typed references to its views, plus the
 * screen's map view. Many fields are aliases: a chained assignment gives several names the same
 * view, so a change through one name shows under all of them. Each lookup happens once, in the
 * private constructor, which only the inflate overloads reach. Fields are final and never
 * reassigned, so the binding lives as long as the inflated panel.
 */
package app.map.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.at.prironor.R;
import com.at.prironor.ui.CustomScrollView;
import com.at.prironor.ui.HeightProfileChartView;
import com.at.prironor.ui.StatisticView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Views of the details panel (res/layout/map_details_panel.xml) plus the map view of the screen.
 * The panel's code names several views under more than one name; those names hold the same view
 * (for example the marker, point and address paths all fill the one title view).
 */
public final class DetailsPanelBinding {
    /**
     * The inflated panel root; it is already a child of the parent passed to inflate.
     */
    public final ConstraintLayout root;
    public final MaterialCardView cardView;
    public final LinearLayout sheetView, infoPanel;
    public final View markerSelectedIndicator;
    /**
     * Three names for the one loading frame; all three show or hide the same view.
     */
    public final FrameLayout loadingView, progressLayout, addressCard;
    public final TextView messageText;
    public final View expandedContainer;
    /**
     * Two names for the single scroll view; scroll position set through either is shared.
     */
    public final CustomScrollView scrollView, infoScrollView;
    public final LinearLayout contentView, panelContent;
    public final ImageView infoImage, photoPreview, photoImageView, mapImageView;
    public final AppCompatTextView titleTextView, addressTitleTextView;
    public final TextView subtitleTextView;
    public final AppCompatTextView routeTitle, title;
    public final LinearLayout markerInfoPanel;
    public final TextView gpsCoordinatesTextView, gpsValueTextView, gpsTextView;
    public final TextView utmCoordinatesTextView, coordinatesTextView;
    public final TextView what3wordsTextView, addressTextView, addressLineTextView;
    public final LinearLayout addressActions, addressDetails;
    public final TextView addressTitleView, addressDetailView;
    public final TableRow measuringInfoLayout;
    public final StatisticView measuringInfoDistance, measuringInfoArea;
    public final ViewPager viewPager, pager, photosPager;
    public final FrameLayout chartContainer;
    /**
     * Chart view inside chartContainer, bound separately so the chart and its frame can be handled
     * independently.
     */
    public final HeightProfileChartView heightProfileChart;
    /** The details section: shown once a point, marker or route is filled in. */
    public final LinearLayout detailsLayout, detailsView, detailsContainer, contentLayout, photoOverlay, routeDetailsPanel, infoLayout;
    public final StatisticView routeLengthView, durationView, altitudeRangeView, positiveHeightView, negativeHeightView;
    /** The photo strip. */
    public final RecyclerView picturesRecyclerView, photoGallery, photoLayer, photosList, photosButton, photoContainer;
    /** The description section (the description WebView goes in here). */
    public final FrameLayout mapContainer, additionalInfosLayout, photoCounter, photoFrame, photosContainer, emptyView;
    public final TextView consentBanner;
    public final FrameLayout adContainer;
    public final View placeholderView;
    public final Button adButton;
    public final LinearLayout stepsLayout;
    public final RecyclerView stepsList, stepsContainer;
    /** The marker actions (copy, edit, go there). */
    public final LinearLayout actionPanel;
    public final Button copyButton, editButton, navigateButton;
    /** The action bar at the bottom of the card. */
    public final LinearLayout actionsLayout, controlsLayout, photoProgress, previewView, routeActionsBar, sheetContainer;
    public final ImageButton previousRouteButton, nextRouteButton;
    public final MaterialButton shareButton, firstButton, downloadButton, secondButton, uploadButton;
    /** The map of the screen (not part of the panel layout). */
    public final View mapView;

    /**
     * Private, so the only way in is inflate, which guarantees root is already attached before the
     * views are bound.
     */
    private DetailsPanelBinding(ConstraintLayout root, View mapView) {
        this.root = root;
        this.mapView = mapView;
        cardView = root.findViewById(R.id.detailsCardView);
        // Chained assignment runs right to left, so both fields get the same reference from one
        // lookup.
        sheetView = infoPanel = root.findViewById(R.id.detailsSheetView);
        markerSelectedIndicator = root.findViewById(R.id.detailsSelectedIndicator);
        // One lookup fills all three FrameLayout names; if the id is missing, all three are null.
        loadingView = progressLayout = addressCard = root.findViewById(R.id.detailsLoadingView);
        messageText = root.findViewById(R.id.detailsMessageText);
        // The same view as messageText, held under the wider View type.
        expandedContainer = messageText;
        scrollView = infoScrollView = root.findViewById(R.id.detailsScrollView);
        contentView = panelContent = root.findViewById(R.id.detailsContentView);
        // Four names for the one image view; an image set through any of them replaces it for all.
        infoImage = photoPreview = photoImageView = mapImageView = root.findViewById(R.id.detailsImage);
        // Both title names write to one text view, so the last path to set text wins.
        titleTextView = addressTitleTextView = root.findViewById(R.id.detailsTitleTextView);
        subtitleTextView = root.findViewById(R.id.detailsSubtitleTextView);
        // routeTitle and title hold the same view.
        routeTitle = title = root.findViewById(R.id.detailsRouteTitle);
        markerInfoPanel = root.findViewById(R.id.detailsMarkerInfoPanel);
        // The three GPS names share one text view.
        gpsCoordinatesTextView = gpsValueTextView = gpsTextView = root.findViewById(R.id.detailsGpsTextView);
        utmCoordinatesTextView = coordinatesTextView = root.findViewById(R.id.detailsUtmTextView);
        // The what3words and address names share one view; filling an address overwrites
        // what3words text shown earlier, and the reverse.
        what3wordsTextView = addressTextView = addressLineTextView = root.findViewById(R.id.detailsWhat3wordsTextView);
        // Actions and details of the address share one container.
        addressActions = addressDetails = root.findViewById(R.id.detailsAddressActions);
        addressTitleView = root.findViewById(R.id.detailsAddressTitleView);
        addressDetailView = root.findViewById(R.id.detailsAddressDetailView);
        measuringInfoLayout = root.findViewById(R.id.detailsMeasuringInfoLayout);
        measuringInfoDistance = root.findViewById(R.id.detailsMeasuringInfoDistance);
        measuringInfoArea = root.findViewById(R.id.detailsMeasuringInfoArea);
        // All three pager names hold the same ViewPager, so setting an adapter through one
        // replaces it for the others.
        viewPager = pager = photosPager = root.findViewById(R.id.detailsViewPager);
        chartContainer = root.findViewById(R.id.detailsChartContainer);
        heightProfileChart = root.findViewById(R.id.detailsHeightProfileChart);
        // Seven names for one LinearLayout; hiding any of them hides the whole details section.
        detailsLayout = detailsView = detailsContainer = contentLayout = photoOverlay = routeDetailsPanel = infoLayout =
                root.findViewById(R.id.detailsDetailsLayout);
        routeLengthView = root.findViewById(R.id.detailsRouteLengthView);
        durationView = root.findViewById(R.id.detailsDurationView);
        altitudeRangeView = root.findViewById(R.id.detailsAltitudeRangeView);
        positiveHeightView = root.findViewById(R.id.detailsPositiveHeightView);
        negativeHeightView = root.findViewById(R.id.detailsNegativeHeightView);
        // Six names for the one RecyclerView, including photosButton, all filled by one lookup.
        picturesRecyclerView = photoGallery = photoLayer = photosList = photosButton = photoContainer =
                root.findViewById(R.id.detailsPicturesRecyclerView);
        // Six FrameLayout names share the description container, including mapContainer and
        // emptyView.
        mapContainer = additionalInfosLayout = photoCounter = photoFrame = photosContainer = emptyView =
                root.findViewById(R.id.detailsDescriptionContainer);
        consentBanner = root.findViewById(R.id.detailsConsentBanner);
        adContainer = root.findViewById(R.id.detailsAdContainer);
        placeholderView = root.findViewById(R.id.detailsAdPlaceholder);
        adButton = root.findViewById(R.id.detailsAdButton);
        stepsLayout = root.findViewById(R.id.detailsStepsLayout);
        // The two step list names hold the same RecyclerView.
        stepsList = stepsContainer = root.findViewById(R.id.detailsStepsList);
        actionPanel = root.findViewById(R.id.detailsActionPanel);
        copyButton = root.findViewById(R.id.detailsCopyButton);
        editButton = root.findViewById(R.id.detailsEditButton);
        navigateButton = root.findViewById(R.id.detailsNavigateButton);
        // All six names refer to the bottom action bar.
        actionsLayout = controlsLayout = photoProgress = previewView = routeActionsBar = sheetContainer =
                root.findViewById(R.id.detailsActionsLayout);
        previousRouteButton = root.findViewById(R.id.detailsPreviousRouteButton);
        nextRouteButton = root.findViewById(R.id.detailsNextRouteButton);
        shareButton = root.findViewById(R.id.detailsShareButton);
        // firstButton and downloadButton hold the same button, as secondButton and uploadButton do
        // on the next line.
        firstButton = downloadButton = root.findViewById(R.id.detailsFirstButton);
        secondButton = uploadButton = root.findViewById(R.id.detailsSecondButton);
    }

    /** Inflates the panel into parent (added on top of its other children) and binds the map view. */
    public static DetailsPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, View mapView) {
        // Inflated with the parent's layout params but not attached, then added explicitly so the
        // constructor can assume it is in place.
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.map_details_panel, parent, false);
        parent.addView(root);
        // The map view is stored as given; it is not looked up in or added to the panel.
        return new DetailsPanelBinding(root, mapView);
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Convenience overload that uses the activity's own inflater and otherwise does the same as
     * the inflater version.
     */
    public static DetailsPanelBinding inflate(Activity activity, ViewGroup parent, View mapView) {
        return inflate(activity.getLayoutInflater(), parent, mapView);
    }
}
