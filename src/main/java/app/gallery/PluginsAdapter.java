/*
 * Fills a ListView with plugin rows and reports row clicks to a selection listener. getView reuses
 * or inflates a row, sets the title and description, then picks the icon source from the mode. One
 * mode reads a bundled PNG named after the package from the assets and shows the price. The other
 * asks the PackageManager for the installed app's icon and shows the right-hand image instead of
 * the price. The adapter registers itself as the list's click listener in its constructor.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.enums.EnumLookups;
import com.at.prironor.R;
import com.at.prironor.model.entity.PluginInfos;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PluginsAdapter extends ArrayAdapter<PluginInfos> implements AdapterView.OnItemClickListener {
    /**
     * Null until a caller assigns it; clicks are ignored while it is null.
     */
    public PluginSelectionListener listener;
    /**
     * Raw mode value; it is turned into a 0 or 1 index through EnumLookups.toIndex when each row
     * is bound.
     */
    public int mode;

    public PluginsAdapter(Context context, @NonNull ListView listView, ArrayList<PluginInfos> list, int mode)
    {
        super(context, R.layout.activity_plugins_list_item, list);
        this.mode = mode;
        listView.setOnItemClickListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation through the context cast to Activity requires the adapter to be built with
            // an Activity context.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.activity_plugins_list_item, parent, false);
        }
        ImageView leftImage = convertView.findViewById(R.id.leftImageView);
        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = convertView.findViewById(R.id.descriptionTextView);
        TextView priceTextView = convertView.findViewById(R.id.priceTextView);
        ImageView rightImage = convertView.findViewById(R.id.rightImageView);

        PluginInfos item = getItem(position);
        titleTextView.setText(item.getTitle());
        descriptionTextView.setText(item.getShortDescription());

        String packageName = item.getPackageName();

        // 0: plugins offered for sale, 1: installed plugins
        switch(EnumLookups.toIndex(mode)) {
            case 0:
                try {
                    // Asset path example: package "x.y" is read from "plugins_icons/x.y.png".
                    InputStream input = getContext().getAssets().open("plugins_icons/" + packageName + ".png");
                    Bitmap iconBitmap = BitmapFactory.decodeStream(input);
                    // The stream is closed right after decoding, so a failed decode does not keep
                    // it open; if open() throws, there is nothing to close.
                    input.close();
                    leftImage.setImageBitmap(iconBitmap);
                    priceTextView.setText(item.getPrice());
                    priceTextView.setVisibility(View.VISIBLE);
                    rightImage.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;


            case 1:
                try {
                    PackageManager packageManager = getContext().getPackageManager();
                    // Throws NameNotFoundException when the package is not installed; that case is
                    // logged.
                    Drawable icon = packageManager.getApplicationIcon(packageName);
                    leftImage.setImageDrawable(icon);
                    priceTextView.setVisibility(View.GONE);
                    rightImage.setVisibility(View.VISIBLE);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PluginSelectionListener listener = this.listener;
        // Position 0 never reaches the listener.
        if (listener != null && position!=0) {
            // The first row is the header so we need to subtract 1 to get the correct index in the list
            listener.onPluginSelected(getItem(position - 1));
        }
    }

    /**
     * Callback for a plugin row click; it receives the list item chosen in onItemClick.
     */
    public interface PluginSelectionListener {
        void onPluginSelected(PluginInfos plugin);
    }
}
