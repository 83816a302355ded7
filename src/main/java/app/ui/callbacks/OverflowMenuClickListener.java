package app.ui.callbacks;

import android.view.MenuItem;
import android.view.View;

import b.v.d.j;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;

import app.kml.icon.BaseOverlay;
import app.kml.source.FileSource;
import app.kml.source.StreamSource;
import app.map.overlay2.KmlWriter;
import app.map.ui.MapEditDelegate;
import app.mapdb.WorkspaceFiles;

/**
 * Builds the main overflow menu for the current state: internal trek, read-only external trek,
 * visible local route, or the normal menu.
 */
public final class OverflowMenuClickListener implements View.OnClickListener {

    public final MainActivity2 activity;

    public OverflowMenuClickListener(MainActivity2 mainActivity2) {
        this.activity = mainActivity2;
    }

    @Override
    public final void onClick(View view) {
        MainActivity2 mainActivity2 = this.activity;
        int reloadMapsResult = MainActivity2.RESULT_MUST_RELOAD_MAPS;
        j.f(mainActivity2, "this$0");
        // The anchor is looked up inside the clicked view, not in the activity.
        View anchor = view.findViewById(R.id.overflowMenuAnchor);
        j.e(anchor, "it.findViewById(R.id.overflowMenuAnchor)");
        e.b.f.s0 popup = new e.b.f.s0(anchor.getContext(), anchor);
        MapEditDelegate mapDelegate = mainActivity2.getMapDelegate();
        KmlWriter kmlWriter = mapDelegate.getMapState().kmlWriter;
        // Only a FileSource has a path to compare. Any other source, or no writer at all, counts
        // as not internal.
        StreamSource streamSource = kmlWriter == null ? null : kmlWriter.source;
        FileSource fileSource = streamSource instanceof FileSource ? (FileSource) streamSource : null;
        // A trek is internal when its file lies inside the app's treks folder
        boolean isInternalTrek = false;
        if (fileSource != null) {
            String absolutePath = fileSource.file.getAbsolutePath();
            j.e(absolutePath, "fileSource.file.absolutePath");
            String absolutePath2 = WorkspaceFiles.getTreksFolder(mapDelegate.activity).getAbsolutePath();
            j.e(absolutePath2, "getTreksFolder(activity).absolutePath");
            isInternalTrek = b.a0.i.t(absolutePath, absolutePath2, false, 2);
        }
        // Order matters: the internal trek case wins over read-only, and read-only wins over the
        // local route check.
        if (isInternalTrek) {
            popup.a(R.menu.main_activity_2_menu_overflow_menu_internal_trek_loaded);
        } else if (mainActivity2.getMapDelegate().isKmlReadOnly()) {
            popup.a(R.menu.main_activity_2_menu_overflow_menu_external_trek_loaded);
        } else {
            BaseOverlay baseOverlay = mainActivity2.getMapDelegate().localRouteMultiPolyline;
            // localRouteMultiPolyline must be set when neither trek case applies; otherwise this
            // throws.
            if (baseOverlay != null) {
                if (baseOverlay.visible) {
                    popup.a(R.menu.main_activity_2_menu_overflow_menu_local_route_loaded);
                } else {
                    popup.a(R.menu.main_activity_2_menu_overflow_menu_normal);
                }
            } else {
                j.m("localRouteMultiPolyline");
                throw null;
            }
        }
        e.b.e.i.g_2 menu = popup.b;
        j.e(menu, "popup.menu");
        j.f(menu, "<this>");
        e.i.i.g_2 menuIterator = new e.i.i.g_2(menu);
        // Each item is passed to setMenuItemEnabled with the enabled flag the menu resource gave
        // it.
        while (menuIterator.hasNext()) {
            MenuItem next = (MenuItem) menuIterator.next();
            mainActivity2.setMenuItemEnabled(next, next.isEnabled());
        }
        // Item clicks go to MenuItemClickListener for this activity.
        popup.e = new MenuItemClickListener(mainActivity2);
        // The popup is shown through a separate helper built on the same menu and anchor.
        e.b.e.i.l popupHelper = new e.b.e.i.l(anchor.getContext(), popup.b, anchor);
        popupHelper.d(true);
        popupHelper.f();
    }
}
