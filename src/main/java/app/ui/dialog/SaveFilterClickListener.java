/*
 * Saves the route filter chosen in the dialog when its button is pressed, reading the checkboxes
 * and range sliders held in the fragment's ui. Each setting goes into shared preferences under its
 * own "ROUTES." key, through a fresh editor that is committed before the next step. Sources and
 * activities are stored as comma-separated enum names, and a slider left at its top value is
 * stored as -1. Last, an empty fragment result keyed by the fragment's tag tells the listener in
 * the parent fragment manager to re-read the preferences.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.mapdb.AppPreferences;

import com.at.prironor.model.entity.Route;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Saves the route filter settings and notifies the result listener
 */
public final class SaveFilterClickListener implements DialogInterface.OnClickListener {
    /**
     * The dialog whose ui widgets are read on each click; it must still be attached, since
     * requireContext throws otherwise.
     */
    public final FilterRoutesDialogFragment fragment;

    public SaveFilterClickListener(final FilterRoutesDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The dialog and the button index are ignored, so any button wired to this listener saves the
     * filter.
     */
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        // route sources :
        FilterRoutesDialogFragment fragment = this.fragment;
        final ArrayList<Route.Source> selectedSources = new ArrayList<>();
        // PRIRONOR is always added first, so this list is never empty. With the IGN_RANDO box checked
        // the stored value is "PRIRONOR,IGN_RANDO"; otherwise it is "PRIRONOR".
        selectedSources.add(Route.Source.PRIRONOR); // always included

        // This checkbox is the only choice the user has over sources.
        if (fragment.ui.useIgnRandoCheckBox.isChecked()) {
            selectedSources.add(Route.Source.IGN_RANDO);
        }
        final Context sourcesContext = fragment.requireContext();
        final StringBuilder sourcesBuilder = new StringBuilder();
        for (Route.Source source : selectedSources) {
            sourcesBuilder.append(source.name());
            sourcesBuilder.append(",");
        }
        // comma separated names, without the trailing comma
        final String sources = selectedSources.isEmpty()
                ? "" : sourcesBuilder.substring(0, sourcesBuilder.length() - 1);
        // commit writes synchronously and returns a success flag that is not checked here.
        final SharedPreferences.Editor sourcesEditor = AppPreferences.getPreferencesEditor(sourcesContext);
        sourcesEditor.putString("ROUTES.SOURCES", sources);
        sourcesEditor.commit();

        // photos filter and moderation mode
        final Context photosContext = fragment.requireContext();
        final boolean mustHavePhotos = fragment.ui.mustHavePhotosCheckBox.isChecked();
        final SharedPreferences.Editor photosEditor = AppPreferences.getPreferencesEditor(photosContext);
        photosEditor.putBoolean("ROUTES.MUST_HAVE_PHOTOS", mustHavePhotos);
        photosEditor.commit();
        // Moderation mode is saved through a dedicated AppPreferences setter rather than a raw
        // key.
        AppPreferences.setModerationMode(fragment.requireContext(), fragment.ui.moderationModeCheckBox.isChecked());

        // preferred activities :
        ArrayList<Route.ActivityCategory> preferredRouteActivityCategories = new ArrayList<>();
        // The order of these checks fixes the order of names in the stored string; for example,
        // with pedestrian and aerial ticked the value is "PEDESTRIAN,AERIAL".
        if (fragment.ui.activityPedestrian.isChecked()) {
            preferredRouteActivityCategories.add(Route.ActivityCategory.PEDESTRIAN);
        }
        if (fragment.ui.activityCycling.isChecked()) {
            preferredRouteActivityCategories.add(Route.ActivityCategory.CYCLING);
        }
        if (fragment.ui.activityEquestrian.isChecked()) {
            preferredRouteActivityCategories.add(Route.ActivityCategory.EQUESTRIAN);
        }
        if (fragment.ui.activityWinterSports.isChecked()) {
            preferredRouteActivityCategories.add(Route.ActivityCategory.WINTER_SPORTS);
        }
        if (fragment.ui.activityNautical.isChecked()) {
            preferredRouteActivityCategories.add(Route.ActivityCategory.NAUTICAL);
        }
        if (fragment.ui.activityAerial.isChecked()) {
            preferredRouteActivityCategories.add(Route.ActivityCategory.AERIAL);
        }
        if (fragment.ui.activityMotorisedVehicle.isChecked()) {
            preferredRouteActivityCategories.add(Route.ActivityCategory.MOTORISED_VEHICLE);
        }
        if (fragment.ui.activityTravelRoadTrip.isChecked()) {
            preferredRouteActivityCategories.add(Route.ActivityCategory.TRAVEL_ROAD_TRIP);
        }
        if (fragment.ui.activityOther.isChecked()) {
            preferredRouteActivityCategories.add(Route.ActivityCategory.OTHER);
        }
        final Context activitiesContext = fragment.requireContext();
        final StringBuilder activitiesBuilder = new StringBuilder();
        for (Route.ActivityCategory category : preferredRouteActivityCategories) {
            activitiesBuilder.append(category.name());
            activitiesBuilder.append(",");
        }
        // The empty case must be handled separately, because substring(0, -1) on an empty builder
        // would throw; with nothing ticked the value is "".
        final String activities = !preferredRouteActivityCategories.isEmpty()
                ? activitiesBuilder.substring(0, activitiesBuilder.length() - 1) : "";
        final SharedPreferences.Editor activitiesEditor = AppPreferences.getPreferencesEditor(activitiesContext);
        activitiesEditor.putString("ROUTES.ACTIVITIES", activities);
        activitiesEditor.commit();

        // route distance filter :
        final float newMinDistance = fragment.ui.distanceRangeSlider.getValues().get(0);
        final float newMaxDistance;
        // the slider's top value means "no maximum"
        if (Objects.equals(fragment.ui.distanceRangeSlider.getValues().get(1), 101000.0F)) {
            // Objects.equals boxes the literal and compares it by Float.equals, so only an exact
            // 101000.0 becomes -1; for example, a handle at 100000.0 is stored as 100000.0.
            newMaxDistance = -1.0F;
        } else {
            newMaxDistance = fragment.ui.distanceRangeSlider.getValues().get(1);
        }
        // route must filter by distance
        final Context mustFilterByDistanceContext = fragment.requireContext();
        // The checkbox is stored on its own, and the min and max below are saved even when it is
        // unchecked.
        final boolean mustFilterByDistance = fragment.ui.distanceCheckBox.isChecked();
        final SharedPreferences.Editor mustFilterByDistanceEditor =
                AppPreferences.getPreferencesEditor(mustFilterByDistanceContext);
        mustFilterByDistanceEditor.putBoolean("ROUTES.MUST_FILTER_BY_DISTANCE", mustFilterByDistance);
        mustFilterByDistanceEditor.commit();
        // Every key uses its own editor and commit, so this section performs three synchronous
        // writes.
        final SharedPreferences.Editor minDistanceEditor = AppPreferences.getPreferencesEditor(fragment.requireContext());
        minDistanceEditor.putFloat("ROUTES.MIN_DISTANCE", newMinDistance);
        minDistanceEditor.commit();
        final SharedPreferences.Editor maxDistanceEditor = AppPreferences.getPreferencesEditor(fragment.requireContext());
        maxDistanceEditor.putFloat("ROUTES.MAX_DISTANCE", newMaxDistance);
        maxDistanceEditor.commit();


        // route height difference filter :
        final float newMinHeightDifference = fragment.ui.heightDifferenceRangeSlider.getValues().get(0);
        final float newMaxHeightDifference;
        // the slider's top value means "no maximum"
        if (Objects.equals(fragment.ui.heightDifferenceRangeSlider.getValues().get(1), 2050.0F)) {
            // The same -1 rule applies here, with 2050.0 as the top value of the height slider.
            newMaxHeightDifference = -1.0F;
        } else {
            newMaxHeightDifference = fragment.ui.heightDifferenceRangeSlider.getValues().get(1);
        }
        // route must filter by height difference
        final Context mustFilterByHeightContext = fragment.requireContext();
        final boolean mustFilterByHeight = fragment.ui.heightDifferenceCheckBox.isChecked();
        final SharedPreferences.Editor mustFilterByHeightEditor =
                AppPreferences.getPreferencesEditor(mustFilterByHeightContext);
        mustFilterByHeightEditor.putBoolean("ROUTES.MUST_FILTER_BY_HEIGHT_DIFFERENCE", mustFilterByHeight);
        mustFilterByHeightEditor.commit();
        final SharedPreferences.Editor minHeightEditor = AppPreferences.getPreferencesEditor(fragment.requireContext());
        minHeightEditor.putFloat("ROUTES.MIN_HEIGHT_DIFFERENCE", newMinHeightDifference);
        minHeightEditor.commit();
        final SharedPreferences.Editor maxHeightEditor = AppPreferences.getPreferencesEditor(fragment.requireContext());
        maxHeightEditor.putFloat("ROUTES.MAX_HEIGHT_DIFFERENCE", newMaxHeightDifference);
        maxHeightEditor.commit();


        // trigger "on submit" event :
        if (fragment.getTag() != null) {
            // The tag serves as the request key. When the fragment has no tag, the preferences are
            // still saved but no result is sent.
            fragment.getParentFragmentManager().setFragmentResult(fragment.getTag(), new Bundle());
        }
    }
}
