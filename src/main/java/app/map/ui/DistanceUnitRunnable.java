/*
 * Shows the measured length and area of a polygon in the user's unit system and then animates the
 * bottom sheet to reveal the row. Each value switches to the larger unit once it passes a
 * threshold and keeps two decimals only below 100 of that unit.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.view.View;
import android.widget.TableRow;

import com.at.prironor.R;

import app.mapdb.AppPreferences;
import app.kml.icon.PolygonOverlay;

/**
 * Display measuring unit task
 */
public final class DistanceUnitRunnable implements Runnable {
  public final MapFragment mapFragment;
  public final PolygonOverlay polygon;
  public final double distanceMeters;
  public final double areaSquareMeters;

  public DistanceUnitRunnable(MapFragment mapFragment,
                       PolygonOverlay polygon,
                       double distanceMeters,
                       double areaSquareMeters) {
    this.mapFragment = mapFragment;
    this.polygon = polygon;
    this.distanceMeters = distanceMeters;
    this.areaSquareMeters = areaSquareMeters;
  }

  @Override
  public final void run() {
    MapFragment mapFragment = this.mapFragment;
    PolygonOverlay polygon = this.polygon;
    double distanceMeters = this.distanceMeters;
    double areaSquareMeters = this.areaSquareMeters;

    // The row is made visible before the unit switch, so it is shown for any preference value. A
    // value other than 1, -1 or 2 leaves the distance and area texts as they were.
    TableRow t = mapFragment.binding.measuringInfoLayout;
    t.setVisibility(View.VISIBLE);
    double length;
    double area;
    switch (AppPreferences.getLengthSystemOfUnits(mapFragment.activity)) {
      case 1: // Metric measuring system
      case -1:
        // Example: 850 m shows as "850" m, 12,345 m as 12.35 km, and 250,000 m as "250" km,
        // because kilometers under 100 keep two decimals.
        if (distanceMeters < 1000) {
          mapFragment.binding.measuringInfoDistance.setUnit(mapFragment.activity
              .getString(R.string.common_unit_abbreviation_meter));
          mapFragment.binding.measuringInfoDistance.setValue(CommonUtils.formatDecimal(distanceMeters,0));
        } else {
          length = distanceMeters / 1000; // Kilometers
          mapFragment.binding.measuringInfoDistance.setUnit(mapFragment.activity
              .getString(R.string.common_unit_abbreviation_kilometer));
          mapFragment.binding.measuringInfoDistance.setValue(CommonUtils.formatDecimal(length,(length<100)?2:0));
        }
        area = areaSquareMeters; // Square meters
        // Below 1 km² the area stays in square meters; from 1,000,000 m² it becomes km², so
        // 2,500,000 m² is 2.5 km².
        if (area < 1000 * 1000) {
          mapFragment.binding.measuringInfoArea.setUnit(mapFragment.activity
              .getString(R.string.common_unit_abbreviation_square_meter));
          mapFragment.binding.measuringInfoArea.setValue(CommonUtils.formatDecimal(area,0));
        } else {
          area /= 1000 * 1000; // Square kilometers
          mapFragment.binding.measuringInfoArea.setUnit(mapFragment.activity
              .getString(R.string.common_unit_abbreviation_square_kilometer));
          mapFragment.binding.measuringInfoArea.setValue(CommonUtils.formatDecimal(area,(area<100)?2:0));
        }
        break;
      case 2: // Imperial measuring system
        // The feet threshold is checked before miles are computed. For example, 250 m is 820.2 ft
        // and shows as "820" ft, while 500 m is 1640 ft, so it is shown as 0.31 mi, computed
        // directly from meters.
        length = distanceMeters * 3.28084; // feet
        if (length < 1000) {
          mapFragment.binding.measuringInfoDistance.setUnit(mapFragment.activity
              .getString(R.string.common_unit_abbreviation_feet));
          mapFragment.binding.measuringInfoDistance.setValue(CommonUtils.formatDecimal(length,0));
        } else {
          length = distanceMeters / 1609.34; // miles
          mapFragment.binding.measuringInfoDistance.setUnit(mapFragment.activity
              .getString(R.string.common_unit_abbreviation_mile));
          mapFragment.binding.measuringInfoDistance.setValue(CommonUtils.formatDecimal(length,(length<100)?2:0));
        }
        // The area threshold is 1,000 square feet. For example, 50 m² is about 538 ft² and shows
        // as "538". 1,000,000 m² goes to square miles and shows as 0.39.
        area = areaSquareMeters * 3.28084 * 3.28084; // square feet
        if (area < 1000) {
          mapFragment.binding.measuringInfoArea.setUnit(mapFragment.activity
              .getString(R.string.common_unit_abbreviation_square_feet));
          mapFragment.binding.measuringInfoArea.setValue(CommonUtils.formatDecimal(area,0));
          // This break only ends the square-feet branch. The square-mile branch reaches default,
          // which then ends the switch.
          break;
        } else {
          area = areaSquareMeters / (1609.34 * 1609.34); // square miles
          mapFragment.binding.measuringInfoArea.setUnit(mapFragment.activity
              .getString(R.string.common_unit_abbreviation_square_mile));
          mapFragment.binding.measuringInfoArea.setValue(CommonUtils.formatDecimal(area, (area < 100) ? 2 : 0));
        }
      default:
        break;
    }
    // Converting 114 dp to pixels gives the same physical sheet height on every screen density.
    // The sheet animates to that height, and CollapseStateRunnable is passed along to
    // animateSheet.
    int height = CommonUtils.dpToPx(mapFragment.activity, 114);
    MapFragment.animateSheet(mapFragment, height, 0,
        new CollapseStateRunnable(mapFragment), 2);

  }
}
