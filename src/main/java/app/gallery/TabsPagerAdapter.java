package app.gallery;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.ui.callbacks.BackupRestoreFragment;
import app.ui.callbacks.RestoreFragment;

import java.util.HashMap;
import java.util.Map;

public class TabsPagerAdapter extends e.p.a.i0 {

	public final Context context;
	public final FragmentManager fragmentManager;
	public final Map<Integer, String> pageTitles = new HashMap<>();
	
	public TabsPagerAdapter(Context context, FragmentManager supportFragmentManager) {
		super(supportFragmentManager);
		this.context = context;
		this.fragmentManager = supportFragmentManager;
	}

	@Override
	public int c() {
		return 2;
	}

	@Override
	public Object e(ViewGroup container, int position) {
		e.p.a.m createdFragment = (e.p.a.m) super.e(container, position);
		// Records createdFragment.H per position. Once a position is recorded, k() returns
		// fragmentManager.I for that value instead of building a new fragment.
		pageTitles.put(position, createdFragment.H);
		return createdFragment;
	}

	@Override
	public e.p.a.m k(int position) {
		if (pageTitles.containsKey(position)) {
			return fragmentManager.I(pageTitles.get(position));
		}
		switch (position) {
		case 0:
			return e.p.a.m.Q0(context, BackupRestoreFragment.class.getName(), null);
		case 1:
			return e.p.a.m.Q0(context, RestoreFragment.class.getName(), null);
		// Positions outside 0..1 yield null.
		default:
			return null;
		}
	}

}
