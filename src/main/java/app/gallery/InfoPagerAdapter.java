/*
 * Feeds a three-page pager with track statistics: page 0 shows distance, duration and height
 * difference, page 1 positive and negative height difference and average speed, and page 2 a
 * height profile chart. Every page reads its values from the shared fragmentArgs bundle through
 * bindArguments, both when its view is created and whenever refresh() is called. The adapter
 * tracks live pages in fragmentsByPosition, so refresh() and updateDuration() reach only pages
 * that exist. The height profile page takes its points from a text dump in the internal temp
 * directory rather than from the bundle, and builds its chart on background threads.
 */
package app.gallery;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.mapdb.WorkspaceFiles;

import kotlin.text.Regex;

import com.at.prironor.R;
import com.at.prironor.ui.HeightProfileChartView;
import com.at.prironor.ui.StatisticView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter class for Polyline additional information
 */
public class InfoPagerAdapter extends
        androidx.fragment.app.FragmentStatePagerAdapter {
    /**
     * Holds only the pages the pager currently has instantiated, keyed by position. destroyItem()
     * removes entries, so refresh() touches only live pages.
     */
    public final SparseArray<AdditionalInfoFragment> fragmentsByPosition = new SparseArray<AdditionalInfoFragment>();
    /**
     * Every page created in getItem() gets this bundle. It stays null until a caller assigns it.
     */
    public Bundle fragmentArgs = null;

    public InfoPagerAdapter(FragmentManager fragmentManager, Bundle args) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // The page count is fixed, and positions 0 to 2 map to the fragments built in getItem().
        return 3;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentsByPosition.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return an existing fragment instead of calling getItem(), so the map is filled
        // here rather than in getItem(). Only AdditionalInfoFragment pages are recorded, which all
        // three positions produce.
        Object uncastFragment = super.instantiateItem(container, position);
        if (uncastFragment instanceof AdditionalInfoFragment)
            fragmentsByPosition.put(position, (AdditionalInfoFragment) uncastFragment);
        return uncastFragment;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        androidx.fragment.app.Fragment fragment;
        // Position 1 is the statistics page, 2 the height profile, and 0 or any other position the
        // distance page. Each page gets the same fragmentArgs reference, which may be null.
        switch (position) {
            case 1:
                fragment = new StatisticsFragment();
                fragment.setArguments(fragmentArgs);
                break;
            case 2:
                fragment = new HeightProfileFragment();
                fragment.setArguments(fragmentArgs);
                break;
            default:
                fragment = new DistanceFragment();
                fragment.setArguments(fragmentArgs);
                break;
        }
        return fragment;
    }

    /**
     * Rebinds every live page with the current fragmentArgs, then notifyDataSetChanged() notifies
     * mViewPagerObserver under this lock, followed by mObservable.
     */
    public void refresh() {
        for (int i = 0; i < fragmentsByPosition.size(); i++) {
            AdditionalInfoFragment fragment = fragmentsByPosition.valueAt(i);
            fragment.bindArguments(fragmentArgs);
        }
        notifyDataSetChanged();
    }

    /**
     * Position 0 must be instantiated; otherwise get(0) returns null. The update is skipped while
     * getContext() is null, the same guard bindArguments uses.
     */
    public void updateDuration(long duration){
        // The cast relies on position 0 holding a DistanceFragment, which getItem() produces. Only
        // the duration changes, and the other values stay as last bound.
        DistanceFragment distanceFragment = (DistanceFragment) fragmentsByPosition.get(0);
        if(distanceFragment.getContext() != null){
            distanceFragment.durationView.setFormattedValue(duration, true, 1);
        }
    }

    /**
     * Common type for all pages, so the adapter can push a bundle into any of them.
     * Implementations read their own keys and return early or skip work while getContext() is
     * null.
     */
    public static abstract class AdditionalInfoFragment extends androidx.fragment.app.Fragment {
        public abstract void bindArguments(Bundle args);
    }

    public static class DistanceFragment extends AdditionalInfoFragment {

        /**
         * Set in onCreateView. bindArguments writes to these views only after its getContext()
         * check.
         */
        public StatisticView distanceView;
        public StatisticView durationView;
        public StatisticView heightDifferenceView;

        @Override
        public void bindArguments(Bundle args) {
            // Nothing is bound while getContext() is null. onCreateView binds again when
            // getArguments() is set.
            if (getContext() == null) {
                return;
            }

            // Missing numeric keys fall back to -1 and a missing isTrackingMultiPolyline falls
            // back to false, so the views receive -1 when a value was never put.
            double length = args.getDouble("length", -1);
            long duration = args.getLong("duration", -1);
            double heightDifference = args.getDouble("heightDifference", -1);
            boolean isTrackingMultiPolyline =
                    args.getBoolean("isTrackingMultiPolyline");

            // Keep an already shown duration while a multi-polyline is tracked
            if (durationView.getValue() == null || !isTrackingMultiPolyline) {
                if (getContext() != null)
                    durationView.setFormattedValue(duration, true, 1);
            }
            distanceView.setLength(length);
            heightDifferenceView.setHeightDifference(heightDifference);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater
                    .inflate(R.layout.activity_main_additional_info_fragment_polyline_statistics_1,
                            container, false);

            distanceView = rootView.findViewById(R.id.distance_statisticview);
            durationView = rootView.findViewById(R.id.duration_statisticview);
            heightDifferenceView = rootView.findViewById(R.id.height_difference_statisticview);

            // Clearing the values makes durationView.getValue() null for every new view, which the
            // duration check in bindArguments relies on.
            distanceView.setValue(null);
            durationView.setValue(null);
            heightDifferenceView.setValue(null);

            // Binds immediately when getArguments() is already set.
            if (getArguments() != null) {
                bindArguments(getArguments());
            }

            return rootView;
        }
    }

    public static class StatisticsFragment extends AdditionalInfoFragment {

        public StatisticView positiveHeightView;
        public StatisticView negativeHeightView;
        public StatisticView averageSpeedView;

        @Override
        public void bindArguments(Bundle args) {
            if (getContext() == null) {
                return;
            }

            // Absent keys fall back to -1 as on the distance page. No flag gates these values, so
            // each bind overwrites all three.
            double averageSpeed = args.getDouble("averageSpeed", -1);
            double positiveHeightDifference = args.getDouble("positiveHeightDifference",
                    -1);
            double negativeHeightDifference = args.getDouble("negativeHeightDifference",
                    -1);
            positiveHeightView.setHeightDifference(positiveHeightDifference);
            negativeHeightView.setHeightDifference(negativeHeightDifference);
            averageSpeedView.setSpeed(averageSpeed);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.activity_main_additional_info_fragment_polyline_statistics_2, container,
                    false);

            averageSpeedView = rootView.findViewById(R.id.average_speed_statisticview);
            positiveHeightView = rootView.findViewById(R.id.positive_height_difference_statisticview);
            negativeHeightView = rootView.findViewById(R.id.negative_height_difference_statisticview);

            averageSpeedView.setValue(null);
            positiveHeightView.setValue(null);
            negativeHeightView.setValue(null);

            if (getArguments() != null) {
                bindArguments(getArguments());
            }
            return rootView;
        }
    }

    public static class HeightProfileFragment extends AdditionalInfoFragment {
        /**
         * Set in onCreateView. bindArguments and ChartDataBuilder both use it, so it has to be
         * assigned before either runs.
         */
        public HeightProfileChartView chartView;

        public HeightProfileFragment() {
            super();
        }

        @Override
        public void bindArguments(Bundle args) {
            // While getContext() is null, the file read is skipped, but the color and chart rebuild
            // below still run.
            if (getContext() != null) {
                HeightProfileChartView view = this.chartView;
                Context context = getContext();
                ArrayList<Location> result = new ArrayList<>();

                // Points come from this dump file, not from the bundle. If the file is missing,
                // FileReader throws, the exception is printed, and the view gets an empty list.
                File tmp = new File(WorkspaceFiles.internalTempDirectory(context),
                        "additional_info_polyline_points_dump.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(tmp));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Tokens are split on single spaces, and only lines with exactly six
                        // tokens are used: latitude, longitude, altitude, time, speed and distance
                        // from start. A doubled space yields an empty token, which changes the
                        // count and drops the line.
                        List<String> tokens = new Regex(" ").split(line, 0);
                        if (tokens.size() == 6)
                            try {
                                double latitude = Double.parseDouble(tokens.get(0));
                                double longitude = Double.parseDouble(tokens.get(1));
                                // Altitude, time and speed are optional, and a token that fails to
                                // parse leaves that property unset on the Location. For example,
                                // "48.1 11.5 x 1000 2.5 120" gives a point without altitude, which
                                // the chart plots at 0. If latitude, longitude or distance fails
                                // to parse, the outer catch drops the whole line.
                                Double altitude = null;
                                try {
                                    altitude = Double.parseDouble(tokens.get(2));
                                } catch (NumberFormatException | NullPointerException
                                        | ArrayIndexOutOfBoundsException ignored) {
                                }
                                Long time = null;
                                try {
                                    time = Long.parseLong(tokens.get(3));
                                } catch (NumberFormatException | NullPointerException
                                        | ArrayIndexOutOfBoundsException ignored) {
                                }
                                Float speed = null;
                                try {
                                    speed = Float.parseFloat(tokens.get(4));
                                } catch (NumberFormatException | NullPointerException
                                        | ArrayIndexOutOfBoundsException ignored) {
                                }
                                double distanceFromStart = Double.parseDouble(tokens.get(5));

                                Location location = new Location("");
                                location.setLatitude(latitude);
                                location.setLongitude(longitude);
                                if (altitude != null)
                                    location.setAltitude(altitude);
                                if (time != null)
                                    location.setTime(time);
                                if (speed != null)
                                    location.setSpeed(speed);

                                // The distance from start travels in the Location extras under
                                // "distance-from-start".
                                Bundle extra = new Bundle(1);
                                extra.putDouble("distance-from-start", distanceFromStart);
                                location.setExtras(extra);
                                result.add(location);
                            } catch (NumberFormatException | NullPointerException
                                    | ArrayIndexOutOfBoundsException ignored) {
                            }
                    }

                    reader.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }

                // Whatever was parsed before an IOException is still handed to the view.
                view.setLocations(result);
            }

            // An absent "color" key yields 0. The color and the locations are set before the
            // builder thread starts, because ChartDataBuilder reads both from the view.
            int lineColor = args.getInt("color");
            chartView.setAltitudeLineColor(lineColor);

            // Chart data is built on a new thread and posted back to the view, so bindArguments
            // returns before the chart changes.
            new Thread(new ChartDataBuilder(chartView)).start();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ViewGroup root = (ViewGroup) inflater.inflate(
                    R.layout.activity_main_additional_info_fragment_polyline_height_profile, container,
                    false);
            chartView = root.findViewById(R.id.heightProfileChartView);
            if (getArguments() != null) {
                // Binding runs on a new thread through DeferredHeightUpdate, so the file read
                // happens off the calling thread. The chart is then built on yet another thread.
                new Thread(new DeferredHeightUpdate(this)).start();
            }
            return root;
        }
    }
}
