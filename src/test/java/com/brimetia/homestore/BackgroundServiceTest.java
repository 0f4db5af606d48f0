/*
 * Checks the store check that a connectivity broadcast starts in the background. Each test signs
 * in on a connected Wi-Fi network, sends the broadcast and idles the main looper, then inspects
 * the started service, the posted notifications and the saved preferences. The check must start
 * the IPGetter service and post one notification per outdated app. Tapping a notification opens
 * the update confirmation for that app. No service may start when the check is switched off or
 * when the last check time is still recent.
 */
package com.brimetia.homestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brimetia.homestore.Main.CustomUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Each test begins signed in with Wi-Fi connected, so the broadcast in connectivityChange finds
 * the device online.
 */
public class BackgroundServiceTest extends AppTestBase {

    /**
     * Set afresh before each test and shared by every helper and test here.
     */
    private Application app;

    @Before
    public void signedInOnWifi() throws Exception {
        app = RuntimeEnvironment.getApplication();
        signIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a Wi-Fi NetworkInfo whose detailed state and state are both CONNECTED, so a
        // connectivity lookup reports the device online.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Idling the main looper runs the receivers of the broadcast before the caller asserts;
     * without it, peekNextStartedService would still see nothing.
     */
    private void connectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangeChecksTheStoreAndNotifiesEachUpdate() throws Exception {
        // Both apps are installed at version 1, and the test expects two notifications, so both
        // count as outdated against the store.
        install("Calc", 1);
        install("Notes", 1);
        connectivityChange();
        // peekNextStartedService reads the queued service without consuming it.
        assertEquals(IPGetter.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notifications are awaited with waitFor rather than asserted straight away.
        waitFor(() -> notifications.size() == 2);
        // The order of the two notifications is not assumed: the one titled Calc is picked, and
        // otherwise the other one is.
        Notification calc = notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Calc")
                ? notifications.getAllNotifications().get(0) : notifications.getAllNotifications().get(1);
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, which is
        // what a tap would launch.
        Intent tap = shadowOf(calc.contentIntent).getSavedIntent();
        assertEquals(CustomUpdateActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Calc", tap.getStringExtra("name"));
        assertEquals("update", tap.getStringExtra("status"));
        // A finished check must record a positive time under "mili"; the next test relies on that
        // value to skip checks inside the interval.
        assertTrue(app.getSharedPreferences("com.example.homestore.prefs", 0).getLong("mili", 0) > 0);
    }

    @Test
    public void nothingStartsWithTheCheckOffOrInsideTheInterval() throws Exception {
        // With "checked_update" false, the broadcast must not start any service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checked_update", false).commit();
        connectivityChange();
        assertNull(shadowOf(app).peekNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checked_update", true).commit();
        // The check is switched back on but the last check time is set to now, so it falls inside
        // the interval and still nothing starts.
        app.getSharedPreferences("com.example.homestore.prefs", 0).edit().putLong("mili", System.currentTimeMillis()).commit();
        connectivityChange();
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void anUpdateWhoseNameHasADigitIsNotifiedToo() throws Exception {
        // Installed at version 0, with a name that mixes letters and digits; it must still get a
        // notification titled exactly Chess3D.
        install("Chess3D", 0);
        connectivityChange();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 1);
        assertEquals("Chess3D", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
