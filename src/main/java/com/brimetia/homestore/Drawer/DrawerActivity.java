package com.brimetia.homestore.Drawer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brimetia.homestore.Fragment.ItemAdapter;
import com.brimetia.homestore.Fragment.NoAccessFragment;
import com.brimetia.homestore.Fragment.NoInternetFragment;
import com.brimetia.homestore.Fragment.SwipeRefreshFragment;
import com.brimetia.homestore.InstalledFragment.InstalledAppsFragment;
import com.brimetia.homestore.Main.CustomUpdateActivity;
import com.brimetia.homestore.R;
import com.brimetia.homestore.Settings;
import com.brimetia.homestore.StoreFragment.StoreAppsFragment;

import java.util.ArrayList;

/**
 * Base activity that sets up and handles the Navigation Drawer. Subclasses call
 * onCreateDrawer() to initialize it.
 */
public class DrawerActivity extends AppCompatActivity {

    /**
     * True means the search item starts hidden when the options menu is first created.
     * onCreateOptionsMenu reads it negated.
     */
    private boolean hideSearchIcon;
    /**
     * The title shown in the action bar, put back when the drawer closes.
     */
    private String title;
    private CustomDrawerLayout mDrawerLayout;
    private Menu menu;
    private SearchView searchView;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private Toast toast;
    /**
     * Last clicked page position, 1 or 2; sign out, settings and updates leave it. afterNoInternet
     * only checks for 2, so any other value returns to store apps.
     */
    private int currentPos;
    /**
     * The fragment last placed in R.id.blank. Search filters the list of this fragment.
     */
    private SwipeRefreshFragment currentFragment;

    /**
     * Standard onCreate method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Initializes the Drawer. Called by the child class, typically during onCreate().
     */
    protected void onCreateDrawer() {

        // One Toast instance is reused, so each message updates it in place instead of queuing new
        // toasts.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        hideSearchIcon = false;
        mDrawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);

        //Fill the array which contains all the values for the Drawer.
        TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.array_main_menu);
        // Both arrays must hold at least five entries, or the lookups below throw.
        String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
        // Position 0 is a blank header entry, which the adapter draws as the profile header.
        // Drawer position i therefore shows navMenuTitles[i - 1]; for example, position 1 is
        // navMenuTitles[0].
        navDrawerItems.add(new NavDrawerItem("", 0, false));
        // Only the first page entry starts highlighted (enabled).
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1), true));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1), false));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1), false));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1), false));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1), false));
        // Recycled only after the last getResourceId call; reading it afterwards is not allowed.
        navMenuIcons.recycle(); // Recycle the typed array
        NavDrawerListAdapter mAdapter = new NavDrawerListAdapter(DrawerActivity.this, navDrawerItems);
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerList.setAdapter(mAdapter);
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {
            // While the drawer is open the title shows the app name. invalidateOptionsMenu
            // rebuilds the menu for the new state.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                invalidateOptionsMenu();
            }

            // Restores the title of the current page, as saved in the title field.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(title);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
        // Starts with the drawer locked closed and the app name as title. storeApps and
        // installedApps unlock it.
        init();
    }

    /**
     * This string is needed to compare it with a saved value to see if there are updates.
     *
     * @return an updates string
     */
    private String getUpdatesString() {
        return getResources().getString(R.string.update);
    }

    /**
     * Displays a Toast that nothing can be updated because of a connection error.
     */
    private void displayToast() {
        showToast("Connection error, cannot update anything.");
    }

    /**
     * Displays a Toast that the user cannot log out because of a connection error.
     */
    private void displayToastLogIn() {
        showToast("Connection error, cannot log out now.");
    }

    /**
     * just show a toast.
     *
     * @param msg
     */
    private void showToast(String msg) {
        toast.setDuration(Toast.LENGTH_SHORT); //default is short
        toast.setText(msg);
        toast.show();
    }

    /**
     * If the searchView is expanded, collapse it; otherwise go back as usual.
     */
    @Override
    public void onBackPressed() {
        // searchView is assigned only in onCreateOptionsMenu, so this relies on the menu having
        // been created.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else
            super.onBackPressed();
    }

    /**
     * The standard method for creating the Menu.
     *
     * @param menu The menu
     * @return True if you want to display to show the Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView handle the submit in its default way.
                return false;
            }

            /**
             * This will filter the list with the text which the user fills in the searchView.
             */
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters only while the search field is expanded. The cast assumes the fragment's
                // list uses an ItemAdapter.
                if (!searchView.isIconified() && currentFragment != null) {
                    ListView listView = currentFragment.getListView();
                    if (listView != null) {
                        ((ItemAdapter) (listView.getAdapter())).
                                getFilter().filter(newText);
                    }
                }
                return true;
            }
        });
        // The hide field is negated, since the helper takes whether to show the item.
        showSearchIcon(!hideSearchIcon, menu);
        return true;
    }

    /**
     * Returns this activity as Context.
     * @return The used Context (DrawerActivity is extended AppCompatActivity)
     */
    private Context getContext() {
        return this;
    }

    /**
     * Returns the shared preferences of the app.
     *
     * @return The app's shared preferences.
     */
    private SharedPreferences getSharedPrefs() {
        return getSharedPreferences("com.example.homestore.prefs", MODE_PRIVATE);
    }

    /**
     * Sets up the dialog to be able to log out, only when the internet is connected,
     * when it is not, display a Toast that there is no internet.
     */
    private void dialog() {
        // A stored error flag blocks logout the same way as having no connection.
        boolean error = getSharedPrefs().getBoolean("error", false);
        if (error || !internetIsConnected()) {
            displayToastLogIn();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(DrawerActivity.this);
            builder.setMessage("Are you sure you want to logout?")
                    .setCancelable(false)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Sign-in state lives in a separate preferences file from the one
                            // returned by getSharedPrefs. commit writes synchronously, so the
                            // values are stored before the activity finishes.
                            SharedPreferences.Editor prefs = DrawerActivity.this.getSharedPreferences(
                                    "com.example.homestore.prefsSignIn", Context.MODE_PRIVATE).edit();
                            prefs.putBoolean(getString(R.string.sign_in), false);
                            prefs.putString("signin_name", "Unknown user");
                            prefs.commit(); //finish adding value to Preferences.
                            dialog.dismiss();
                            // Finishes with RESULT_OK so the activity that started this one gets a
                            // result.
                            DrawerActivity.this.setResult(RESULT_OK);
                            DrawerActivity.this.finish();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setTitle("Logout");
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * If the internet isn't connected anymore or when there isn't access to the account,
     * the noInternet() method is called. If there is internet, we should show the fragment
     * (installed/store) where we were.
     */
    public void afterNoInternet() {
        // Only 2 means installed apps. The default 0 and every other position fall back to store
        // apps.
        if (currentPos == 2) {
            installedApps();
        } else {
            storeApps();
        }
    }

    /**
     * This will open the Installed Apps Fragment, which is a SwipeRefreshFragment
     */
    public void installedApps() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        hideSearchIcon = false;
        if (getSupportActionBar() != null) {
            title = "Installed Apps";
            getSupportActionBar().setTitle(title);
        }
        // The search item is shown only when a network is available.
        showSearchIcon(internetIsConnected(), menu);
        SwipeRefreshFragment frag = new InstalledAppsFragment();
        currentFragment = frag;
        // The fragment instance is kept across configuration changes.
        currentFragment.setRetainInstance(true);
        // Each page replaces whatever fragment is in the R.id.blank container, so only one is
        // shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank, frag).commit();
    }

    /**
     * This will open the Store Apps Fragment, which is a SwipeRefreshFragment
     */
    public void storeApps() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        hideSearchIcon = false;
        if (getSupportActionBar() != null) {
            title = "Store Apps";
            getSupportActionBar().setTitle(title);
        }
        showSearchIcon(internetIsConnected(), menu);
        SwipeRefreshFragment frag = new StoreAppsFragment();
        currentFragment = frag;
        currentFragment.setRetainInstance(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.blank, frag).commit();
    }

    /**
     * If there is no internet, this method will replace the fragment by NoInternetFragment.
     */
    public void noInternet() {
        // Locks the drawer and resets the title before the no-internet page is shown.
        init();
        SwipeRefreshFragment frag = new NoInternetFragment();
        currentFragment = frag;
        currentFragment.setRetainInstance(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.blank, frag).commit();
    }

    /**
     * Replaces the blank fragment by the NoAccessFragment and hides the search icon.
     */
    public void noaccess() {
        SwipeRefreshFragment frag = new NoAccessFragment();
        currentFragment = frag;
        currentFragment.setRetainInstance(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.blank, frag).commit();
        // Always hides the search item. The hideSearchIcon field is left unchanged here.
        showSearchIcon(false, menu);
    }

    /**
     * Called from onCreateDrawer() and noInternet(). It locks the drawer, sets the action bar
     * title to the app name and updates the search icon visibility.
     */
    private void init() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // This field only matters when the menu is created later. Here, visibility follows
        // connectivity instead.
        hideSearchIcon = true;
        if (getSupportActionBar() != null) {
            title = getResources().getString(R.string.app_name);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }
        showSearchIcon(internetIsConnected(), menu);
    }

    /**
     * Sets the visibility of the search icon in the action bar.
     *
     * @param visible Show or not show the search icon.
     * @param menu The menu from the actionbar
     */
    private void showSearchIcon(boolean visible, Menu menu) {
        // menu is null until onCreateOptionsMenu has run. In that case the field set by the caller
        // decides visibility later.
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_search);
            item.setVisible(visible);
        }
    }

    /**
     * The standard method for handling the click of an action bar item.
     *
     * @param item The item which is pushed
     * @return Whether the event is consumed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after onCreate has completely finished. Syncs the drawer indicator.
     *
     * @param savedInstanceState The instance to be saved
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs after the state is restored, so the indicator matches whether the drawer is open.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    /**
     * When the configuration changes, the ActionBarDrawerToggle should be set to the new state
     *
     * @param newConfig The new configuration state
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * If some items should be disabled/enabled in the menu.
     *
     * @param menu
     * @return true to say that there has been change done in the menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Gets whether the internet is connected or not.
     *
     * @return internet is connected
     */
    public boolean internetIsConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active network that is connected counts, not one still connecting.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Click listener for the items of the Navigation Drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        /**
         * The specified code when an item is clicked in the Drawer.
         * It should perform an action which is linked with that icon/item.
         */
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


            /**
             * When current item is clicked, the icon should be changed to the purple color
             */

            // Only positions 1 and 2 are pages that get highlighted. The header and the action
            // entries keep their look.
            if (position == 1 || position == 2) {
                currentPos = position;

                /**
                 * If it already is checked, it has to be unchecked. We can only do it here
                 * because it will always contain the current item.
                 *
                 * For each item, we will edit all the colors.
                 */
                for (NavDrawerItem nvi : ((NavDrawerListAdapter)
                        parent.getAdapter()).getItems()) {
                    //If it is already enabled, it means it has been clicked. It should be
                    //set to unabled the complete icon and change the background color.
                    if (nvi.isEnabled()) {
                        // The views were stored in the item by the adapter's getView. Only enabled
                        // items are touched, so the header item, which never has views, is
                        // skipped.
                        nvi.getTextView().
                                setTextColor(getResources().getColor(R.color.hint_foreground_dark));
                        nvi.getImageView().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                        nvi.getParent().setBackgroundResource(R.drawable.background);
                        nvi.setEnabled(false); //it will be disabled again
                    }
                }
                /**
                 * Get the nvi (NavigationDrawerItem which has been pressed) and the colors
                 * should be changed to purple. The background will be grey.
                 */
                NavDrawerItem nvi = ((NavDrawerListAdapter)
                        parent.getAdapter()).getItem(position);
                nvi.getTextView()
                        .setTextColor(getResources().getColor(R.color.purple));
                nvi.getImageView().setColorFilter(getResources().
                        getColor(R.color.purple), PorterDuff.Mode.SRC_ATOP);
                nvi.getParent().setBackgroundResource(R.color.grey);
                // The adapter reads this flag when it redraws rows, so the highlight survives a
                // redraw.
                nvi.setEnabled(true); //it will be checked
            }

            // Position 0, the header, does nothing. Positions 3 to 5 are handled below.
            switch (position) {
                case 1: //clicks store apps
                    if (internetIsConnected()) {
                        storeApps();
                    } else {
                        noInternet();
                    }
                    break;
                case 2: //clicks installed apps
                    if (internetIsConnected()) {
                        installedApps();
                    } else {
                        noInternet();
                    }
                    break;
            }
            if (position == 1 || position == 2) {
                // Only page selections close the drawer. Sign out, settings and updates leave it
                // as is.
                mDrawerList.setItemChecked(position, true);
                mDrawerLayout.closeDrawer(mDrawerList);
            }
            if (position == 3) { //clicks sign out.
                dialog();
            }
            if (position == 4) { //clicks settings
                startActivity(new Intent(view.getContext(), Settings.class));
            }
            if (position == 5) { //clicks updates
                // This is the same preferences file that getSharedPrefs returns.
                boolean error = getSharedPreferences("com.example.homestore.prefs", MODE_PRIVATE).
                        getBoolean("error", false);
                if (error || !internetIsConnected()) {
                    displayToast();
                } else {
                    /* A unique action string is set so that each update request is a
                       distinct intent.
                     */
                    String state = getSharedPrefs().
                            getString("com.example.homestore.homestore", "");
                    // An update is offered only when the stored state equals the R.string.update
                    // text. A missing or different value means no update.
                    if (!state.equals("") && state.equals(getUpdatesString())) {
                        startActivity(new Intent(view.getContext(), CustomUpdateActivity.class).
                                setAction(Long.toString(System.currentTimeMillis())).
                                putExtra("name", "HomeStore").putExtra("status", "update"));
                    } else {
                        showToast(getResources().getString(R.string.app_name)
                                + " is already the latest version.");
                    }
                }
            }
        }
    }
}
