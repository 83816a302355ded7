/*
 * Stores the chosen Route.ActivityCategory as the tag of the owner's search input, mapping the
 * list position straight to the enum's declaration order, so the list must show categories in that
 * order; a position past the last constant throws ArrayIndexOutOfBoundsException.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.at.prironor.model.entity.Route;

/**
 * ON_ITEM_CLICK For RouteListFragment.
 */
public final class RouteCategoryItemClickListener implements AdapterView.OnItemClickListener
{
	public final RouteListFragment owner;

	public RouteCategoryItemClickListener(RouteListFragment owner)
	{
		this.owner = owner;
	}

	@Override // AdapterView.OnItemClickListener
	public final void onItemClick(@SuppressWarnings("unused") AdapterView<?> parent, @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long id)
	{
		owner.ui.searchInput.setTag(Route.ActivityCategory.values()[position]);
	}
}
