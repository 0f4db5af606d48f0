/*
 * Checks that starting the store through the launcher signs in and shows the Store Apps page with
 * all five apps from the server.
 */
package com.brimetia.homestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.brimetia.homestore.Main.MainActivity;
import com.brimetia.homestore.StoreFragment.StoreAppsFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherSignsInAndOpensStoreApps() throws Exception {
        MainActivity main = startStore();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.blank);
        assertTrue(page instanceof StoreAppsFragment);
        assertEquals("Store Apps", main.getSupportActionBar().getTitle());
        ListView list = (ListView) main.findViewById(R.id.gridStore);
        assertEquals(5, list.getAdapter().getCount());
    }
}
