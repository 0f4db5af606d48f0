package com.brimetia.homestore.InstalledFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimetia.homestore.Fragment.SwipeRefreshFragment;
import com.brimetia.homestore.Main.Download;
import com.brimetia.homestore.R;

/**
 * The Installed Apps page: a ViewPager with the tabs of ScreenSlidePagerAdapter. Each tab is a
 * subclass that fills and updates its own list; this page starts the Download that feeds them.
 */
public class InstalledAppsFragment extends SwipeRefreshFragment {

    private ViewPager viewPager;
    private ScreenSlidePagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.installed, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        v.getContext().startService(new Intent(v.getContext(), Download.class));
        return v;
    }

    /**
     * The list of the tab shown, so that the search filters it.
     */
    @Override
    public ListView getListView() {
        return pagerAdapter.getListView(viewPager.getCurrentItem());
    }

    @Override
    public void update() {
    }
}
