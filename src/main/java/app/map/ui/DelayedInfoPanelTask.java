/*
 * Receives the title and subtitle pair for a selected point and defers filling the info panel
 * until 150 ms have passed. It hands every value it was built with, plus the received array, to
 * SearchPhotosRunnable, which is posted after the computed delay.
 */
package app.map.ui;

import java.util.ArrayList;

import app.prironor.api.ResultCallback;
import app.cache.tile.Coordinate;
import shared.utils.CommonUtils;

// Receives the subtitles and fills the information panel after a delay of up to 150 ms
public final class DelayedInfoPanelTask extends ResultCallback<String[]> {
    public final long startTime;
    public final MapFragment mapFragment;
    public final String title;
    public final ArrayList<String> photoUrls;
    public final String description;
    public final Coordinate summary;
    public final String fallbackSubtitle;
    public final String extraText;
    public final Runnable onDone;

    public DelayedInfoPanelTask(long startTime, long timeout, MapFragment mapFragment, String title, ArrayList<String> photoUrls, String description, Coordinate summary, String fallbackSubtitle, String extraText, Runnable onDone) {
        this.startTime = startTime;
        this.mapFragment = mapFragment;
        this.title = title;
        this.photoUrls = photoUrls;
        this.description = description;
        this.summary = summary;
        this.fallbackSubtitle = fallbackSubtitle;
        this.extraText = extraText;
        this.onDone = onDone;
    }

    @Override
    public void onResult(String[] obj) {

        String[] subtitles = (String[]) obj;
        long startTime = this.startTime;
        // The delay is 150 minus startTime, floored at zero. A startTime of 40 gives 110 ms, and
        // 150 or more gives 0 ms, so the value always fits in an int.
        int timeoutAsInt = (int) (startTime < 150L ? 150L - startTime : 0L);
        CommonUtils.postDelayed2(timeoutAsInt, new SearchPhotosRunnable(mapFragment, title, photoUrls, description, summary, fallbackSubtitle, subtitles, extraText, onDone));
    }
}
