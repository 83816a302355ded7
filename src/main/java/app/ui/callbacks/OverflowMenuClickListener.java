/*
 * Builds and shows the main screen's overflow popup. It picks one of four menu resources from the
 * state of the loaded KML: an internal trek, a read-only external trek, a visible local route, or
 * the normal menu. Each inflated item is then passed to the activity's setMenuItemEnabled. Item
 * clicks go to MenuItemClickListener, and the menu is shown through MenuPopupHelper with icons
 * forced on.
 */
package app.ui.callbacks;

import android.view.MenuItem;
import android.view.View;


import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

import app.kml.icon.BaseOverlay;
import app.kml.source.FileSource;
import app.kml.source.StreamSource;
import app.map.overlay2.KmlWriter;
import app.map.ui.MapController;
import app.mapdb.WorkspaceFiles;

public final class OverflowMenuClickListener implements View.OnClickListener {

    public final MainActivity2 activity;

    public OverflowMenuClickListener(MainActivity2 mainActivity2) {
        this.activity = mainActivity2;
    }

    @Override
    public final void onClick(View view) {
        MainActivity2 mainActivity2 = this.activity;
        // The anchor is looked up inside the clicked view, so that view must contain
        // overflowMenuAnchor, or the getContext call below throws.
        View anchor = view.findViewById(R.id.overflowMenuAnchor);
        androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(anchor.getContext(), anchor);
        MapController mapDelegate = mainActivity2.getMapDelegate();
        KmlWriter kmlWriter = mapDelegate.getKmlFile();
        StreamSource streamSource = kmlWriter == null ? null : kmlWriter.source;
        // Only file-backed sources can count as internal treks. A stream source, or no loaded KML
        // at all, leaves isInternalTrek false.
        FileSource fileSource = streamSource instanceof FileSource ? (FileSource) streamSource : null;
        // A trek is internal when its file lies inside the app's treks folder
        boolean isInternalTrek = false;
        if (fileSource != null) {
            String absolutePath = fileSource.file.getAbsolutePath();
            String absolutePath2 = WorkspaceFiles.treksDirectory(mainActivity2).getAbsolutePath();
            // Plain string prefix test. Example: /x/treks/a.kml with treks directory /x/treks
            // gives true.
            isInternalTrek = absolutePath.startsWith(absolutePath2);
        }
        // The order of checks matters: an internal trek takes the internal menu even if the KML is
        // also read-only, and read-only comes before the local route state.
        if (isInternalTrek) {
            popup.inflate(R.menu.main_activity_2_menu_overflow_menu_internal_trek_loaded);
        } else if (mainActivity2.getMapDelegate().isKmlReadOnly()) {
            popup.inflate(R.menu.main_activity_2_menu_overflow_menu_external_trek_loaded);
        } else {
            BaseOverlay baseOverlay = mainActivity2.getMapDelegate().localRouteMultiPolyline;
            if (baseOverlay != null) {
                if (baseOverlay.visible) {
                    popup.inflate(R.menu.main_activity_2_menu_overflow_menu_local_route_loaded);
                } else {
                    popup.inflate(R.menu.main_activity_2_menu_overflow_menu_normal);
                }
            } else {
                // localRouteMultiPolyline must be initialized before the menu opens, or this
                // throws UninitializedPropertyAccessException. The throw null after it is never
                // reached.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("localRouteMultiPolyline");
                throw null;
            }
        }
        androidx.appcompat.view.menu.MenuBuilder menu = (androidx.appcompat.view.menu.MenuBuilder) popup.getMenu();
        java.util.Iterator<MenuItem> menuIterator = androidx.core.view.MenuKt.iterator(menu);
        while (menuIterator.hasNext()) {
            MenuItem next = (MenuItem) menuIterator.next();
            // Each item's current enabled flag is handed back to the activity, one call per
            // inflated item.
            mainActivity2.setMenuItemEnabled(next, next.isEnabled());
        }
        popup.setOnMenuItemClickListener(new MenuItemClickListener(mainActivity2));
        // Showing the menu through a separate MenuPopupHelper on the popup's menu and anchor,
        // rather than through popup.show(), is what makes setForceShowIcon available.
        androidx.appcompat.view.menu.MenuPopupHelper popupHelper = new androidx.appcompat.view.menu.MenuPopupHelper(anchor.getContext(), menu, anchor);
        popupHelper.setForceShowIcon(true);
        popupHelper.show();
    }
}
