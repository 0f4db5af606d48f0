/*
 * Fetches the text on the AsyncTask background thread and sets it on the main thread in
 * onPostExecute. On an IOException the result is null and the view keeps its current text.
 */
package com.brimetia.homestore.Main;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.IOException;

/**
 * Fetches an app's description (<Name>.txt) from the store server into a TextView.
 */
public class DownloadInfo extends AsyncTask<TextView, Void, String> {

    private String ip;
    private Context context;
    private String name;
    private TextView textView;

    public DownloadInfo(String ip, Context context, String name) {
        this.ip = ip;
        this.context = context;
        this.name = name;
    }

    @Override
    protected String doInBackground(TextView... textViews) {
        // Kept for onPostExecute, so execute must be given at least one TextView.
        textView = textViews[0];
        try {
            return Download.fetchString(Download.storeUrl(context, ip, name + ".txt"));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String description) {
        if (description != null) {
            textView.setText(description);
        }
    }
}
