/*
 * Confirming the large-download warning starts the tile download with the values the download
 * dialog collected, captured in the fields at construction. The click then leaves bulk download
 * mode and dismisses alertDialog. That is the download dialog, not the warning dialog passed to
 * onClick.
 */
package app.map.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.map.layers.MapSourceConfig;

/**
 * "Download anyway" of the large-download warning: the download starts as the download dialog's
 * OK would have started it, bulk download mode ends and the download dialog closes.
 */
public final class MapDownloadClickListener implements DialogInterface.OnClickListener {
    public final BulkDownloadDelegate owner;
    public final String mapName;
    public final MapSourceConfig mapSource;
    public final long tileCount;
    public final int currentZoom;
    public final int requestedZoom;
    public final AlertDialog alertDialog;

    public MapDownloadClickListener(BulkDownloadDelegate owner, String mapName, MapSourceConfig mapSource, long tileCount,
            int currentZoom, int requestedZoom, AlertDialog alertDialog) {
        this.owner = owner;
        this.mapName = mapName;
        this.mapSource = mapSource;
        this.tileCount = tileCount;
        this.currentZoom = currentZoom;
        this.requestedZoom = requestedZoom;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A missing map source sends a null id instead of failing. The tile count and both zoom
        // levels are passed exactly as captured.
        owner.startDownloadService(mapName, mapSource == null ? null : mapSource.id, tileCount, currentZoom, requestedZoom);
        owner.exitBulkDownloadMode();
        // The download dialog closes last, after the service has started and bulk mode has ended.
        alertDialog.dismiss();
    }
}
