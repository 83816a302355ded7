/*
 * Supplies the two pages of a fragment pager: installed plugins first, available plugins second.
 * Both fragments are created once with the adapter and the same instances are returned on every
 * request.
 */
package app.gallery;

import androidx.fragment.app.FragmentManager;

import app.ui.callbacks.InstalledPluginsFragment;
import app.ui.callbacks.PluginsAvailableFragment;

public class RoutePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public final InstalledPluginsFragment firstPage = new InstalledPluginsFragment();
    public final PluginsAvailableFragment secondPage = new PluginsAvailableFragment();

    public RoutePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Position 0 gives the installed page; every other position, including out-of-range values,
     * gives the available page.
     */
    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        switch (position) {
            case 0:
                return firstPage;
            default:
                return secondPage;
        }
    }

    @Override
    public int getCount() {
        return 2; // Two pages
    }
}
