/*
 * Handles the result of a numeric radius dialog and turns it into the home circle. It takes the
 * map point under the centre of the circle view's content as the centre. It converts the entered
 * number to metres and saves centre, radius and visibility to preferences. It then updates and
 * shows the map's circle, animates the camera to a box around it, and rebuilds the drawer menu on
 * a background thread.
 */
package app.map.ui;

import androidx.fragment.app.FragmentResultListener;

import shared.utils.CommonUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;

import app.kml.icon.MarkerData;
import app.kml.icon.CircleShape;
import app.mapdb.AppPreferences;

import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.Point;

public final class CircleRadiusResultListener implements FragmentResultListener {
    public final CustomCircleDelegate owner;

    public CircleRadiusResultListener(CustomCircleDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        CustomCircleDelegate this$0 = this.owner;
        float enteredValue = bundle.getFloat("RESULT_NUMBER");
        RelativeLayout relativeLayout = this$0.customCircleView.content;
        // The centre is the content view's middle pixel, shifted down by the activity's top inset,
        // converted to a LatLng by the map.
        LatLng latLngTemp = this$0.activity.getMapDelegate().msaMap.toLatLng(new Point(relativeLayout.getWidth() / 2.0d, (relativeLayout.getHeight() / 2.0d) + this$0.activity.getTopInset()));

        // A units value of 1 reads the number as kilometres, so 2 becomes 2000 m. Any other value
        // scales the number by 1609.34 through Math.round.
        float distance = AppPreferences.getLengthSystemOfUnits(this$0.activity) == 1 ? enteredValue * 1000 : Math.round(enteredValue * 1609.34d);

        // Three editors are committed one after another. SharedPreferences.commit writes
        // synchronously on the calling thread, so all three keys are stored before the map is
        // touched.
        SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(this$0.activity);
        editor.putFloat("HOME_CIRCLE.CENTER_LATITUDE", (float) latLngTemp.latitude);
        editor.putFloat("HOME_CIRCLE.CENTER_LONGITUDE", (float) latLngTemp.longitude);
        editor.commit();

        SharedPreferences.Editor editor2 = AppPreferences.getPreferencesEditor(this$0.activity);
        editor2.putFloat("HOME_CIRCLE.RADIUS", distance);
        editor2.commit();

        SharedPreferences.Editor editor3 = AppPreferences.getPreferencesEditor(this$0.activity);
        editor3.putBoolean("HOME_CIRCLE.VISIBLE", true);
        editor3.commit();

        CircleShape circle = this$0.activity.getMapDelegate().customCircle;
        // The center field is always assigned. onCenterChanged is called only when the circle has
        // a non-null handle.
        circle.center = latLngTemp;
        if (circle.handle != null) {
            circle.onCenterChanged(latLngTemp);
        }
        MapController mapDelegate = this$0.activity.getMapDelegate();
        // The float distance widens to double for setRadius, and the radius is set before the
        // circle is made visible.
        double radius = distance;
        CircleShape circle2 = mapDelegate.customCircle;
        circle2.setRadius(radius);
        this$0.activity.getMapDelegate().setCustomCircleVisible(true);

        MapController mapDelegate2 = this$0.activity.getMapDelegate();
        CircleShape circle3 = this$0.activity.getMapDelegate().customCircle;
        // Earth radius at the circle's latitude (WGS84), used to turn the radius in metres into a bounding box
        double latitude = Math.toRadians(circle3.center.latitude);
        double longitude = Math.toRadians(circle3.center.longitude);
        double circleRadius = circle3.radius;
        // At latitude 0 the sine terms are 0, so earthRadius = an / ad ≈ 6,378,137 m. Toward the
        // poles the result moves toward the second semi-axis.
        double an = Math.cos(latitude) * 4.0680631590769E13;
        double bn = Math.sin(latitude) * 4.040829980355529E13;
        double ad = Math.cos(latitude) * 6.378137E06;
        double bd = Math.sin(latitude) * 6.3567523E06;
        double earthRadius = Math.sqrt((bn * bn + an * an) / (bd * bd + ad * ad));
        double parallelRadius = Math.cos(latitude) * earthRadius;
        // Offsets are angles in radians, radius over radius. For 1000 m at the equator,
        // latitudeOffset ≈ 1000 / 6378137 ≈ 0.000157 rad ≈ 0.009°.
        double latitudeOffset = circleRadius / earthRadius;
        double south = Math.toDegrees(latitude - latitudeOffset);
        double north = Math.toDegrees(latitude + latitudeOffset);
        // parallelRadius shrinks with cos(latitude), so the east–west span grows. At 60° it is
        // half of earthRadius, which doubles the longitude offset to about 0.018° for 1000 m.
        double longitudeOffset = circleRadius / parallelRadius;
        double west = Math.toDegrees(longitude - longitudeOffset);
        double east = Math.toDegrees(longitude + longitudeOffset);
        LatLng southWest = new LatLng(south, west);
        LatLng northEast = new LatLng(north, east);
        BoundingBox box = new BoundingBox(southWest, northEast);
        // The camera animates to the box, wrapped in MarkerData together with 70 dp converted to
        // pixels, with 600L as the timing argument and no callback.
        mapDelegate2.msaMap.animateTo(new MarkerData(box, CommonUtils.dpToPx(mapDelegate2.activity, 70)), 600L, null);

        DrawerDelegate drawerDelegate = this$0.activity.getDrawerDelegate();
        // The drawer menu rebuild runs on a new Thread, so its work stays off the thread that
        // delivered the fragment result.
        new Thread(new DrawerMenuBuilder(drawerDelegate)).start();
    }
}
