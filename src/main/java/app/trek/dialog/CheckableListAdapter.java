/*
 * Backs a ListView of titled, optionally described items that can be checked in single- or
 * multiple-choice mode, with a per-row enabled flag. Checked and enabled states live in two
 * boolean arrays indexed by position, parallel to the items list. getView draws rows from these
 * arrays and onItemClick updates them. The constructor registers the adapter as the list's click
 * handler. When itemListener is set, each click is reported through it with the owning dialog and
 * the position.
 */
package app.trek.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.at.prironor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class CheckableListAdapter extends ArrayAdapter<CheckableListAdapter.CheckableItem> implements AdapterView.OnItemClickListener {

    public interface OnItemCheckListener {
    }

    public LayoutInflater inflater;
    public ArrayList<CheckableItem> items;
    public OnItemCheckListener itemListener;
    public boolean[] checkedStates = null;
    public boolean[] enabledStates = null;
    public boolean multipleChoice = false;
    public int checkMarkResId;

    public CheckableListAdapter(final Context context, final ListView listView, final ArrayList<CheckableItem> items, boolean multipleChoice, boolean[] chekedStates, boolean[] enabledStates) {
        super(context, R.layout.ui_dialog_checkable_list_list_item, items);
        this.items = items;
        this.multipleChoice = multipleChoice;
        // init checked states array
        if (chekedStates == null || chekedStates.length != items.size()) {
            this.checkedStates = new boolean[this.items.size()];
        } else {
            // The caller's array is kept by reference, so clicks write into it directly.
            this.checkedStates = chekedStates;
        }
        // init enabled states array
        if (enabledStates == null || enabledStates.length != items.size()) {
            this.enabledStates = new boolean[this.items.size()];
            Arrays.fill(this.enabledStates, true);
        } else {
            this.enabledStates = enabledStates;
        }
        // resolve check mark states resources from themes
        TypedValue styledAttributes = new TypedValue();
        // Chooses the theme's multiple-choice or single-choice indicator attribute, and its
        // resourceId becomes each row's check mark drawable.
        getContext().getTheme().resolveAttribute(multipleChoice ? android.R.attr.listChoiceIndicatorMultiple : android.R.attr.listChoiceIndicatorSingle, styledAttributes, true);
        this.checkMarkResId = styledAttributes.resourceId;
        // inflater for list item views
        this.inflater = ((Activity) getContext()).getLayoutInflater();
        // set item click event handler
        listView.setOnItemClickListener(this);
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // New views cache their child views in a tag holder, so recycled views skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_dialog_checkable_list_list_item, parent, false);
            holder = new ItemViewHolder();
            holder.titleView = convertView.findViewById(R.id.titleTextView);
            holder.descriptionView = convertView.findViewById(R.id.description_textview);
            holder.checkedView = convertView.findViewById(R.id.checkedtextview);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final CheckableItem item = getItem(position);

        // set check mark image
        holder.checkedView.setCheckMarkDrawable(checkMarkResId);
        // The checked state is reapplied from the array on every bind, because a recycled view
        // keeps the previous row's state.
        holder.checkedView.setChecked(checkedStates[position]);
        final boolean enabled = enabledStates[position];
        holder.titleView.setEnabled(enabled);
        // Disabled rows are dimmed to 20% opacity as well as disabled.
        holder.titleView.setAlpha(enabled ? 1f : 0.2f);
        holder.descriptionView.setEnabled(enabled);
        holder.descriptionView.setAlpha(enabled ? 1f : 0.2f);
        holder.checkedView.setEnabled(enabled);
        // set description
        if (item.description == null || item.description.isEmpty()) {
            holder.titleView.setText(item.title);
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            // set title and description
            holder.titleView.setText(item.title);
            holder.descriptionView.setText(item.description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(final int position) {
        // ListView does not deliver clicks for positions reported as disabled, so onItemClick
        // never runs for them.
        return enabledStates[position];
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        final CheckedTextView checkedTextView = view.findViewById(R.id.checkedtextview);

        // In single choice, every stored state is cleared before the clicked one is set, so
        // exactly one entry is true afterwards.
        if (!multipleChoice) {
            // single choice
            // unselect all items
            for (int i = 0; i < checkedStates.length; i++) {
                checkedStates[i] = false;
            }
            // select this one
            checkedTextView.setChecked(true);
            checkedStates[position] = true;
            // The row checked before shows its cleared state too
            notifyDataSetChanged();
        } else {
            // multiple choices
            // toggle checked state of the view
            checkedTextView.setChecked(!checkedTextView.isChecked());
            // toggle stored checked state
            checkedStates[position] = !checkedStates[position];
        }
        if (itemListener != null) {
            // notify the dialog's listener of the clicked position
            final ShareResultListener handler = (ShareResultListener) itemListener;
            final CheckableListDialogFragment dialog = handler.owner;
            final CheckableListDialogFragment.CheckableListDialogCallback listener = handler.callback;
            // The position is reported after the checked state has already been updated, so the
            // callback sees the new state.
            listener.onItemSelected2(dialog, position);
        }
    }

    public static class CheckableItem implements Parcelable {
        public String title;
        public String description;
        public Serializable data;

        public CheckableItem(String title, String description, Serializable data) {
            this.title = title;
            this.description = description;
            this.data = data;
        }

        /**
         * Reads fields in the same order writeToParcel writes them; changing one order without the
         * other corrupts the item.
         */
        public CheckableItem(Parcel in) {
            title = in.readString();
            description = in.readString();
            data = in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(description);
            dest.writeSerializable(data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android needs this static CREATOR to rebuild items and item arrays from a Parcel.
         */
        public static final Creator<CheckableItem> CREATOR = new Creator<CheckableItem>() {
            @Override
            public CheckableItem createFromParcel(Parcel in) {
                return new CheckableItem(in);
            }

            @Override
            public CheckableItem[] newArray(int size) {
                return new CheckableItem[size];
            }
        };
    }

    public class ItemViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public CheckedTextView checkedView;
    }
}
