/*
 * Fills the map sources list with the given items, shows the list, and hides both the loading
 * indicator and the empty message.
 */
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
		screen.mapSourcesRecyclerView.setVisibility(View.VISIBLE);
		screen.loadingIndicator.setVisibility(View.GONE);
		screen.emptyMessageView.setVisibility(View.GONE);
		// The adapter's items are replaced rather than appended, and notifyDataSetChanged redraws
		// every row. An empty list still shows the list view rather than the empty message.
		screen.mapSourcesAdapter.items.clear();
		screen.mapSourcesAdapter.items.addAll(routes);
		screen.mapSourcesAdapter.notifyDataSetChanged();
	}
}
