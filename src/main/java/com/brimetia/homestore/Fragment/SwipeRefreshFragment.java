package com.brimetia.homestore.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of DrawerActivity. update() is called each time Download has finished loading the
 * store's list ("refresh"); getListView() is the list that the search filters, or null.
 */
public abstract class SwipeRefreshFragment extends Fragment {

    /**
     * The receivers that the page's view registered; onDestroyView unregisters them.
     */
    private final List<BroadcastReceiver> viewReceivers = new ArrayList<>();

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register(getContext(), refreshReceiver, new IntentFilter("refresh"));
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        for (BroadcastReceiver receiver : viewReceivers) {
            getContext().unregisterReceiver(receiver);
        }
        viewReceivers.clear();
        super.onDestroyView();
    }

    /**
     * Registers a receiver of the page's view, until the view is destroyed.
     */
    protected void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        viewReceivers.add(receiver);
        register(context, receiver, filter);
    }

    /**
     * From Android 13 (TIRAMISU) on, receivers registered at runtime take an export flag, and
     * RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps. Earlier versions have no flag,
     * so the two-argument form is used there.
     */
    private static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public abstract ListView getListView();

    public abstract void update();
}
