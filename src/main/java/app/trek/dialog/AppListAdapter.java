/*
 * Feeds a RecyclerView with one row per share intent. Each row shows the target's label from
 * AppUtils and an icon loaded on a separate thread by ShortcutIconLoader. The intents list is held
 * by reference, so AddAppsRunnable can append to it and then call notifyDataSetChanged. Row taps
 * go to a ListItemClickListener built with this adapter and the row container.
 */
package app.trek.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.R;

import java.util.ArrayList;

import app.map.tile.AppUtils;

public class AppListAdapter extends RecyclerView.Adapter {

    public interface OnAppSelectedListener {
        void onAppSelected(Intent intent);
    }

    public Activity activity;
    public ArrayList<Intent> intents;
    public final LayoutInflater inflater;
    public OnAppSelectedListener listener;

    public AppListAdapter(Activity activity, ArrayList<Intent> intents, OnAppSelectedListener listener) {
        super();
        this.activity = activity;
        this.intents = intents;
        this.listener = listener;
        // The inflater is fetched once by service name, so the constructor needs a live Activity.
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    @Override
    public int getItemCount() {
        return this.intents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppListAdapter.AppViewHolder appHolder = (AppListAdapter.AppViewHolder) holder;
        Intent intent = this.intents.get(position);
        // A null entry leaves a recycled row's old label, tag and icon in place.
        if (intent != null) {
            String name = AppUtils.getShareTargetLabel(this.activity, intent);
            // Storing the bound position on the container lets code that holds only the view learn
            // which intent a recycled row shows.
            appHolder.container.setTag(position);
            appHolder.label.setText(name);
            // Clears the icon first, because a recycled holder would otherwise show the previous
            // row's image until the loader finishes.
            appHolder.icon.setImageBitmap(null);
            (new Thread(new ShortcutIconLoader(this, intent, appHolder))).start();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup container = (ViewGroup) this.inflater.inflate(R.layout.ui_dialog_app_list_list_item, parent, false);
        ImageView image = container.findViewById(R.id.imageView);
        TextView text = container.findViewById(R.id.textView);
        container.setOnClickListener(new ListItemClickListener(this, container));
        return new AppListAdapter.AppViewHolder(container, image, text);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever rows are inserted before them.
        return (long) position;
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public ImageView icon;
        public TextView label;

        public AppViewHolder(ViewGroup container, ImageView image, TextView text) {
            super(container);
            this.container = container;
            this.icon = image;
            this.label = text;
        }
    }
}
