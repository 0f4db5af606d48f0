/*
 * Follows an app from the store's row menu or its app page through the confirmation dialog to a
 * queued download and the installer. confirm builds CustomUpdateActivity from an intent, presses
 * one dialog button and idles the looper. downloads and queued read the requests from the
 * DownloadManager shadow. The tests check the status passed to the confirmation, the
 * unknown-sources prompt shown before queueing, the download URL, title and Authorization header,
 * and the installer intent once the download completes. They also check the store's own update
 * entry, which is offered only when the package's installed version is older.
 */
package com.brimetia.homestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.widget.ListView;

import com.brimetia.homestore.Main.CustomUpdateActivity;
import com.brimetia.homestore.Main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class InstallTest extends AppTestBase {

    /**
     * Idling after the click lets any work the button posts to the main thread run before the
     * caller asserts.
     */
    private static CustomUpdateActivity confirm(Intent intent, int button) {
        CustomUpdateActivity activity = Robolectric.buildActivity(CustomUpdateActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The one download queued in this test. */
    private static DownloadManager.Request queued() {
        assertEquals(1, downloads().getRequestCount());
        // Scans download ids upward from 0 and returns the first request found; the count
        // assertion above ensures one exists.
        for (long id = 0; ; id++) {
            if (downloads().getRequest(id) != null) {
                return downloads().getRequest(id);
            }
        }
    }

    @Test
    public void updateAndInstallOpenTheConfirmationWithTheirStatus() throws Exception {
        // Calc installed at version 1 gets Update in its row menu, and Paint, not installed, gets
        // Install.
        install("Calc", 1);
        MainActivity main = startStore();
        ListView list = (ListView) main.findViewById(R.id.gridStore);
        assertEquals("Update", tapRowMenu(list, "Calc"));
        Intent update = nextActivity();
        assertEquals(CustomUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("Calc", update.getStringExtra("name"));
        assertEquals("update", update.getStringExtra("status"));
        assertEquals("Install", tapRowMenu(list, "Paint"));
        assertEquals("install", nextActivity().getStringExtra("status"));
        // The button on Paint's app page opens the same confirmation with status install.
        openItem(main, "Paint").findViewById(R.id.updateButton).performClick();
        Intent install = nextActivity();
        assertEquals(CustomUpdateActivity.class.getName(), install.getComponent().getClassName());
        assertEquals("install", install.getStringExtra("status"));
    }

    @Test
    public void yesWithUnknownSourcesOffAsksThenQueuesTheDownloadWithItsAuthorization() throws Exception {
        startStore();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomUpdateActivity.class)
                .putExtra("name", "Calc").putExtra("status", "update");
        // Unknown sources is not enabled in this test, so Yes opens a second dialog, and its Yes
        // starts the security settings for a result.
        CustomUpdateActivity activity = confirm(intent, AlertDialog.BUTTON_POSITIVE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.getAction());
        // Nothing is queued until the settings screen returns its result.
        assertEquals(0, downloads().getRequestCount());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        DownloadManager.Request request = queued();
        String uri = shadowOf(request).getUri().toString();
        // The download URL carries the signed-in mail, an empty key and the app name, and the
        // request carries a Basic Authorization header.
        assertTrue(uri, uri.startsWith("https://localhost:48443/"));
        assertTrue(uri, uri.contains("/apps/Calc.apk?mail='" + MAIL + "'&key=''&app='HomeStore'"));
        assertEquals("Calc", shadowOf(request).getTitle());
        Pair<String, String> header = shadowOf(request).getRequestHeaders().get(0);
        assertEquals("Authorization", header.first);
        assertTrue(header.second.startsWith("Basic "));
        // The confirmation finishes once the download is queued.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFinishesWithoutADownload() throws Exception {
        startStore();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomUpdateActivity.class)
                .putExtra("name", "Paint").putExtra("status", "install");
        // Answering No finishes the confirmation without queueing anything.
        assertTrue(confirm(intent, AlertDialog.BUTTON_NEGATIVE).isFinishing());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void finishedDownloadOpensTheInstallerAndTheRowReadsUpdated() throws Exception {
        install("Calc", 1);
        // With unknown sources already allowed, Yes queues the download straight away with no
        // settings prompt.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        MainActivity main = startStore();
        ListView list = (ListView) main.findViewById(R.id.gridStore);
        tapRowMenu(list, "Calc");
        confirm(nextActivity(), AlertDialog.BUTTON_POSITIVE);
        DownloadManager.Request request = queued();
        // Marks the request successful and broadcasts its completion with its id, which must open
        // the package installer with the APK MIME type.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = nextActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // After the install the Calc row reads updated.
        assertEquals("updated", status(list, "Calc"));
    }

    @Test
    public void updatesOffersHomeStoresOwnUpdateOnlyWhenTheStoreHasANewerOne() throws Exception {
        MainActivity main = startStore();
        clickDrawer(main, 5);
        // With the installed version current, the update row only shows a toast.
        assertEquals("HomeStore is already the latest version.", ShadowToast.getTextOfLatestToast());

        // Setting the installed version code to 0 makes the store's HomeStore newer; reopening the
        // store page saves the update status under the key polled below.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
        clickDrawer(main, 1);
        waitFor(() -> main.getString(R.string.update).equals(main.getSharedPreferences("com.example.homestore.prefs", 0)
                .getString("com.example.homestore.homestore", "")));
        clickDrawer(main, 5);
        Intent update = nextActivity();
        assertEquals(CustomUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("HomeStore", update.getStringExtra("name"));
        assertEquals("update", update.getStringExtra("status"));
    }
}
