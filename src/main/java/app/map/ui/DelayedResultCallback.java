/*
 * Receives the string results of a lookup and schedules the details view for them, together with
 * the bitmap, coordinates, texts and callback it was built with, padding the wait so the details
 * never appear too soon after startTime.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.graphics.Bitmap;

import java.util.Date;

import app.prironor.api.ResultCallback;
import app.cache.tile.Coordinate;

public final class DelayedResultCallback extends ResultCallback<String[]> {
  public final long startTime;
  public final MapFragment mapFragment;
  public final Bitmap bitmap;
  public final String text;
  public final Coordinate coordinates;
  public final String title;
  public final String description;
  public final String wordsAddress;
  public final Runnable onDone;

  public DelayedResultCallback(long startTime,
                        MapFragment mapFragment, Bitmap bitmap,
                        String text, Coordinate coordinates, String title,
                        String description, String wordsAddress, Runnable onDone) {
    this.startTime = startTime;
    this.mapFragment = mapFragment;
    this.bitmap = bitmap;
    this.text = text;
    this.coordinates = coordinates;
    this.title = title;
    this.description = description;
    this.wordsAddress = wordsAddress;
    this.onDone = onDone;
  }

  @Override
  public void onResult(String[] obj) {

    String[] strings = (String[]) obj;
    long endTime = new Date().getTime();
    // startTime is compared with Date.getTime, so it must be epoch milliseconds from the same
    // clock.
    long elapsedMilliSeconds = endTime - startTime;
    // Details are shown no earlier than 150 ms after the start
    long piDelay = 150L;
    // Example: a result after 40 ms waits 110 ms more; one after 200 ms is shown at once. The wait
    // is at most 150, so the int cast below cannot overflow.
    long timeToWait = (elapsedMilliSeconds < piDelay) ? (piDelay - elapsedMilliSeconds) :
        0;
    MapFragment fragment = this.mapFragment;
    CommonUtils.postDelayed2((int) timeToWait,new ShowDetailsRunnable(fragment,bitmap,text,
        coordinates,title,strings,description,
        wordsAddress,onDone));
  }
}
