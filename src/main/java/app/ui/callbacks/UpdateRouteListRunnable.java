package app.ui.callbacks;

import android.view.View;

import java.util.ArrayList;

public final class UpdateRouteListRunnable implements Runnable
{
	public final MapSourcesFragment screen;
	public final ArrayList routes;

	public UpdateRouteListRunnable(MapSourcesFragment screen, ArrayList routes)
	{
		this.screen = screen;
		this.routes = routes;
	}

	@Override
	public final void run()
	{
		// Touches views and the adapter, so it must run on the UI thread; the list is replaced,
		// not appended.
		screen.contentLayout.setVisibility(View.VISIBLE);
		screen.loadingLayout.setVisibility(View.GONE);
		screen.errorLayout.setVisibility(View.GONE);
		screen.adapter.items.clear();
		screen.adapter.items.addAll(routes);
		screen.adapter.notifyDataSetChanged();
	}
}
