/*
 * Refreshes the map fragment's two address views: it first calls clearAddressState, then reads a
 * title/detail pair and decides for each view whether it is hidden, dimmed or fully shown. An
 * optional callback runs once the views are set.
 */
package app.map.ui;

import android.view.View;

public final class AddressButtonsTask implements Runnable {
    public final Runnable onDone;
    public final MapFragment fragment;

    public AddressButtonsTask(MapFragment mapFragment, Runnable onDone) {
        this.fragment = mapFragment;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.fragment;
        Runnable runnable = this.onDone;
        mapFragment.clearAddressState();
        kotlin.Pair<String, String> addressPair = mapFragment.getAddressPair();
        String title = addressPair.getFirst();
        String detail = addressPair.getSecond();

        // When both parts are null, both views are hidden outright instead of being shown dimmed.
        if (title == null && detail == null) {
            mapFragment.binding.addressTitleView.setVisibility(View.GONE);
            mapFragment.binding.addressDetailView.setVisibility(View.GONE);
        } else {
            // Missing parts stay visible but dimmed and inactive.
            mapFragment.binding.addressTitleView.setVisibility(View.VISIBLE);
            // Example: a null title with a detail present shows the title at alpha 0.4 and not
            // clickable, and the detail at alpha 1.0 and clickable.
            mapFragment.binding.addressTitleView.setAlpha(title == null ? 0.4f : 1.0f);
            mapFragment.binding.addressTitleView.setClickable(title != null);
            mapFragment.binding.addressDetailView.setVisibility(View.VISIBLE);
            mapFragment.binding.addressDetailView.setAlpha(detail == null ? 0.4f : 1.0f);
            mapFragment.binding.addressDetailView.setClickable(detail != null);
        }
        // onDone may be null, and it runs only after both views are updated.
        if (runnable != null) {
            runnable.run();
        }
    }
}
