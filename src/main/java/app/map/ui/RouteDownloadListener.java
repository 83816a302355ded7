/*
 * Click handler that opens a save-as dialog for the fragment's current route. It packs the
 * dialog's arguments into a bundle: a title, the treks directory as the only root folder, the
 * supported extensions, the route title as the default file name and "rte" as the extension.
 */
package app.map.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.mapdb.WorkspaceFiles;
import app.ui.dialog.SaveAsDialog;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.model.entity.Route;

import java.io.File;

public final class RouteDownloadListener implements View.OnClickListener {
    public final MapFragment fragment;

    public RouteDownloadListener(MapFragment mapFragment) {
        this.fragment = mapFragment;
    }

    @Override
    public final void onClick(View view) {
        MapFragment mapFragment = this.fragment;
        Route route = mapFragment.route;
        // A null route gives a null source, which is not IGN_RANDO. In that case the IGN Rando
        // folder is still listed, because of the flag below, but it is disabled.
        boolean ignRandoSource = (route == null ? null : route.getSource()) == Route.Source.IGN_RANDO;
        MainActivity2 mainActivity2 = mapFragment.activity;
        Bundle bundle = new Bundle();
        int titleRes = R.string.main_activity_additional_infos_route_download_destination_popup_title;
        bundle.putString("EXTRA_TITLE", mainActivity2.getString(titleRes));
        bundle.putSerializable("EXTRA_ROOT_FOLDERS", new File[]{WorkspaceFiles.treksDirectory(mapFragment.activity)});
        bundle.putStringArray("EXTRA_ALLOWED_EXTENSIONS", WorkspaceFiles.SUPPORTED_EXTENSIONS);
        bundle.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true);
        bundle.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", ignRandoSource);
        // With no route the file name extra is null.
        bundle.putString("EXTRA_FILE_NAME", route != null ? route.getTitle() : null);
        bundle.putString("EXTRA_FILE_EXTENSION", "rte");
        FragmentManager fragmentManager = mapFragment.activity.getSupportFragmentManager();
        SaveAsDialog saveAsDialog = new SaveAsDialog();
        saveAsDialog.setArguments(bundle);
        // The tag DOWNLOAD_ROUTE_DIALOG lets the fragment manager find this dialog again.
        saveAsDialog.show(fragmentManager, "DOWNLOAD_ROUTE_DIALOG");
    }
}
