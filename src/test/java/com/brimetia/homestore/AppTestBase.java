package com.brimetia.homestore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.brimetia.homestore.Item.Item;
import com.brimetia.homestore.Main.MainActivity;
import com.brimetia.homestore.SignIn.SignInActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Starts the store server stand-in (stubs/StoreServer.java) once for all tests, and runs the app
 * as a device would: the main looper, the services it starts, the launcher and sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String MAIL = "user@example.com";
    static SignInActivity launcher;
    static Intent mainIntent;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperties().get("store.server") != null) {
            return;
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/StoreServer.java", "48443", System.getProperty("keystore"),
                System.getProperty("keystore.password")).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.PIPE).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        for (String line = out.readLine(); !line.startsWith("StoreServer ready"); line = out.readLine()) {
            System.out.println(line);
        }
        new Thread(() -> out.lines().forEach(line -> { })).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        System.getProperties().put("store.server", server);
    }

    /**
     * An image request still running when a test ends answers to a main looper that Robolectric
     * resets, and AQuery would hold later requests for the same picture behind it.
     */
    @After
    public void cancelImageRequests() {
        AbstractAjaxCallback.cancel();
    }

    static void stopServer() throws InterruptedException {
        Process server = (Process) System.getProperties().remove("store.server");
        server.destroy();
        server.waitFor();
    }

    /** Runs the main looper and the services that the app starts until check gives a value. */
    static <T> T waitFor(Callable<T> check) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs each service that the app started, as the system would. Robolectric's ResultReceiver
     * answers on the sending thread, so the work runs on the main thread here.
     */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends IntentService> service = Robolectric.buildService(type, intent).create();
            Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            work.setAccessible(true);
            work.invoke(service.get(), intent);
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the app from its launcher and signs in; returns the intent that opens the main screen. */
    static Intent signIn() throws Exception {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launcher = (SignInActivity) Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        ((EditText) launcher.findViewById(R.id.signin_email)).setText(MAIL);
        launcher.findViewById(R.id.signin_button).performClick();
        mainIntent = waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
            return started == null ? null : started.intent;
        });
        return mainIntent;
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
    }

    /** Signs in and waits until the Store Apps page has loaded its list. */
    static MainActivity startStore() throws Exception {
        signIn();
        MainActivity main = openMain();
        waitFor(() -> main.findViewById(R.id.linlaHeaderProgress).getVisibility() != View.VISIBLE);
        return main;
    }

    /** Taps the row of the store list and opens the app page that it starts. */
    static Item openItem(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.gridStore);
        View row = row(list, title);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return Robolectric.buildActivity(Item.class, nextActivity()).setup().get();
    }

    /** Installs the store app name at versionCode, with a launcher activity. */
    static void install(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.brimetia." + name.toLowerCase();
        info.versionCode = versionCode;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName activity = new ComponentName(info.packageName, info.packageName + ".Start");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, filter);
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void clickDrawer(MainActivity main, int position) {
        ListView nav = (ListView) main.findViewById(R.id.navList);
        nav.performItemClick(nav.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row of the list whose name is title, or null. */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.drawer_item_text)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static String status(ListView list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.text_info)).getText().toString();
    }

    /** Opens the overflow menu of the row and taps its one item; returns the item's title. */
    static String tapRowMenu(ListView list, String title) {
        View overflow = row(list, title).findViewById(R.id.drawer_item_icon_right);
        overflow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        overflow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String item = ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
