/*
 * Reacts when DownloadManager finishes a download. validDownload first checks the status on its
 * own cursor, and a second query then reads the saved file path. On success the file is opened in
 * the package installer, and the app name is broadcast on com.example.homestore.updateinstall.
 */
package com.brimetia.homestore.Main;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Falls back to 0 when the extra is missing; a query for that id finds no row, so
            // validDownload rejects it.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            if (validDownload(downloadId, downloadManager)) {

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);

                Cursor downloadResult = downloadManager.query(query);

                // Status is checked again on this second cursor before the path is used.
                if (downloadResult.moveToFirst()) {
                    int statusColumnIndex = downloadResult.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int statusDownload = downloadResult.getInt(statusColumnIndex);

                    if (statusDownload == DownloadManager.STATUS_SUCCESSFUL) {

                        int localFileNameId = downloadResult.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        String downloadPathFile = downloadResult.getString(localFileNameId);

                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(Uri.fromFile(new File(downloadPathFile)), "application/vnd.android.package-archive");
                        // NEW_TASK is needed because a receiver's context has no activity task to
                        // start into.
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(viewIntent);
                        // The title is the app's name, as CustomUpdateActivity set it.
                        String name = downloadResult.getString(downloadResult.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        context.sendBroadcast(new Intent("com.example.homestore.updateinstall").putExtra("name", name));
                    }
                }
                downloadResult.close();
            }
        }
    }

    /**
     * True only when the download row exists and its status is STATUS_SUCCESSFUL; an absent row
     * gives false.
     */
    private boolean validDownload(long downloadId, DownloadManager downloadManager) {
        boolean valid = true;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            if (status != DownloadManager.STATUS_SUCCESSFUL)
                valid = false;

        } else valid = false;
        cursor.close();
        return valid;
    }

    /**
     * Opposite test: true only when the row exists with STATUS_FAILED.
     */
    private boolean notValidDownload(long downloadId, DownloadManager downloadManager) {

        boolean valid = true;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            if (status != DownloadManager.STATUS_FAILED)
                valid = false;

        } else
            valid = false;
        return valid;
    }
}
