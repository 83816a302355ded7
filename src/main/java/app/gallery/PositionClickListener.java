package app.gallery;

import android.view.View;
import android.view.ViewGroup;

/**
 * Implementation of {@link View.OnClickListener} interface created to handle a photo/add item click.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final PhotoGalleryAdapter adapter;
    public final ViewGroup container;

    /**
     * Public constructor.
     * @param adapter PhotoGalleryAdapter whose listener is notified.
     * @param container ViewGroup whose tag holds the clicked item position.
     */
    public PositionClickListener(PhotoGalleryAdapter adapter, ViewGroup container) {
        this.adapter = adapter;
        this.container = container;
    }

    /**
     * Notifies listener that the add item was clicked, or that the photo at the clicked position should be removed.
     * @param v Clicked view.
     */
    @Override
    public final void onClick(View v) {
        // The container tag must hold an Integer position. With the add button, position 0 is the
        // add item and photo indexes shift down by one: position 3 removes photo 2.
        int pos = (int) container.getTag();
        if (adapter.listener != null) {
            if (adapter.showAddButton && pos == 0) {
                adapter.listener.onAddClicked();
            } else {
                adapter.listener.onItemRemoved(adapter.showAddButton ? pos - 1 : pos);
            }
        }
    }
}
