/*
 * Shows photo thumbnails in a RecyclerView, with an optional add button at adapter position 0
 * ahead of the photos. The constructor converts sizes to pixels and picks a layout manager from
 * layoutType. It also sizes an LRU bitmap cache from the heap and attaches an ItemTouchHelper. On
 * long-press drag, that helper reorders photoUrls in place and reports the move to the listener.
 * Binding only resets a photo row to its loading state and tags it with its position. The rest is
 * deferred to an ItemSizeUpdater after the next pre-draw.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.kml.source.StreamSource;
import app.enums.EnumLookups;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.google.android.material.shape.ShapeAppearanceModel;
import shared.utils.CommonUtils;

import com.at.prironor.R;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles a collection of photos and an optional add button for the photo gallery implementation
 */

public class PhotoGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These sizes hold the output of CommonUtils.dpToPx applied to the constructor arguments, not
     * the raw values.
     */
    public final int                           addButtonSize;
    public final int                           thumbWidth;
    public final int                           thumbHeight;
    public final int                           layoutType;
    public final RecyclerView                  recyclerView;
    /**
     * Keys are photo urls and sizes are counted in KB; BitmapLoadTask reads and fills it.
     */
    public final LruCache<String, Bitmap>       bitmapCache;
    public final int                           cornerRadius;
    public final boolean                       showAddButton;
    public final Context                       context;

    /**
     * Held by reference and reordered in place by drag and drop, so the caller's list sees the new
     * order. When showAddButton is set, a photo's index is its adapter position minus 1.
     */
    public List<String>        photoUrls;
    public PhotoGalleryListener   listener;
    public StreamSource        photoSource;
    public boolean             selectable;
    public boolean             reorderable;

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public final ShapeableImageView    photoView;
        public final ProgressBar           progressBar;
        public final ShapeableImageView    deleteButton;
        public final ShapeableImageView    addButton;
        public final ViewGroup             container;


        public PhotoViewHolder(ViewGroup container) {
            super(container);

            this.container = container;
            this.photoView = container.findViewById(R.id.imageView);
            this.progressBar = container.findViewById(R.id.progressBar);
            this.deleteButton = container.findViewById(R.id.deleteIcon);
            this.addButton = container.findViewById(R.id.addPhotoIcon);
        }
    }

    public interface PhotoGalleryListener {
        void onAddClicked();
        void onItemMoved(final int fromPosition, final int toPosition);
        void onItemRemoved(final int position);
    }

    public PhotoGalleryAdapter(RecyclerView recyclerView, ArrayList<String> photoUrls, int thumbWidth, int thumbHeight, int addButtonSize, StreamSource photoSource, boolean showAddButton, boolean selectable, boolean reorderable, int cornerRadius) {
        // Delegates with layoutType 1.
        this(recyclerView, photoUrls, thumbWidth, thumbHeight, addButtonSize, photoSource, showAddButton, selectable, reorderable, cornerRadius, 1);
    }

    public PhotoGalleryAdapter(RecyclerView recyclerView, ArrayList<String> photoUrls, int thumbWidth, int thumbHeight, int addButtonSize, StreamSource photoSource, boolean showAddButton, boolean selectable, boolean reorderable, int cornerRadius, int layoutType) {

        // Remember the recyclerView reference
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();

        // Remember the photo urls
        this.photoUrls = photoUrls;

        // Remember thumb dimensions
        this.thumbWidth = CommonUtils.dpToPx(context, thumbWidth);
        this.thumbHeight = CommonUtils.dpToPx(context, thumbHeight);
        this.addButtonSize = CommonUtils.dpToPx(context, addButtonSize);

        // Remember the other stuff
        this.photoSource = photoSource;
        this.showAddButton = showAddButton;
        this.selectable = selectable;
        this.reorderable = reorderable;
        this.cornerRadius = CommonUtils.dpToPx(context, cornerRadius);
        this.layoutType = layoutType;

        // Setup the layout manager
        switch (EnumLookups.toIndex(layoutType)) {

            case 0: // Horizontal
                // Orientation 0 is LinearLayoutManager.HORIZONTAL, and the layout is not reversed.
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 0, false));
                break;

            case 1: // Vertical
                // A one-column grid lays the items out vertically.
                recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 1));
                break;
        }

        // Cache stuff for later
        final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // A 256 MB heap limit, for example, gives 262144 KB and a cache budget of 32768 KB.
        final int maxImageCacheSizeKb = maxMemoryKb / 8; // Use 1/8th of the memory available to this app

        bitmapCache = new LruCache<String, Bitmap>(maxImageCacheSizeKb) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts entries in KB to match the budget. A 1024x768 ARGB_8888 bitmap is 3145728
                // bytes, counted as 3072.
                return bitmap.getByteCount() / 1024;
            }
        };

        // Photo drag and drop support, dragging up, down, start and end
        ItemTouchHelper.SimpleCallback helper = new ItemTouchHelper.SimpleCallback(51, 0) {

            // The callback was built with drag flags 51 = UP 1 + DOWN 2 + START 16 + END 32, and
            // with no swipe directions.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The add-button will not be draggable
                if (viewHolder.getItemViewType() == 1) return 0;
                else return super.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // The helper checks this on each long press, so changes to reorderable or to the
                // list size apply without rebuilding the helper.
                return PhotoGalleryAdapter.this.reorderable && PhotoGalleryAdapter.this.photoUrls.size() > 1; // Must be enabled and more than one photo in the gallery to enable drag and drop
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {

                // Refuses moves between a photo and the add button, which keeps the add button at
                // position 0.
                if (fromViewHolder.getItemViewType() != toViewHolder.getItemViewType()) return false;

                final int fromPosition = fromViewHolder.getAdapterPosition();
                final int toPosition = toViewHolder.getAdapterPosition();

                ((PhotoViewHolder)fromViewHolder).container.setTag(toPosition);
                ((PhotoViewHolder)toViewHolder).container.setTag(fromPosition);

                // Converts adapter positions to list indices. With the add button shown, a move
                // from position 1 to 3 removes index 0 and reinserts it at index 2.
                String draggedClickThroughPhotoUrl = PhotoGalleryAdapter.this.photoUrls.remove(fromPosition - (showAddButton ? 1 : 0));
                PhotoGalleryAdapter.this.photoUrls.add(toPosition - (showAddButton ? 1 : 0), draggedClickThroughPhotoUrl);

                // notifyItemMoved moves the views without rebinding them, which is why container
                // tags are patched by hand above and in the loop below.
                PhotoGalleryAdapter.this.notifyItemMoved(fromPosition, toPosition);

                // Refresh the positions held by every attached holder, including the ones shifted in between
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder shifted = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    // Holders whose adapter position is not yet known keep their old tag.
                    if (shifted.getAdapterPosition() != RecyclerView.NO_POSITION) ((PhotoViewHolder) shifted).container.setTag(shifted.getAdapterPosition());
                }

                // The listener receives list indices, not adapter positions.
                if (listener != null) listener.onItemMoved(fromPosition - (showAddButton ? 1 : 0), toPosition - (showAddButton ? 1 : 0));

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        new ItemTouchHelper(helper).attachToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Four photos with the add button shown give five items.
        return photoUrls.size() + (showAddButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // Taking into account that the first position might be the add button's
        final boolean isAddButton = showAddButton && position == 0;
        // Type 1 is the add button and type 0 a photo; onCreateViewHolder() picks its layout from
        // the same values.
        return isAddButton ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutResId;

        // Must be a photo
        if (viewType == 0)
            layoutResId = R.layout.ui_horizontal_image_gallery_adapter_item_photo;
        else // Must be the add button
            layoutResId = R.layout.ui_horizontal_image_gallery_adapter_item_add_photo;

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ViewGroup container = (ViewGroup) itemView;
        // The listener holds the container, whose tag carries the current position set during
        // binding and dragging.
        container.setOnClickListener(new PositionClickListener(this, container));

        PhotoViewHolder photoViewHolder = new PhotoViewHolder(container);

        // Apply rounding corners if needed
        if (cornerRadius > 0) {

            final ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder();
            // Corner family 0 is CornerFamily.ROUNDED, applied to all four corners with the pixel
            // radius.
            builder.setAllCorners(0, cornerRadius);

            final ShapeAppearanceModel shapeAppearanceModel = builder.build();

            // Photo rows round both the photo and the delete icon; the add row rounds only its
            // button.
            if (viewType == 0) {
                photoViewHolder.photoView.setShapeAppearanceModel(shapeAppearanceModel);
                photoViewHolder.deleteButton.setShapeAppearanceModel(shapeAppearanceModel);

            } else photoViewHolder.addButton.setShapeAppearanceModel(shapeAppearanceModel);
        }

        // Return a new view holder instance
        return photoViewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;

        // Set the position of the photo this view-holder will represent
        photoViewHolder.container.setTag(position);

        // 1 for the add button, 0 for a photo
        final int isAddButton = (showAddButton && position == 0) ? 1 : 0;

        // Set the placeholder icons and progressbar
        if (isAddButton == 0) {
            // A recycled holder may still show an earlier photo, so the image is cleared and the
            // progress bar shown until the new thumbnail arrives.
            photoViewHolder.photoView.setImageBitmap(null);
            photoViewHolder.photoView.setVisibility(View.GONE);
            photoViewHolder.deleteButton.setVisibility(View.GONE);
            photoViewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        // Deferred to the container's next pre-draw, when its layout is known.
        CommonUtils.runAfterPreDraw(photoViewHolder.container, new ItemSizeUpdater(this, photoViewHolder, isAddButton, position));
    }

    /**
     * Only clears the thumbnail cache, leaving photoUrls and the views untouched, so later binds
     * decode again.
     */
    public void resetSelection() {
        // Evict all cached thumbnails
        bitmapCache.evictAll();
    }

    public void attachTouchHelper() {
        // Defers SpanCountUpdater to the RecyclerView's next pre-draw.
        CommonUtils.runAfterPreDraw(recyclerView, new SpanCountUpdater(this));
    }
}
