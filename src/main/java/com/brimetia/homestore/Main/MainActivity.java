package com.brimetia.homestore.Main;

import android.os.Bundle;

import com.brimetia.homestore.Drawer.DrawerActivity;
import com.brimetia.homestore.R;

/**
 * The signed-in screen: the drawer, then the Store Apps page, or the no-internet page offline.
 */
public class MainActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        onCreateDrawer();
        if (internetIsConnected()) {
            storeApps();
        } else {
            noInternet();
        }
    }
}
