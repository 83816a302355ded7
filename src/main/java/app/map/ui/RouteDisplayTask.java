/*
 * Shows a loaded route in the fragment. It reveals the height profile chart and starts a thread to
 * build the chart data. It draws the route polyline and one marker per step, then fills the
 * summary views and the steps list. Last, it calls showRouteDetails with the description and a
 * RouteUpdateCallback. A non-null StreamSource marks a local route: the source is stored on the
 * MapController, and the local polyline and local marker list are filled. Otherwise the remote
 * polyline and the staged marker list are filled.
 */
package app.map.ui;

import android.view.View;
import shared.utils.CommonUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RouteStep;
import com.at.prironor.ui.HeightProfileChartView;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.MsaUtils;

import app.kml.icon.MarkerOverlay;
import app.kml.icon.MultiPolylineOverlay;
import app.kml.source.StreamSource;
import app.gallery.ChartDataBuilder;
import app.gallery.RouteStepsAdapter;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

public final class RouteDisplayTask implements Runnable {
    /**
     * This holder's element is read as the description string when the details are shown.
     */
    public final Ref.ObjectRef $description;
    public final Runnable $onDone;
    public final Route $route;
    /**
     * A null source means a remote route. The source decides which polyline and which marker list
     * are filled.
     */
    public final StreamSource $source;
    public final ArrayList $locations;
    public final MapFragment owner;

    public RouteDisplayTask(MapFragment mapFragment, ArrayList arrayList, StreamSource streamSource, Route route, Ref.ObjectRef objectRef, Runnable runnable) {
        this.owner = mapFragment;
        this.$locations = arrayList;
        this.$source = streamSource;
        this.$route = route;
        this.$description = objectRef;
        this.$onDone = runnable;
    }

    @Override
    public final void run() {
        MapFragment this$0 = this.owner;
        ArrayList locations = this.$locations;
        StreamSource source = this.$source;
        Route route = this.$route;
        Ref.ObjectRef description = this.$description;
        Runnable onDone = this.$onDone;
        this$0.binding.chartContainer.setVisibility(View.VISIBLE);
        // The locations are set on the chart before ChartDataBuilder is started on that chart
        // view.
        this$0.binding.heightProfileChart.setLocations(locations);
        HeightProfileChartView chartView = this$0.binding.heightProfileChart;
        new Thread(new ChartDataBuilder(chartView)).start();
        if (source != null) {
            MapController sourceDelegate = this$0.activity.getMapDelegate();
            // Only local routes record their source on the map delegate.
            sourceDelegate.localRouteSource = source;
            MapController pointsDelegate = this$0.activity.getMapDelegate();
            ArrayList<ArrayList<GeoPoint>> points = route.getPoints();
            MultiPolylineOverlay localPolyline = pointsDelegate.localRouteMultiPolyline;
            // The paths are assigned first, and onPathsChanged pushes them only when the
            // polyline's handle is non-null.
            localPolyline.paths = points;
            if (localPolyline.handle != null) {
                localPolyline.onPathsChanged(points);
            }
            MapController stepsDelegate = this$0.activity.getMapDelegate();
            ArrayList<RouteStep> routeSteps = route.getSteps();
            // The step icon is decoded and tinted with the accent colour once per route, and every
            // step marker shares it.
            Bitmap iconTinted = MsaUtils.tintBitmap(BitmapFactory.decodeResource(stepsDelegate.activity.getResources(),
                    R.drawable.polyline_point_marker), CommonUtils.getColorCompat(stepsDelegate.activity, R.color.colorAccent));
            int size = routeSteps.size();
            // Steps are added in order with their list index in the id, so step 0 becomes
            // local-route-step-marker#0. An empty step list adds no markers.
            if (size > 0) {
                int i1 = 0;
                while (true) {
                    int i2 = i1 + 1;
                    RouteStep step = routeSteps.get(i1);
                    MarkerOverlay stepMarker = stepsDelegate.createRouteStepMarker(step, iconTinted);
                    stepsDelegate.localRouteMarkers.add(stepMarker);
                    stepsDelegate.msaMap.addMarker("local-route-step-marker#" + i1, stepMarker, null);
                    if (i2 >= size) {
                        break;
                    }
                    i1 = i2;
                }
            }
        } else {
            MapController pointsDelegate = this$0.activity.getMapDelegate();
            ArrayList<ArrayList<GeoPoint>> points = route.getPoints();
            MultiPolylineOverlay remotePolyline = pointsDelegate.remoteRouteMultiPolyline;
            remotePolyline.paths = points;
            if (remotePolyline.handle != null) {
                remotePolyline.onPathsChanged(points);
            }
            MapController stepsDelegate = this$0.activity.getMapDelegate();
            ArrayList<RouteStep> routeSteps = route.getSteps();
            // This works like the local branch, but the markers go into stagedMarkers with
            // remote-route-step-marker# ids.
            Bitmap iconTinted = MsaUtils.tintBitmap(BitmapFactory.decodeResource(stepsDelegate.activity.getResources(),
                    R.drawable.polyline_point_marker), CommonUtils.getColorCompat(stepsDelegate.activity, R.color.colorAccent));
            int size = routeSteps.size();
            if (size > 0) {
                int i1 = 0;
                while (true) {
                    int i2 = i1 + 1;
                    RouteStep step = routeSteps.get(i1);
                    MarkerOverlay stepMarker = stepsDelegate.createRouteStepMarker(step, iconTinted);
                    stepsDelegate.stagedMarkers.add(stepMarker);
                    stepsDelegate.msaMap.addMarker("remote-route-step-marker#" + i1, stepMarker, null);
                    if (i2 >= size) {
                        break;
                    }
                    i1 = i2;
                }
            }
        }
        Integer length = route.getLength();
        // Missing values count as 0. altitudeDiff is the maximum minus the minimum, so 1200 and
        // 850 give 350. When only the maximum is known, altitudeDiff equals the maximum.
        int length2 = length == null ? 0 : length.intValue();
        Integer maxAltitude = route.getMaxAltitude();
        int maxAltitude2 = maxAltitude == null ? 0 : maxAltitude.intValue();
        Integer minAltitude = route.getMinAltitude();
        int altitudeDiff = maxAltitude2 - (minAltitude == null ? 0 : minAltitude.intValue());
        Integer positiveHeightDifference = route.getPositiveHeightDifference();
        int positiveHeightDifference2 = positiveHeightDifference == null ? 0 : positiveHeightDifference.intValue();
        Integer negativeHeightDifference = route.getNegativeHeightDifference();
        int negativeHeightDifference2 = negativeHeightDifference == null ? 0 : negativeHeightDifference.intValue();
        Integer duration = route.getDuration();
        int duration2 = duration == null ? 0 : duration.intValue();
        this$0.binding.routeLengthView.setLength(length2);
        this$0.binding.durationView.setFormattedValue(duration2, false, 2);
        // A duration of 0, including a missing duration, hides the view.
        this$0.binding.durationView.setVisibility(duration2 == 0 ? 8 : 0);
        this$0.binding.altitudeRangeView.setHeightDifference(altitudeDiff);
        this$0.binding.positiveHeightView.setHeightDifference(positiveHeightDifference2);
        this$0.binding.negativeHeightView.setHeightDifference(negativeHeightDifference2);
        RouteStepsAdapter stepsAdapter = this$0.routeStepsAdapter;
        ArrayList<RouteStep> routeSteps = route.getSteps();
        // The adapter receives the new steps list, and notifyDataSetChanged then rebinds every
        // row.
        stepsAdapter.steps = routeSteps;
        RecyclerView.Adapter adapter = this$0.routeStepsAdapter;
        adapter.notifyDataSetChanged();
        // onDone is not called here. It is handed on inside RouteUpdateCallback together with the
        // route and the source.
        this$0.showRouteDetails((String) description.element, new RouteUpdateCallback(this$0, route, source, onDone));
    }
}
