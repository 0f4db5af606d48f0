/*
 * Supplies a two-page pager with the two installed-app list fragments, which are created once in
 * the constructor and handed back on every getItem call rather than built anew per page. Position
 * 0 maps to the updates list and position 1 to the updated list, for the fragment, its title and
 * its ListView alike.
 */
package com.brimetia.homestore.InstalledFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.ListView;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fm;

    public ScreenSlidePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
        this.updatesFragment = new UpdatesFragment();
        this.updatedFragment = new UpdatedFragment();

    }

    private UpdatesFragment updatesFragment;
    private UpdatedFragment updatedFragment;

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 leaves f null; getCount keeps the pager to those two
        // positions.
        InstalledAppsFragment f = null;
        switch (position) {
            case 0:
                f = this.updatesFragment;
                break;

            case 1:
                f = this.updatedFragment;
        }

        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public String getPageTitle(int position) {
        // Positions outside 0 and 1 fall through the switch and give a null title.
        String title = null;
        switch (position) {
            case 0:
                title = "Updates available";
                break;

            case 1:
                title = "Already updated";
                break;
        }
        return title;

    }

    // Returns the ListView of the fragment selected by <pos>
    protected ListView getListView(int pos) {
        // The fragments' own getListView returns null while they are still loading, so callers can
        // get null even for a valid position.
        if (pos == 0)
            return this.updatesFragment.getListView();

        if (pos == 1)
            return this.updatedFragment.getListView();

        return null;
    }
}
