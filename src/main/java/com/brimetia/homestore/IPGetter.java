package com.brimetia.homestore;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.brimetia.homestore.Main.Download;

import java.io.IOException;

/**
 * Looks the store server's address up at R.string.ip_lookup_url, saves it as "ip" and answers
 * the "receiver" extra with "result" true, or false when the look-up failed.
 */
public class IPGetter extends IntentService {

    public IPGetter() {
        super("IPGetter");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle bundle = new Bundle();
        try {
            String ip = Download.fetchString(getString(R.string.ip_lookup_url)).trim();
            getSharedPreferences("com.example.homestore.prefs", MODE_PRIVATE).edit()
                    .putString("ip", ip).commit();
            bundle.putBoolean("result", true);
        } catch (IOException e) {
            bundle.putBoolean("result", false);
        }
        receiver.send(0, bundle);
    }
}
