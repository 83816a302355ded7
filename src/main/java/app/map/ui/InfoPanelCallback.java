/*
 * Fills the marker info card once the height of the extra-info block arrives as a number, then
 * hands off to PhotoFadeInTask for the reveal. It stores capped collapsed and expanded card
 * heights and the photo list on the fragment, refreshes the photo adapter, and sets the
 * coordinate, title and subtitle texts. It then leaves the content, action, photo and extra-info
 * views hidden. PhotoFadeInTask is queued through runAfterPreDraw on the content layout, so it
 * runs after the new content has been measured.
 */
package app.map.ui;

import android.view.View;

import app.prironor.api.ResultCallback;
import app.cache.tile.Coordinate;
import shared.utils.CommonUtils;
import kotlin.text.StringsKt;

import java.util.ArrayList;

// Fills the marker info panel with title, coordinates, photos and what3words address
// Sizes the card depending on the received height and on whether there are photos
// Runs PhotoFadeInTask on the content layout once it is laid out
public final class InfoPanelCallback extends ResultCallback {
    public final MapFragment mapFragment;
    public final ArrayList<String> photoUrls;
    public final String title;
    public final Coordinate summary;
    public final String description;
    public final String[] subtitles;
    public final String fallbackSubtitle;
    public final Runnable onDone;

    public InfoPanelCallback(MapFragment mapFragment, ArrayList<String> photoUrls, String title, Coordinate summary, String description, String[] subtitles, String fallbackSubtitle, Runnable onDone) {
        this.mapFragment = mapFragment;
        this.photoUrls = photoUrls;
        this.title = title;
        this.summary = summary;
        this.description = description;
        this.subtitles = subtitles;
        this.fallbackSubtitle = fallbackSubtitle;
        this.onDone = onDone;
    }

    @Override
    public void onResult(Object result) {
        int panelHeight = ((Number) result).intValue();
        // Height in dp starts from a base of 171. It adds the block plus a 16 dp gap when the
        // block is non-empty, and 72 when there are photos. For example, a 100 dp block with
        // photos gives 171 + 116 + 72 = 359.
        int height = 171;

        if(panelHeight > 0) height += panelHeight + 16;
        if(photoUrls.isEmpty() == false) height += 72;

        mapFragment.photoUrls = photoUrls;

        // The collapsed height is capped at 243 dp (base plus photo strip) and the expanded height
        // at 450 dp, so 359 collapses to 243 and expands to 359.
        mapFragment.cardCollapsedHeight = CommonUtils.dpToPx(mapFragment.activity, Math.min(height, 171 + 72));
        mapFragment.cardExpandedHeight = CommonUtils.dpToPx(mapFragment.activity, Math.min(height, 450));

        // checkCardHeight reads the collapsed value stored just above, so that assignment has to
        // come first.
        mapFragment.activity.setBottomPanelVisible(mapFragment.isCardVisible() && mapFragment.checkCardHeight(mapFragment.cardCollapsedHeight));

        if(photoUrls.isEmpty() == false) {
            if(mapFragment.activity.getMapDelegate().getKmlFile() != null) {
                mapFragment.picturesRecyclerViewAdapter.photoSource = mapFragment.activity.getMapDelegate().getKmlFile().source;
            }
            // The selection is reset before the new list is swapped in and redrawn. With no
            // photos, the adapter keeps its old state.
            mapFragment.picturesRecyclerViewAdapter.resetSelection();
            mapFragment.picturesRecyclerViewAdapter.photoUrls = photoUrls;
            mapFragment.picturesRecyclerViewAdapter.notifyDataSetChanged();
        }

        mapFragment.ui.gpsCoordinatesTextView.setText(title);
        mapFragment.ui.utmCoordinatesTextView.setText(summary.toUtm());
        mapFragment.ui.what3wordsTextView.setText(description == null ? "-" : description);

        // With a subtitle pair, index 0 is the title and index 1 the subtitle. A blank subtitle is
        // hidden and the title gets two lines instead of one.
        if(subtitles != null) {
            mapFragment.ui.titleTextView.setText(subtitles[0]);
            mapFragment.ui.subtitleTextView.setText(subtitles[1]);
            if(StringsKt.isBlank(mapFragment.ui.subtitleTextView.getText())) {
                mapFragment.setTitleMaxLines(2);
                mapFragment.ui.subtitleTextView.setVisibility(View.GONE);
            }
            else {
                mapFragment.setTitleMaxLines(1);
                mapFragment.ui.subtitleTextView.setVisibility(View.VISIBLE);
            }
        }
        else {
            mapFragment.ui.titleTextView.setText(fallbackSubtitle);
            mapFragment.setTitleMaxLines(2);
            mapFragment.ui.subtitleTextView.setVisibility(View.GONE);
        }

        mapFragment.ui.loadingView.setVisibility(View.GONE);

        // INVISIBLE hides a view but keeps its layout space, so the card is measured at its final
        // size before PhotoFadeInTask runs. GONE is kept for parts that stay absent.
        mapFragment.ui.picturesRecyclerView.setVisibility(photoUrls.isEmpty() ? View.GONE : View.INVISIBLE);
        mapFragment.ui.additionalInfosLayout.setVisibility(panelHeight > 0 ? View.INVISIBLE : View.GONE);

        mapFragment.ui.contentLayout.setVisibility(View.INVISIBLE);
        mapFragment.ui.actionsLayout.setVisibility(View.INVISIBLE);

        CommonUtils.runAfterPreDraw(mapFragment.ui.contentLayout, new PhotoFadeInTask(photoUrls, mapFragment, panelHeight, onDone));
    }
}
