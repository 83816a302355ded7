/*
 * Stops the bulk download service when its notification action fires; stopService on a service
 * that is not running just returns false, so a late or repeated tap does nothing.
 */
package com.at.prironor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the "cancel" action of the bulk download notification. Stopping the service runs its
 * onDestroy, which sets the stopped flag the download task checks.
 */
public class BulkDownloadServiceNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, BulkDownloadService.class));
    }
}
