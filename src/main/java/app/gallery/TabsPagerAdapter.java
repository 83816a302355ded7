/*
 * Supplies a two-tab pager in which tab 0 is a BackupRestoreFragment and tab 1 a RestoreFragment,
 * both created without arguments. It remembers the FragmentManager tag of each fragment it
 * instantiates. getItem() then looks up a recorded position by that tag instead of creating a new
 * fragment.
 */
package app.gallery;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.ui.callbacks.BackupRestoreFragment;
import app.ui.callbacks.RestoreFragment;

import java.util.HashMap;
import java.util.Map;

public class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	public final Context context;
	public final FragmentManager fragmentManager;
	/**
	 * Maps each position to the fragment tag seen in instantiateItem(); it holds no titles.
	 */
	public final Map<Integer, String> pageTitles = new HashMap<>();
	
	public TabsPagerAdapter(Context context, FragmentManager supportFragmentManager) {
		super(supportFragmentManager);
		this.context = context;
		this.fragmentManager = supportFragmentManager;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		androidx.fragment.app.Fragment createdFragment = (androidx.fragment.app.Fragment) super.instantiateItem(container, position);
		// Records createdFragment.getTag() per position. Once a position is recorded, getItem()
		// returns fragmentManager.findFragmentByTag for that value instead of building a new
		// fragment.
		pageTitles.put(position, createdFragment.getTag());
		return createdFragment;
	}

	@Override
	public androidx.fragment.app.Fragment getItem(int position) {
		if (pageTitles.containsKey(position)) {
			return fragmentManager.findFragmentByTag(pageTitles.get(position));
		}
		switch (position) {
		case 0:
			return androidx.fragment.app.Fragment.instantiate(context, BackupRestoreFragment.class.getName(), null);
		case 1:
			return androidx.fragment.app.Fragment.instantiate(context, RestoreFragment.class.getName(), null);
		default:
			// Positions outside 0 and 1 return null, and getCount() keeps the pager within those
			// two.
			return null;
		}
	}

}
