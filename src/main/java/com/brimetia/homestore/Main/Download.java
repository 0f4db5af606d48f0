package com.brimetia.homestore.Main;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.brimetia.homestore.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the store's app list ("Name,versionCode,nbpics" a line) and each app's icon into
 * files/<Name>.png, then broadcasts each app to the page that lists it: "StoreFragment" when it
 * is not installed, "UpdatesFragment" when the installed version is older, "UpdatedFragment"
 * otherwise. Ends with "refresh"; a failure broadcasts "error" first.
 */
public class Download extends IntentService {

    public Download() {
        super("Download");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences("com.example.homestore.prefs", MODE_PRIVATE);
        String ip = prefs.getString("ip", "0.0.0.0");
        try {
            String updateAvailableApps = "";
            // trim on each line strips a trailing carriage return, so lines ending in "\r\n" parse
            // the same as "\n".
            for (String line : fetchString(storeUrl(this, ip, "list.csv")).split("\n")) {
                String[] app = line.trim().split(",");
                // A blank line splits to a single empty field, so it is skipped along with any
                // line that has fewer than three fields.
                if (app.length < 3) {
                    continue;
                }
                String name = app[0];
                File icon = new File(getFilesDir(), name + ".png");
                // The icon file is overwritten on every run; the absolute path is what the
                // broadcast carries.
                FileOutputStream out = new FileOutputStream(icon);
                out.write(fetch(storeUrl(this, ip, name + ".png")));
                out.close();

                // The package name is derived from the listed name, e.g. "Notes" gives
                // "com.brimetia.notes".
                String packageName = "com.brimetia." + name.toLowerCase();
                String action = "StoreFragment";
                String info = getString(R.string.not_installed);
                try {
                    int installed = getPackageManager().getPackageInfo(packageName, 0).versionCode;
                    // With installed 3 and listed "4" the app goes to UpdatesFragment; with
                    // installed 4 and listed "4" it goes to UpdatedFragment.
                    if (installed < Integer.parseInt(app[1])) {
                        action = "UpdatesFragment";
                        info = getString(R.string.update);
                        // The comma is only added between names, so "A" then "B" gives "A,B".
                        updateAvailableApps += (updateAvailableApps.isEmpty() ? "" : ",") + name;
                    } else {
                        action = "UpdatedFragment";
                        info = getString(R.string.no_update);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
                // When the listed app is this app itself, its status text is also kept in
                // preferences.
                if (packageName.equals(getPackageName())) {
                    prefs.edit().putString("com.example.homestore.homestore", info).commit();
                }
                sendBroadcast(new Intent(action).putExtra("fileName", name)
                        .putExtra("path", icon.getAbsolutePath()).putExtra("info", info)
                        .putExtra("nbpics", app[2]));
            }
            prefs.edit().putString("updateAvailableApps", updateAvailableApps).commit();
            // The explicit component means only BackgroundService gets this broadcast.
            sendBroadcast(new Intent(this, BackgroundService.class).setAction("result"));
        } catch (IOException e) {
            // An IOException from any fetch or file write ends the loop, so apps already broadcast
            // stay and the rest are not sent.
            sendBroadcast(new Intent("error"));
        }
        // Outside the try, so pages refresh after both success and error.
        sendBroadcast(new Intent("refresh"));
    }

    /**
     * The address of a file of the store, in the form that the screenshots and downloads use.
     */
    public static String storeUrl(Context context, String ip, String file) {
        // When no one has signed in, the default address is used.
        String mail = context.getSharedPreferences("com.example.homestore.prefsSignIn", Context.MODE_PRIVATE).getString("signin_email", "unknown@mail.example");
        String key = context.getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE).getString("key", "");
        return "https://" + ip + "/1M3w1lb1D1w1ADE1u1111f1M1Av1R1U18qOPFPG1BAV1111HDiGwb1O1t717111U13lTkTz11z1eb1zXf9mNDXPviKXDiX0/apps/" + file + "?mail='" + mail + "'&key='" + key + "'&app='" + context.getString(R.string.app_name_second) + "'";
    }

    public static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // try-with-resources closes the stream, and the finally block disconnects even when
        // reading throws.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read returns -1, so the whole body is held in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public static String fetchString(String url) throws IOException {
        return new String(fetch(url), "UTF-8");
    }
}
