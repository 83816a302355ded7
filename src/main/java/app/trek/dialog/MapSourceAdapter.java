/*
 * Feeds a RecyclerView with a flat list of header rows and map source rows, and inflates one of
 * two layouts depending on the view type. The constructor installs a vertical LinearLayoutManager
 * and stable ids. onBindViewHolder fills in titles, checkboxes, zoom and size descriptions and the
 * bulk download icon, and starts a background ThumbnailLoader when the row's image tag does not
 * match the computed cache key. Row clicks go to per-row OverflowMenuClickListener and
 * ToggleItemClickListener instances that receive the adapter and the position at bind time. For
 * offline rows that come from plugins, binding reads the file size from the plugin's content
 * provider.
 */
package app.trek.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;

import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.ZIndexedTileSet;
import app.mapdb.AppPreferences;
import app.mapdb.PluginRepository;

import java.util.ArrayList;

/**
 * Provides a binding for a {@link RecyclerView}
 * that shows a collection of map sources
 * as a list, with optional sub-headers.
 */
public class MapSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    // region Classes

    public abstract static class ListItem {
        public int viewType;
        public ListItem(int viewType) {
            // Stores the value that EnumLookups gives for the argument, not the argument itself.
            // onBindViewHolder compares this stored value with 1, 2 and 4, and getItemViewType
            // turns it back into an index through toIndex.
            this.viewType = app.enums.EnumLookups.getViewTypeValues()[app.enums.EnumLookups.toIndex(viewType)];
        }
    }
    public static class HeaderItem extends ListItem {
        public String title;
        public HeaderItem(String title) {
            // Passes 1 through the lookup in ListItem; onBindViewHolder tests the stored result
            // against 1 to choose the header branch and its HeaderItem cast.
            super(1);
            this.title = title;
        }
    }
    /**
     * Represents a map source.
     */
    public static class MapSourceItem extends ListItem {

        // fields
        public MapLayerBase source;
        /**
         * Starts false, so the first bind of an item always starts a thumbnail load, whatever tag
         * a recycled image view still carries.
         */
        public boolean imageLoaded = false;
        // Is not null when the source is returned by a plugin
        public String pluginPackage;

        // ctors
        /** Initializes this item to a map source. */
        public MapSourceItem(int type, MapLayerBase source, String pluginPackage) {
            super(type);
            this.source = source;
            this.pluginPackage = pluginPackage;
        }
    }
    /**
     * Wraps a tile set source.
     */
    public static class OverlayMapSourceItem extends MapSourceItem {
        public OverlayMapSourceItem(TileSetConfig source, String pluginPackage) {
            // The value-2 branches of onBindViewHolder cast the source to TileSetConfig, which
            // this constructor's parameter type provides.
            super(2, source, pluginPackage);
        }
    }
    public static class PluginMapSourceItem extends MapSourceItem {
        public PluginMapSourceItem(ZIndexedTileSet source, String pluginPackage) {
            super(3, source, pluginPackage);
        }
    }
    public static class OfflineMapSourceItem extends MapSourceItem {
        public OfflineMapSourceItem(MapSourceConfig source, String pluginPackage) {
            // The value-4 branch of onBindViewHolder casts the source to MapSourceConfig, which
            // this constructor's parameter type provides.
            super(4, source, pluginPackage);
        }
    }

    // endregion Classes

    // region Fields

    /** Set showMenuButton to true to show the three dots menu imageView. */
    public boolean showMenuButton;
    /** Set selectable to true to show checkboxes. */
    public boolean selectable;
    /** The padding at the start of each recyclerview item. */
    public int paddingStart;
    /** The padding at the end of each recyclerview item. */
    public int paddingEnd;
    /** Holds a reference to the hosting activity. */
    public Activity activity;
    /** Holds an item list used as backing store. */
    public ArrayList<ListItem> items;
    /** Holds a reference to the event listener of the hosting activity. */
    public MapSourceActionListener listener;
    /**
     * Set to true to have offline tiles at zoomlevel 1 larger than specifed in the
     * tile config if the device is highdensity and the offline maps optimisation
     * setting is turned on.
     */
    public boolean isLargeScreen;
    /**
     * Read once in the constructor; together with isLargeScreen it decides whether offline map
     * descriptions shift their zoom range down by one.
     */
    public boolean isOfflineMapsEnabled;

    // endregion Fields

    // region Ctors

    public MapSourceAdapter(
            Activity activity,
            RecyclerView view,
            ArrayList<ListItem> items) {
        // Defaults: the menu button and checkboxes are shown, with 16dp start padding and no end
        // padding.
        this(activity, view, items, true, true,
                shared.utils.CommonUtils.dpToPx(activity, 16),
                shared.utils.CommonUtils.dpToPx(activity, 0));
    }

    public MapSourceAdapter(
            Activity activity,
            RecyclerView view,
            ArrayList<ListItem> items,
            boolean showMenuButton,
            boolean selectable,
            int paddingStart, int paddingEnd) {
        this.activity = activity;
        this.items = items;
        this.showMenuButton = showMenuButton;
        this.selectable = selectable;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;

        // Both flags are sampled only here, so a preference change made while this adapter lives
        // takes effect only in a newly built adapter.
        isLargeScreen = shared.utils.CommonUtils.isHighDensity(activity);
        isOfflineMapsEnabled = AppPreferences.isOptimiseMapForHighResolutionDevices(activity);

        // Installs the layout manager on the passed view but does not attach this adapter; the
        // caller still has to call setAdapter.
        view.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        // Has to run before the adapter is attached, because RecyclerView rejects a change to
        // stable ids while observers are registered.
        setHasStableIds(true);
    }

    // endregion Ctors

    // region Overrides RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Returns the index of the stored value; onCreateViewHolder uses that index on
        // getViewTypeValues() again.
        return app.enums.EnumLookups.toIndex(items.get(position).viewType);
    }
    @Override
    public long getItemId(int position) {
        // Ids are the positions, so inserting or removing an item shifts the id of every item
        // after it.
        return position;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {

        BaseViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        int[] itemViewValues = app.enums.EnumLookups.getViewTypeValues();
        // Turns the view type back into a value and then into an index; index 0 gets the header
        // layout, and every other index gets the map source layout.
        switch (app.enums.EnumLookups.toIndex(itemViewValues[viewType])) {
            case 0:
                LinearLayout headerView = (LinearLayout) inflater.inflate(
                        R.layout.activity_maps_maps_sources_list_header, parent, false);
                // Applies the adapter's horizontal padding and keeps the layout's own top and
                // bottom padding.
                headerView.setPadding(paddingStart, headerView.getPaddingTop(), paddingEnd, headerView.getPaddingBottom());
                TextView headerTextView = headerView.findViewById(R.id.headerTextView);
                vh = new HeaderViewHolder(headerView, headerTextView);
                break;
            default:
                ViewGroup mapSourceView = (ViewGroup) inflater.inflate(
                        R.layout.activity_maps_maps_sources_list_item, parent, false);
                ImageView tileImageView = mapSourceView.findViewById(R.id.tileSampleImageView);
                TextView titleTextView = mapSourceView.findViewById(R.id.titleTextView);
                ImageView bulkDownloadAllowedImageView = mapSourceView.findViewById(R.id.bulkDownloadAllowedImageView);
                TextView descriptionTextView = mapSourceView.findViewById(R.id.descriptionTextView);
                ImageButton menuImageButton = mapSourceView.findViewById(R.id.menuImageButton);
                CheckedTextView checkedSingleTextView = mapSourceView.findViewById(R.id.checkedTextViewSingle);
                CheckedTextView checkedMultipleTextView = mapSourceView.findViewById(R.id.checkedTextViewMultiple);
                // At creation the download icon is visible only for the value 2; onBindViewHolder
                // later hides or shows it again for base map rows.
                bulkDownloadAllowedImageView.setVisibility(itemViewValues[viewType] != 2 ? View.GONE : View.VISIBLE);
                ViewGroup paddingContainer = mapSourceView.findViewById(R.id.paddingContainer);
                paddingContainer.setPadding(paddingStart, paddingContainer.getPaddingTop(), paddingEnd, paddingContainer.getPaddingBottom());
                vh = new MapSourceViewHolder(mapSourceView, tileImageView, titleTextView, bulkDownloadAllowedImageView, descriptionTextView, menuImageButton, checkedSingleTextView, checkedMultipleTextView);
        }

        return vh;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // These casts assume onCreateViewHolder chose the holder class from the same item's type;
        // a holder of the other class here throws ClassCastException.
        BaseViewHolder vh = (BaseViewHolder) holder;
        ListItem listItem = items.get(position);
        MapSourceItem source;

        if (listItem.viewType == 1) { // header

            HeaderItem sourceItem = (HeaderItem) listItem;
            HeaderViewHolder headerHolder = (HeaderViewHolder) vh;

            headerHolder.headerText.setText(sourceItem.title);

        } else { // source

            MapSourceViewHolder itemHolder = (MapSourceViewHolder) vh;

            source = (MapSourceItem) listItem;

            MapLayerBase mapSource = source.source;
            itemHolder.titleText.setText(mapSource.title);

            // With selectable off, both checkboxes are hidden. Otherwise value-2 rows get the
            // single-choice box and all other rows the multiple-choice box, and each box mirrors
            // mapSource.displayed.
            if (selectable) {
                // Show a single or multiple checkbox based on the view type
                if (listItem.viewType == 2) { // base map
                    itemHolder.singleCheckBox.setVisibility(View.VISIBLE);
                    itemHolder.multipleCheckBox.setVisibility(View.GONE);
                    itemHolder.singleCheckBox.setChecked(mapSource.displayed);
                } else {
                    itemHolder.multipleCheckBox.setVisibility(View.VISIBLE);
                    itemHolder.singleCheckBox.setVisibility(View.GONE);
                    itemHolder.multipleCheckBox.setChecked(mapSource.displayed);
                }
            } else {
                itemHolder.singleCheckBox.setVisibility(View.GONE);
                itemHolder.multipleCheckBox.setVisibility(View.GONE);
            }

            if (listItem.viewType == 4) { // offline maps
                MapSourceConfig offlineMapSource = (MapSourceConfig) mapSource;

                // Give larger images for the lowest zoomlevels to high resolution devices
                int largeImageAdjustment =
                        (offlineMapSource.tileSize.latitude == 256f && offlineMapSource.tileSize.longitude == 256f)
                                && isLargeScreen
                                && isOfflineMapsEnabled
                                ? 1 : 0;

                // Example: a 256x256 source with minZoom 0 and maxZoom 16, on a high density
                // device with the setting on, gets an adjustment of 1 and shows 0 (clamped from
                // -1) to 15; any other tile size shows 0 to 16 unchanged.
                int minZoomlevel = offlineMapSource.minZoom - largeImageAdjustment;
                if (minZoomlevel < 0) minZoomlevel = 0;
                int maxZoomlevel = offlineMapSource.maxZoom - largeImageAdjustment;

                // The resource string carries $1, $2 and $3 placeholders, which are filled by
                // plain String.replace rather than by format arguments.
                String description = activity.getString(R.string.maps_activity_offline_map_source_details_textview);
                description = description.replace("$1", "" + minZoomlevel);
                description = description.replace("$2", "" + maxZoomlevel);

                // Sources without a plugin package show the formatted length of their own
                // sourceFile.
                if (source.pluginPackage == null) {

                    // Get the file size of our offline map source
                    description = description.replace("$3", "" + shared.utils.CommonUtils.formatFileSize(offlineMapSource.sourceFile.length()));
                } else {

                    // Get the file size reported by the plugin
                    PluginRepository plugins = PluginRepository.getInstance(activity);
                    long offlineMapSourceId = offlineMapSource.id;
                    String plugin = source.pluginPackage;
                    // A package without the required prefix throws out of onBindViewHolder; this
                    // check sits outside the try below, so that block does not catch it.
                    if (plugin == null || !plugin.startsWith("com.at.prironor.plugin.")) {
                        throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
                    }
                    Long filesize = null;
                    // Only plugins that declare PROVIDE_OFFLINE_MAP_SOURCES are queried; for any
                    // other plugin filesize stays null and the description shows "-".
                    if (plugins.getCapabilities(plugin).contains(PluginRepository.Capability.PROVIDE_OFFLINE_MAP_SOURCES)) {
                        // Ask the plugin's content provider for the size
                        try (Cursor cursor = PluginRepository.ctx.getContentResolver().query(
                                Uri.parse("content://" + plugin + "/offline_map_source_size"), null,
                                null, new String[]{String.valueOf(offlineMapSourceId)}, null)) {
                            // The query passes the source id as the only selection argument, with
                            // no selection clause; a null cursor or an empty result leaves
                            // filesize null.
                            if (cursor != null && cursor.moveToFirst()) {
                                filesize = cursor.getLong(cursor.getColumnIndex("size"));
                            }
                        } catch (Exception ex) {
                            // Any failure while querying or reading is printed, and the size falls
                            // back to "-".
                            ex.printStackTrace();
                        }
                    }

                    description = description.replace("$3", filesize == null ? "-" : "" + shared.utils.CommonUtils.formatFileSize(filesize));
                }

                itemHolder.descriptionText.setText(description);
            } else {
                // Rows other than offline ones show their own description when it is non-empty; a
                // null or empty description hides the text view.
                if (mapSource.description != null && !mapSource.description.isEmpty()) {
                    itemHolder.descriptionText.setText(mapSource.description);
                    itemHolder.descriptionText.setVisibility(View.VISIBLE);
                } else {
                    // Give the textview some height by filling parent
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) itemHolder.titleText.getLayoutParams();
                    // Makes the title fill the row height in the space the hidden description
                    // leaves.
                    params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    itemHolder.titleText.setLayoutParams(params);
                    itemHolder.descriptionText.setVisibility(View.GONE);
                }

                if (listItem.viewType == 2) { // base maps
                    TileSetConfig tileSource = (TileSetConfig) mapSource;
                    // For base map rows the download icon appears only when the tile config sets
                    // bulkDownloadAllowed.
                    if (!tileSource.bulkDownloadAllowed) {
                        itemHolder.bulkDownloadIcon.setVisibility(View.GONE);
                    } else {
                        // Only show the download icon if enabled in config
                        itemHolder.bulkDownloadIcon.setVisibility(View.VISIBLE);
                        itemHolder.bulkDownloadIcon.setImageResource(R.drawable.ic_action_download_round_dark);
                    }
                }
            }

            // The key combines origin, index and source id: for example, plugin package p, index 2
            // and id 7 give "plugin_p_overlay_map_source_7". Indices outside 1 to 3 leave the key
            // null.
            String cacheKey = null;
            if (source.pluginPackage != null) {
                switch (app.enums.EnumLookups.toIndex(listItem.viewType)) {
                    case 1:
                        cacheKey = "plugin_" + source.pluginPackage + "_base_map_source_" + mapSource.id;
                        break;
                    case 2:
                        cacheKey = "plugin_" + source.pluginPackage + "_overlay_map_source_" + mapSource.id;
                        break;
                    case 3:
                        cacheKey = "plugin_" + source.pluginPackage + "_offline_map_source_" + mapSource.id;
                        break;
                }
            } else {
                switch (app.enums.EnumLookups.toIndex(listItem.viewType)) {
                    case 1:
                        cacheKey = "base_map_source_" + mapSource.id;
                        break;
                    case 2:
                        cacheKey = "overlay_map_source_" + mapSource.id;
                        break;
                    case 3:
                        cacheKey = "offline_map_source_" + mapSource.id;
                        break;
                }
            }

            // A reload starts when the item is not marked loaded or when the recycled image view's
            // tag differs from this key. Before the thread runs, the image is cleared, made
            // transparent and untagged, so a thumbnail left over from another row is not shown.
            if (!source.imageLoaded || itemHolder.tileImage.getTag() == null || !itemHolder.tileImage.getTag().equals(cacheKey)) {
                itemHolder.tileImage.setImageBitmap(null);
                itemHolder.tileImage.setAlpha(0f);
                itemHolder.tileImage.setTag(null);

                // Each qualifying bind starts a new plain thread and hands it the adapter, the
                // source, the item, the holder and the cache key.
                new Thread(new ThumbnailLoader(MapSourceAdapter.this, mapSource, source, itemHolder, cacheKey)).start();
            }

            // The menu button is shown only when the source is editable and the adapter allows
            // menus.
            itemHolder.menuButton.setVisibility(mapSource.editable && showMenuButton ? View.VISIBLE : View.GONE);
            // New listeners are created on every bind and capture the position as it is at bind
            // time.
            itemHolder.menuButton.setOnClickListener(new OverflowMenuClickListener(MapSourceAdapter.this, position));

            // Handle item click
            itemHolder.itemLayout.setOnClickListener(new ToggleItemClickListener(MapSourceAdapter.this, position));
        }
    }

    // endregion Overrides RecyclerView.Adapter

    // region Overrides View.OnClickListener

    @Override
    public void onClick(View view) {
        // handle ui element clicks

        int viewId = view.getId();
        // Expects the clicked view to carry its Integer position as its tag, and the item at that
        // position to be a MapSourceItem; a null tag throws when it is unboxed.
        int position = (int) view.getTag();
        MapSourceItem item = (MapSourceItem) items.get(position);

        // Inform parent of certain sub-view click events
        if (listener != null) {
            // Only the menu button id is forwarded, and only when a listener is set; clicks on
            // other views are ignored.
            if (viewId == R.id.menuImageButton) {
                listener.onItemMenuClicked(item.source, position);
            }
        }
    }

    // endregion Overrides View.OnClickListener

    // region Subclasses

    /** Exposes map source related events for listener interfaces. */
    public interface MapSourceActionListener {

        void onItemSelected(MapLayerBase source, int position);
        void onItemDownloadClicked(MapLayerBase source, int position);
        void onItemMenuClicked(MapLayerBase source, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(
                ViewGroup layout,
                int kind) {
            super(layout);
        }
    }
    public static class MapSourceViewHolder extends BaseViewHolder {

        public ViewGroup itemLayout;
        public ImageView tileImage;
        public TextView titleText;
        public ImageView bulkDownloadIcon;
        public TextView descriptionText;
        public ImageButton menuButton;
        public CheckedTextView singleCheckBox;
        public CheckedTextView multipleCheckBox;

        public MapSourceViewHolder(
                ViewGroup mapLayerLayout,
                ImageView tileImage,
                TextView titleText,
                ImageView bulkDownloadIcon,
                TextView descriptionText,
                ImageButton menuButton,
                CheckedTextView singleCheckBox,
                CheckedTextView multipleCheckBox) {
            // Passes 2 as kind; BaseViewHolder forwards only the layout to
            // RecyclerView.ViewHolder.
            super(mapLayerLayout, 2);
            itemLayout = mapLayerLayout;
            this.tileImage = tileImage;
            this.titleText = titleText;
            this.bulkDownloadIcon = bulkDownloadIcon;
            this.descriptionText = descriptionText;
            this.menuButton = menuButton;
            this.singleCheckBox = singleCheckBox;
            this.multipleCheckBox = multipleCheckBox;
        }
    }
    public static class HeaderViewHolder extends BaseViewHolder {
        public TextView headerText;
        public HeaderViewHolder(
                ViewGroup layout,
                TextView headerText) {
            super(layout, 1);
            this.headerText = headerText;
        }
    }

    // endregion Subclasses
}
