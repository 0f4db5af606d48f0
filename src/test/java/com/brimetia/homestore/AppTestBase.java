package com.brimetia.homestore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brimetia.homestore.Main.MainActivity;
import com.brimetia.homestore.SignIn.SignInActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Starts the store server stand-in (stubs/StoreServer.java) once for all tests, and runs the app
 * as a device would: the main looper, the services it starts, the launcher and sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String MAIL = "user@example.com";
    static SignInActivity launcher;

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

    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            while (!shadowOf(service.get()).isStoppedBySelf()) {
                Thread.sleep(10);
            }
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the app from its launcher and signs in; returns the launched main screen. */
    static MainActivity signIn() throws Exception {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launcher = (SignInActivity) Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(android.app.Activity.class), start).setup().get();
        ((EditText) launcher.findViewById(R.id.signin_email)).setText(MAIL);
        launcher.findViewById(R.id.signin_button).performClick();
        Intent main = waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
            return started == null ? null : started.intent;
        });
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Signs in and waits until the Store Apps page has loaded its list. */
    static MainActivity startStore() throws Exception {
        MainActivity main = signIn();
        waitFor(() -> main.findViewById(R.id.linlaHeaderProgress).getVisibility() != android.view.View.VISIBLE);
        return main;
    }
}
