package com.brimetia.homestore.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

/**
 * A page of DrawerActivity. update() is called each time Download has finished loading the
 * store's list ("refresh"); getListView() is the list that the search filters, or null.
 */
public abstract class SwipeRefreshFragment extends Fragment {

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().registerReceiver(refreshReceiver, new IntentFilter("refresh"));
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    public abstract ListView getListView();

    public abstract void update();
}
