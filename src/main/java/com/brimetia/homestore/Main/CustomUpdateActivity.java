/*
 * Dialog-only screen that confirms an install or update of the named app and then queues its APK
 * download. requestUpdateDialog leads to updateInstall, which checks the unknown-sources setting.
 * If the setting is on, install is called directly; otherwise the user is first sent to security
 * settings and install runs from onActivityResult. install enqueues a DownloadManager request
 * titled with the app name, which DownloadCompleteBroadcastReceiver later reads back. The NO
 * buttons, back, home and install all end with RESULT_OK and finish.
 */
package com.brimetia.homestore.Main;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;

import com.brimetia.homestore.R;

public class CustomUpdateActivity extends AppCompatActivity{

    /**
     * Request code that pairs the security-settings launch with onActivityResult.
     */
    private final int ID = 123;
    private String name;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        name = getIntent().getStringExtra("name");
        // No layout is set, so the activity shows only dialogs. status is expected to be update or
        // install and is used as the verb.
        requestUpdateDialog(getIntent().getStringExtra("status"));

    }

    public void requestUpdateDialog(String status)
    {
        // Not cancelable, so the user must pick YES or NO.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to " + status +" " +name+"?")
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updateInstall();
                    }
                })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setResult(Activity.RESULT_OK);
                                CustomUpdateActivity.this.finish();
                            }
                        }
                );

        // Capitalises the first letter for the title, e.g. update and Chess give Update Chess.
        // status must be non-empty.
        String cap = status.substring(0, 1).toUpperCase() + status.substring(1);
        builder.setTitle( cap + " " + name);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private int currentTimeMillis(){
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    private void updateInstall(){
        boolean isInstallEnabled = false;
        // A value of 1 means enabled. Any failure to read the setting counts as disabled, which
        // leads to the settings prompt.
        try {
            isInstallEnabled = Settings.Secure.getInt(this.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
        } catch (Exception e) {
            isInstallEnabled = false;
        }

        if (!isInstallEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("It seems your unknown sources is disabled, do you want to enable it? This has to be done to install this app.")
                    .setCancelable(false)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens security settings for a result, so install resumes in
                            // onActivityResult when the user comes back.
                            startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS),ID);
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(Activity.RESULT_OK);
                            CustomUpdateActivity.this.finish();
                        }
                    });

            builder.setTitle("Unknown sources");

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            install();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // install runs regardless of resultCode, so the download is queued whatever the user did
        // in settings.
        switch (requestCode) {
            case ID:
                install();
                break;
        }
    }

    private void install(){

        // The server address and stored key come from one prefs file and the signed-in email from
        // another. The email's default value marks that nobody is signed in.
        SharedPreferences sharedPreferences = getSharedPreferences("com.example.homestore.prefs",MODE_PRIVATE);
        String ip= sharedPreferences.getString("ip","O.0.0.0");

        SharedPreferences sharedPreferencesSignIn = getSharedPreferences("com.example.homestore.prefsSignIn",MODE_PRIVATE);
        String mail= sharedPreferencesSignIn.getString("signin_email","unknown@gmail.com");

        String key= sharedPreferences.getString("key","");

        // Without a signed-in email nothing is queued, but the activity still finishes with
        // RESULT_OK.
        if(!mail.equals("unknown@gmail.com")) {

            char[] chars = new char[]{'P','A','S','S','W','O','R','D'};
            String str = new String(chars);
            String credentials = "connect" + ":" + str;
            // Builds an HTTP Basic value from fixed credentials. NO_WRAP keeps the Base64 output
            // on one line, because a newline would break the header value.
            String basicAuth = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // The query string carries the email, the key and this app's app_name_second string,
            // each wrapped in single quotes.
            Uri downloadUri = Uri.parse("https://"+ip+"/1M3w1lb1D1w1ADE1u1111f1M1Av1R1U18qOPFPG1BAV1111HDiGwb1O1t717111U13lTkTz11z1eb1zXf9mNDXPviKXDiX0/apps/"+name+".apk?mail='"+mail+"'&key='"+key+"'&app='"+getAppName()+"'");

            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // The download may use mobile or Wi-Fi but not while roaming.
            request.setAllowedOverRoaming(false);
            // The title is the app name; DownloadCompleteBroadcastReceiver reads it back from
            // COLUMN_TITLE.
            request.setTitle(name);
            request.addRequestHeader("Authorization", basicAuth);
            // Saved as <name>.apk in this app's external Downloads folder.
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, name+".apk");
            downloadManager.enqueue(request);
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                result=true;
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    @Override
    public void onBackPressed(){
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private String getAppName() {
        return getResources().getString(R.string.app_name_second);
    }

}
