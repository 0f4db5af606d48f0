/*
 * Drives the sign-in screen and the navigation drawer of the main screen. Most tests start the
 * store through the shared base and then tap drawer rows with clickDrawer. Going by the
 * assertions, row 0 is the header, 1 is the store, 2 the installed apps, 3 sign-out, 4 settings
 * and 5 update. The tests check the sign-in toasts, the header pictures saved to the files
 * directory, row highlighting, settings saved on pause, and the sign-out round trip back to the
 * launcher. They also check that sign-out and updating are refused offline or after a load error,
 * and that leaving a page unregisters its receivers.
 */
package com.brimetia.homestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brimetia.homestore.Main.MainActivity;
import com.brimetia.homestore.SignIn.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DrawerTest extends AppTestBase {

    @Test
    public void emptyOrUnknownAddressGetsAToastAndStays() throws Exception {
        // An empty address is refused at once with a toast; an unknown one is refused only after
        // the lookup, hence the waitFor.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.findViewById(R.id.signin_button).performClick();
        assertEquals("Please enter your e-mail address.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.signin_email)).setText("nobody@example.com");
        activity.findViewById(R.id.signin_button).performClick();
        waitFor(() -> "Unknown e-mail address.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused address must neither start the next activity nor finish the sign-in screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void headerShowsTheNameAndBothPicturesKeptAsFiles() throws Exception {
        MainActivity main = startStore();
        ListView nav = (ListView) main.findViewById(R.id.navList);
        // Child 0 of the drawer list is the header, holding the user's name and both pictures.
        View header = nav.getChildAt(0);
        assertEquals("Test User", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        // Waits until the profile picture has become a RoundImage and the cover background is no
        // longer a plain ColorDrawable, meaning both pictures have loaded.
        waitFor(() -> ((ImageView) header.findViewById(R.id.image)).getDrawable() instanceof RoundImage
                && !(header.findViewById(R.id.header_coverphoto).getBackground() instanceof ColorDrawable));
        // Both pictures must be written to the files directory under these fixed names.
        assertTrue(new File(main.getFilesDir(), "profilepic.png").exists());
        assertTrue(new File(main.getFilesDir(), "coverpic.png").exists());

        // A header built again with no recycled view must still show the round profile picture.
        View again = nav.getAdapter().getView(0, null, nav);
        assertTrue(((ImageView) again.findViewById(R.id.image)).getDrawable() instanceof RoundImage);
    }

    @Test
    public void tappedPageRowTurnsPurpleOnGreyAndTheOtherTurnsBack() throws Exception {
        MainActivity main = startStore();
        ListView nav = (ListView) main.findViewById(R.id.navList);
        // Row 2 is Installed Apps; row 1, the store page selected at start, must lose its
        // highlight.
        clickDrawer(main, 2);
        TextView installed = (TextView) nav.getChildAt(2).findViewById(R.id.drawer_item_text);
        TextView store = (TextView) nav.getChildAt(1).findViewById(R.id.drawer_item_text);
        // The tapped row gets purple text on a grey background, the other row goes back to
        // hint_foreground_dark, and the action bar title follows the page.
        assertEquals(main.getResources().getColor(R.color.purple), installed.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.grey), ((ColorDrawable) nav.getChildAt(2).getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.hint_foreground_dark), store.getCurrentTextColor());
        assertEquals("Installed Apps", main.getSupportActionBar().getTitle());
    }

    @Test
    public void settingsStoresTheCheckAndItsInterval() throws Exception {
        MainActivity main = startStore();
        // Row 4 starts Settings, which is built from the intent the main screen just started.
        clickDrawer(main, 4);
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, nextActivity()).setup();
        CheckBox check = (CheckBox) settings.get().findViewById(R.id.checked_update);
        // The update check starts switched on.
        assertTrue(check.isChecked());
        check.setChecked(false);
        ((NumberPicker) settings.get().findViewById(R.id.days_interval_update)).setValue(3);
        // Pausing the activity is what must save the values; the defaults read below, true and 7,
        // differ from the values set, so a missing write fails the assertions.
        settings.pause();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("checked_update", true));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("days_interval_update", 7));
    }

    @Test
    public void signOutConfirmsClearsTheStateAndAsksAgain() throws Exception {
        MainActivity main = startStore();
        // Row 3 asks for confirmation in a dialog, and its positive button confirms the sign-out.
        clickDrawer(main, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in flag is read with default true, so false proves it was written as false.
        assertFalse(main.getSharedPreferences("com.example.homestore.prefsSignIn", 0).getBoolean(main.getString(R.string.sign_in), true));
        assertTrue(main.isFinishing());
        // Main finishes with RESULT_OK, and feeding that result to the launcher must show the
        // e-mail field again instead of finishing it.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        shadowOf(launcher).receiveResult(mainIntent, Activity.RESULT_OK, null);
        assertFalse(launcher.isFinishing());
        assertTrue(launcher.findViewById(R.id.signin_email).isShown());
        // After signing out, a freshly created sign-in screen must not make the launcher start
        // another activity.
        Robolectric.buildActivity(SignInActivity.class).setup();
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
    }

    @Test
    public void signOutAndUpdatesAreRefusedOfflineOrAfterALoadError() throws Exception {
        MainActivity main = startStore();
        // With the load error flag set, sign-out is refused with a toast and no confirmation
        // dialog opens.
        main.getSharedPreferences("com.example.homestore.prefs", 0).edit().putBoolean("error", true).commit();
        clickDrawer(main, 3);
        assertEquals("Connection error, cannot log out now.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        main.getSharedPreferences("com.example.homestore.prefs", 0).edit().putBoolean("error", false).commit();
        // With the error cleared but the device offline, both update and sign-out are refused with
        // their own toasts.
        setOnline(false);
        clickDrawer(main, 5);
        assertEquals("Connection error, cannot update anything.", ShadowToast.getTextOfLatestToast());
        clickDrawer(main, 3);
        assertEquals("Connection error, cannot log out now.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPageLeftLetsGoOfItsReceivers() throws Exception {
        MainActivity main = startStore();
        clickDrawer(main, 2);
        // Waits for the installed-apps list so that page is fully attached before the test leaves
        // it.
        waitFor(() -> main.findViewById(R.id.grid2));
        clickDrawer(main, 1);
        // After returning to the store, each action must have exactly one receiver: a left page
        // that kept its receivers registered would raise the count.
        for (String action : new String[] {"StoreFragment", "UpdatesFragment", "UpdatedFragment", "error", "com.example.homestore.updateinstall"}) {
            assertEquals(action, 1, shadowOf(main.getApplication()).getReceiversForIntent(new Intent(action)).size());
        }
    }
}
