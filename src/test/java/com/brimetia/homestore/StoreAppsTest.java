/*
 * Checks the Store Apps page against the server and the network state. Each row must show the
 * status matching its installed version and an icon, cached as a file. A failing load must show
 * the empty view and set the "error" preference. From the no-internet page, the check button must
 * go back to the store once the server answers, and show the no-access page with a toast once the
 * lookup fails.
 */
package com.brimetia.homestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brimetia.homestore.Fragment.NoAccessFragment;
import com.brimetia.homestore.Fragment.NoInternetFragment;
import com.brimetia.homestore.Main.MainActivity;
import com.brimetia.homestore.StoreFragment.StoreAppsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StoreAppsTest extends AppTestBase {

    @Test
    public void storeListsTheServersAppsWithStatusAndIcon() throws Exception {
        install("Calc", 1);
        install("Notes", 2);
        MainActivity main = startStore();
        ListView list = (ListView) main.findViewById(R.id.gridStore);
        // All five apps from the server are shown as rows.
        assertEquals(5, list.getChildCount());
        assertEquals(main.getString(R.string.update), status(list, "Calc"));
        assertEquals("updated", status(list, "Notes"));
        assertEquals(main.getString(R.string.not_installed), status(list, "Paint"));
        assertNotNull(((ImageView) row(list, "Paint").findViewById(R.id.drawer_item_icon)).getDrawable());
        // The icon is cached in the files directory under the app name.
        assertTrue(new File(main.getFilesDir(), "Paint.png").exists());
        // Read with default true, so false proves a successful load wrote the flag.
        assertEquals(false, main.getSharedPreferences("com.example.homestore.prefs", 0).getBoolean("error", true));
    }

    @Test
    public void serverErrorShowsTheEmptyViewAndSetsError() throws Exception {
        signIn();
        MainActivity main = openMain();
        // The stored e-mail is replaced by an unknown address right after the main screen opens,
        // and the test then expects the load to fail.
        main.getSharedPreferences("com.example.homestore.prefsSignIn", 0).edit().putString("signin_email", "nobody@example.com").commit();
        // The hidden progress header marks the end of the load.
        waitFor(() -> main.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gridStore).getVisibility());
        assertTrue(main.getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE).getBoolean("error", false));
    }

    @Test
    public void noInternetCheckGoesBackToTheStoreWhenTheServerAnswers() throws Exception {
        signIn();
        // Going offline before the main screen opens makes it show the no-internet page.
        setOnline(false);
        MainActivity main = openMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.blank) instanceof NoInternetFragment);
        setOnline(true);
        main.findViewById(R.id.checkbutton).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.blank) instanceof StoreAppsFragment);
    }

    @Test
    public void noInternetCheckShowsNoAccessWhenTheLookUpFails() throws Exception {
        signIn();
        setOnline(false);
        MainActivity main = openMain();
        setOnline(true);
        // Stopping the server makes the lookup fail; the finally block restarts it even when an
        // assertion fails.
        stopServer();
        try {
            main.findViewById(R.id.checkbutton).performClick();
            waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.blank) instanceof NoAccessFragment);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Something went wrong, try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            startServer();
        }
    }
}
