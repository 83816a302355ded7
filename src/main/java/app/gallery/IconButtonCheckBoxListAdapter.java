/*
 * Backs a ListView with two kinds of rows: separator rows, and item rows that show an icon, a
 * title, an optional action button and an optional check mark. Each row is an
 * IconButtonCheckBoxListItem, which can be written to and rebuilt from a Parcel. The adapter
 * registers itself as the list's item click listener. A tap on a row with a check mark flips it
 * and redraws the list before the OnRowActionListener hears of the click. Views are recycled by
 * their tag: item rows carry a RowViewHolder and separator rows carry none.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.at.prironor.R;

import java.util.ArrayList;

/**
 *
 * IconButtonCheckBoxListAdapter extends the ArrayAdapter class
 *
 * @see ArrayAdapter
 */
public class IconButtonCheckBoxListAdapter extends ArrayAdapter<IconButtonCheckBoxListAdapter.IconButtonCheckBoxListItem> implements AdapterView.OnItemClickListener {

    /**
     *
     * The IconButtonCheckBoxListItem static class implements various row types
     */
    public static class IconButtonCheckBoxListItem implements Parcelable {
        public String title;
        public int iconResId;
        public Bitmap bitmap;
        /**
         * Disabled items dim their icon and disable their title. They also report false from
         * isEnabled, so the ListView ignores taps on them.
         */
        public boolean enabled;
        /**
         * Null hides the action button; otherwise this is the image resource shown on it.
         */
        public Integer actionIconResId;
        /**
         * Null hides the check mark; otherwise this is its state, which onItemClick toggles.
         */
        public Boolean checked;
        public Parcelable extraParcelable;

        /**
         * 1 marks an item row and 2 a separator; getView and createFromParcel branch on it.
         */
        public int rowType;

        public static final Parcelable.Creator<IconButtonCheckBoxListItem> CREATOR = new Parcelable.Creator<IconButtonCheckBoxListItem>() {

            // Reads the fields in exactly the order writeToParcel writes them, so a change on one
            // side must be mirrored on the other. A rowType of 2 discards everything read and
            // returns a fresh separator. A null bitmap selects the constructor that keeps
            // iconResId.
            public IconButtonCheckBoxListItem createFromParcel(Parcel p) {
                String title = p.readString();
                int iconResId = p.readInt();
                Bitmap bitmap = p.readParcelable(Bitmap.class.getClassLoader());
                boolean enabled = p.readInt() == 1;
                // The nullable Integer and Boolean go through Serializable, so a null value
                // survives the round trip.
                Integer actionIconResId = (Integer) p.readSerializable();
                Boolean checked = (Boolean) p.readSerializable();
                Parcelable extraParcelable = p.readParcelable(IconButtonCheckBoxListItem.class.getClassLoader());
                int rowType = p.readInt();
                if (rowType == 2)
                    return new IconButtonCheckBoxListItem();

                if (bitmap == null)
                    return new IconButtonCheckBoxListItem(title, iconResId, enabled, actionIconResId, checked, extraParcelable);
                else
                    return new IconButtonCheckBoxListItem(title, bitmap, enabled, actionIconResId, checked, extraParcelable);
            }

            public IconButtonCheckBoxListItem[] newArray(int size) {
                return new IconButtonCheckBoxListItem[size];
            }
        };

        public IconButtonCheckBoxListItem(String title, int iconResId, boolean enabled, Integer actionIconResId, Boolean checked, Parcelable extraParcelable) {
            this.title = title;
            this.iconResId = iconResId;
            this.enabled = enabled;
            this.actionIconResId = actionIconResId;
            this.checked = checked;
            this.extraParcelable = extraParcelable;
            rowType = 1;
        }

        /**
         * iconResId stays 0 here; getView only falls back to it when bitmap is null.
         */
        public IconButtonCheckBoxListItem(String title, Bitmap bitmap, boolean enabled) {
            this.title = title;
            this.bitmap = bitmap;
            this.enabled = enabled;
            actionIconResId = null;
            checked = null;
            extraParcelable = null;
            this.rowType = 1;
        }

        public IconButtonCheckBoxListItem(String title, Bitmap bitmap, boolean enabled, Integer actionIconResId, Boolean checked, Parcelable extraParcelable) {
            this.title = title;
            this.bitmap = bitmap;
            this.enabled = enabled;
            this.actionIconResId = actionIconResId;
            this.checked = checked;
            this.extraParcelable = extraParcelable;
            this.rowType = 1;
        }

        /**
         * Creates a separator row
         */
        public IconButtonCheckBoxListItem() {
            // iconResId and actionIconResId keep their defaults, 0 and null.
            title           = null;
            bitmap          = null;
            enabled         = false;
            checked         = null;
            extraParcelable = null;
            rowType         = 2;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(title);
            out.writeInt(iconResId);
            out.writeParcelable(bitmap, flags);
            out.writeInt(enabled ? 1 : 0);
            out.writeSerializable(actionIconResId);
            out.writeSerializable(checked);
            out.writeParcelable(extraParcelable, flags);
            out.writeInt(rowType);
        }

    }

    /**
     * Caches an item row's child views, so a recycled row skips the findViewById lookups.
     */
    public static class RowViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public ImageButton actionButton;
        public CheckedTextView checkBox;
    }

    public interface OnRowActionListener {
        void onRowClicked(int id);
        void onRowLongClicked(int id);
    }

    public ListView listView;
    public final LayoutInflater inflater;
    public OnRowActionListener listener;
    public int layoutResId;

    public IconButtonCheckBoxListAdapter(Context context, ListView listView, OnRowActionListener listener) {
        super(context, R.layout.ui_icon_button_checkbox_list_adapter_item, new ArrayList<>());

        this.listView = listView;
        this.listener = listener;
        this.layoutResId = R.layout.ui_icon_button_checkbox_list_adapter_item;

        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Initialize itemclick listener
        this.listView.setOnItemClickListener(this);
    }

    /**
     * A separator reuses convertView only when it has no tag, which is what marks separator views.
     * An item row reuses convertView only when it carries a RowViewHolder. Otherwise it inflates a
     * fresh row and attaches a new holder and button listener.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        IconButtonCheckBoxListItem listItem = getItem(position);

        if (listItem != null && listItem.rowType == 2) {
            if (convertView != null && convertView.getTag() == null) return convertView;
            return inflater.inflate(R.layout.ui_icon_list_list_separator, parent, false);

        } else {

            RowViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(layoutResId, parent, false);

                holder = new RowViewHolder();
                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.titleView = convertView.findViewById(R.id.textView);
                holder.actionButton = convertView.findViewById(R.id.imageButton);
                holder.checkBox = convertView.findViewById(R.id.checkedTextView);

                // During binding below, the button's tag is set to the row position.
                holder.actionButton.setOnClickListener(new TagClickListener(this));

                convertView.setTag(holder);
            } else holder = (RowViewHolder) convertView.getTag();

            if (listItem != null) {

                // A resource icon is decoded again on every bind, because only a supplied bitmap
                // is kept on the item.
                Bitmap bitmap = listItem.bitmap != null ? listItem.bitmap : BitmapFactory.decodeResource(getContext().getResources(), listItem.iconResId);

                holder.imageView.setImageBitmap(bitmap);
                holder.titleView.setText(listItem.title);
                // Disabled rows draw their icon at 60% opacity.
                holder.imageView.setAlpha(listItem.enabled ? 1f : 0.6f);
                holder.titleView.setEnabled(listItem.enabled);

                if (listItem.checked == null) holder.checkBox.setVisibility(View.GONE);
                else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(listItem.checked);
                    // Tags are rewritten on every bind, because a recycled view may hold another
                    // row's position.
                    holder.checkBox.setTag(position);
                }

                if (listItem.actionIconResId == null) holder.actionButton.setVisibility(View.GONE);
                else {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setImageResource(listItem.actionIconResId);
                    holder.actionButton.setTag(position);
                }
            }

            return convertView;
        }
    }

    /**
     *
     *
     * @return number of row types
     */
    public int getViewTypeCount() {
        // Item rows and separator rows
        return 2;
    }

    @Override
    public boolean isEnabled(int index) {
        // A null item counts as disabled. Because areAllItemsEnabled returns false, the ListView
        // asks this method row by row.
        IconButtonCheckBoxListItem listItem = this.getItem(index);
        return listItem != null && listItem.enabled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // ListView indices include header views, and subtracting them gives the adapter index.
        // With one header, a tap at index 3 reads item 2.
        IconButtonCheckBoxListItem listItem = this.getItem(index - listView.getHeaderViewsCount());
        if (listItem != null && listItem.checked != null) {
            listItem.checked = !listItem.checked;
            // Makes getView redraw the check mark with its new state.
            notifyDataSetChanged();
        }

        // The listener receives the ListView index, not the header-adjusted adapter index.
        listener.onRowClicked(index);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

}
