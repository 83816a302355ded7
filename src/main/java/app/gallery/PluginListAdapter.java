/*
 * Fills a ListView with plugin rows showing a title and short description. Depending on
 * displayType, a row also shows either the installed application's icon or a bundled icon with a
 * price. The constructor registers the adapter as the list's item click handler, and clicks are
 * forwarded to itemClickListener with the clicked PluginInfos.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.enums.EnumLookups;

import com.at.prironor.R;
import com.at.prironor.model.entity.PluginInfos;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PluginListAdapter extends ArrayAdapter<PluginInfos> implements
			AdapterView.OnItemClickListener {
	
	
	public interface OnPluginClickListener {
		public void onPluginClicked(PluginInfos plugin);
	}

	/**
	 * Null by default, and clicks are ignored until a caller sets it.
	 */
	public OnPluginClickListener itemClickListener;
	public final int displayType;
	
	public PluginListAdapter(Context context, ListView listView, ArrayList<PluginInfos> objects, int displayType) {
		super(context, R.layout.activity_deprecated_plugins_list_item , objects);
		this.displayType = displayType;
		
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View r =  convertView;
		if (r == null) {
			// The adapter's context has to be an Activity, because the inflater is taken by
			// casting getContext().
			LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
			r = layoutInflater.inflate(R.layout.activity_deprecated_plugins_list_item, parent, false);
		}
		TextView titleView = r.findViewById(R.id.titleTextView);
		TextView descriptionView = r.findViewById(R.id.descriptionTextView);
		TextView priceView = r.findViewById(R.id.priceTextView);
		ImageView iconView = r.findViewById(R.id.leftImageView);
		ImageView arrowView = r.findViewById(R.id.rightImageView);

		
		PluginInfos plugin = getItem(position);
		titleView.setText(plugin.getTitle());
		descriptionView.setText(plugin.getShortDescription());

		// Rows are recycled through convertView, so cases 1 and 0 set the price and arrow
		// visibility explicitly when they succeed, instead of relying on the layout defaults.
		switch (EnumLookups.toIndex(this.displayType)) {
			case 1:
				// Installed plugin: application icon, no price
				try {
					// Case 1 takes the icon from the package manager by the plugin's package name
					// and hides the price. An unknown package throws NameNotFoundException, which
					// is printed.
					iconView.setImageDrawable(getContext().getPackageManager()
							.getApplicationIcon(plugin.getPackageName()));
					priceView.setVisibility(View.GONE);
					arrowView.setVisibility(View.VISIBLE);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				// Listed plugin: bundled icon and price
				InputStream icIs = null;
				try {
					// Case 0 loads plugins_icons/<package name>.png from the app assets. A missing
					// asset throws IOException, which is printed, and the price is then not set.
					icIs = getContext().getAssets().open("plugins_icons/"
							+ plugin.getPackageName() + ".png");
					Bitmap bitmap = BitmapFactory.decodeStream(icIs);
					icIs.close();
					iconView.setImageBitmap(bitmap);
					priceView.setText(plugin.getPrice());
					priceView.setVisibility(View.VISIBLE);
					arrowView.setVisibility(View.GONE);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
			
		return r;
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(itemClickListener != null) {
			itemClickListener.onPluginClicked(getItem(position));
		}
	}
	
	
	
}
