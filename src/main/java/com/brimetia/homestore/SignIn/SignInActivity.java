/*
 * When signed in, onCreate starts MainActivity at once; otherwise a click reads the trimmed
 * address and runs AccountTask. A three-line answer is kept in account, and IPGetter is started
 * with a MyResultReceiver that calls back onReceiveResult. Only a true "result" commits the
 * sign-in state and starts MainActivity, so a failure at either step leaves the screen up with a
 * toast. The order click, then AccountTask, then IPGetter, then onReceiveResult is what fills mail
 * and account before they are saved.
 */
package com.brimetia.homestore.SignIn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brimetia.homestore.IPGetter;
import com.brimetia.homestore.Main.Download;
import com.brimetia.homestore.Main.MainActivity;
import com.brimetia.homestore.MyResultReceiver;
import com.brimetia.homestore.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * The launcher. Signed in, it starts MainActivity at once; else it asks for an e-mail address,
 * gets the account's name and pictures from the account service at R.string.account_url, looks
 * the store up with IPGetter, then stores the sign-in state and starts MainActivity. MainActivity
 * ends with RESULT_OK on sign out, and the address is asked again.
 */
public class SignInActivity extends AppCompatActivity implements MyResultReceiver.Receiver {

    /**
     * Request code that onActivityResult checks to recognise the return from MainActivity.
     */
    private static final int MAIN = 1;
    private SharedPreferences prefs;
    /**
     * mail is set on click and account in AccountTask, and both are read later in onReceiveResult.
     */
    private String mail;
    private String[] account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("com.example.homestore.prefsSignIn", MODE_PRIVATE);
        setContentView(R.layout.signin);
        findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mail = ((EditText) findViewById(R.id.signin_email)).getText().toString().trim();
                if (mail.isEmpty()) {
                    showToast("Please enter your e-mail address.");
                } else {
                    new AccountTask().execute(mail);
                }
            }
        });
        // Checked after the view and listener are set up, so the screen is ready if MainActivity
        // returns RESULT_OK.
        if (prefs.getBoolean(getString(R.string.sign_in), false)) {
            startMain();
        }
    }

    private void startMain() {
        startActivityForResult(new Intent(this, MainActivity.class), MAIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back out of MainActivity gives RESULT_CANCELED and closes the launcher too, while
        // RESULT_OK from sign out keeps it showing for a new address.
        if (requestCode == MAIN && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // A missing key reads as false and is treated as a failed look-up.
        if (!resultData.getBoolean("result", false)) {
            showToast("The store can't be reached, try again later.");
            return;
        }
        // The cached pictures are removed so that files fetched for an earlier sign-in are not
        // kept.
        new File(getFilesDir(), "profilepic.png").delete();
        new File(getFilesDir(), "coverpic.png").delete();
        // commit writes synchronously, so the values are stored before MainActivity is started.
        prefs.edit().putBoolean(getString(R.string.sign_in), true)
                .putString("signin_email", mail)
                .putString("signin_name", account[0])
                .putString("profilepicurl", account[1])
                .putString("coverpicurl", account[2])
                .commit();
        startMain();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the account service for the address; its answer is the name and the two picture urls.
     */
    private class AccountTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... mails) {
            try {
                // The address is URL-encoded; for an answer "Ann\nurl1\nurl2\n", trim drops the
                // final newline, leaving the name and the two picture urls.
                String[] lines = Download.fetchString(getString(R.string.account_url) + "?mail="
                        + URLEncoder.encode(mails[0], "UTF-8")).trim().split("\n");
                // Any other line count, like an IOException, gives null and the "Unknown e-mail
                // address." toast.
                return lines.length == 3 ? lines : null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result == null) {
                showToast("Unknown e-mail address.");
            } else {
                account = result;
                // The Handler is created in onPostExecute on the main thread, so the result
                // callback also runs there.
                MyResultReceiver receiver = new MyResultReceiver(new Handler());
                receiver.setReceiver(SignInActivity.this);
                // The receiver travels as a parcelable extra that IPGetter answers with send.
                startService(new Intent(SignInActivity.this, IPGetter.class).putExtra("receiver", receiver));
            }
        }
    }
}
