/*
 * Supplies the navigation drawer's rows from a list of NavDrawerItem entries. Position 0 becomes a
 * header showing the signed-in user's profile picture, cover picture and name, and every other
 * position becomes an icon-and-title row. Each row's views are stored back into its item, so
 * DrawerActivity's click listener can recolor a row without going through getView. Both use the
 * same color pairs for highlighted and plain rows.
 */
package com.brimetia.homestore.Drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetia.homestore.R;
import com.brimetia.homestore.RoundImage;
import com.brimetia.homestore.SignIn.LoadCoverPic;
import com.brimetia.homestore.SignIn.LoadProfilePic;

import java.io.File;
import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    /**
     * Used for the layout inflater and resources; in the header branch a local context taken from
     * the row shadows it.
     */
    private Context context;
    /**
     * The same list object the caller passed in, not a copy; index 0 is the header placeholder, so
     * list indexes equal drawer positions.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Only stored and returned by the accessors below; getView does not read it.
     */
    private int visibleFragmentId;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public NavDrawerItem getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call inflates a fresh row and the views stored in
        // an item always belong to the latest drawn row.
        View row;
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (position == 0) {
            row = mInflater.inflate(R.layout.header, parent, false);

            Context context = row.getContext();
            ImageView profileImage = (ImageView) row.findViewById(R.id.image);
            String url = context.getSharedPreferences(
                    "com.example.homestore.prefsSignIn", Context.MODE_PRIVATE).
                    getString("profilepicurl", "Unknown");

            // A cached picture in the app's files directory is used first; otherwise
            // LoadProfilePic is started with the saved URL, or with "Unknown" when none was saved.
            File profilePicFile = new File(context.getFilesDir() + "/profilepic.png");
            if (profilePicFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(profilePicFile.getAbsolutePath());
                profileImage.setImageDrawable(new RoundImage(myBitmap));
            } else {
                new LoadProfilePic(url, row.getContext()).execute(profileImage);
            }

            FrameLayout headerPhoto = (FrameLayout) row.findViewById(R.id.header_coverphoto);
            String urlCover = row.getContext()
                    .getSharedPreferences("com.example.homestore.prefsSignIn", Context.MODE_PRIVATE)
                    .getString("coverpicurl", "Unknown");

            // Same cache-then-load order as the profile picture, but the decoded bitmap becomes
            // the FrameLayout's background.
            File coverPicFile = new File(context.getFilesDir() + "/coverpic.png");
            if (coverPicFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(coverPicFile.getAbsolutePath());
                BitmapDrawable background = new BitmapDrawable(this.context.getResources(), myBitmap);
                headerPhoto.setBackground(background);
            } else {
                new LoadCoverPic(urlCover, row.getContext()).execute(headerPhoto);
            }
            TextView txt = (TextView) row.findViewById(R.id.user_name);
            // Falls back to the unknown string resource; signing out in DrawerActivity writes
            // "Unknown user" to this key instead.
            String name = row
                    .getContext().getSharedPreferences(
                            "com.example.homestore.prefsSignIn", Context.MODE_PRIVATE).
                            getString("signin_name", context.getResources().getString(R.string.unknown));
            txt.setText(name);
        } else {
            row = mInflater.inflate(R.layout.drawer, parent, false);
            ImageView imgIcon = (ImageView) row.findViewById(R.id.drawer_item_icon);
            TextView txtTitle = (TextView) row.findViewById(R.id.drawer_item_text);
            LinearLayout firstParent = (LinearLayout) row;

            // The item keeps these views so the click listener can recolor this row directly; they
            // are replaced each time the row is drawn again.
            NavDrawerItem nvi = getItem(position);
            nvi.setTextView(txtTitle);
            nvi.setImageView(imgIcon);
            nvi.setParent(firstParent);

            // Reapplies the item's highlight state so a redrawn row keeps the selection: enabled
            // gives purple text and icon on grey, otherwise hint-colored text, a black icon and
            // the default background.
            if (nvi.isEnabled()) {
                txtTitle.setTextColor(
                        row.getContext().getResources().getColor(R.color.purple));
                imgIcon.setColorFilter(row.getContext().getResources().
                        getColor(R.color.purple), PorterDuff.Mode.SRC_ATOP);
                firstParent.setBackgroundResource(R.color.grey);
            } else {
                txtTitle.setTextColor(row.getContext().getResources().
                        getColor(R.color.hint_foreground_dark));
                imgIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                firstParent.setBackgroundResource(R.drawable.background);
            }

            // getItems().get(position) is the same item as nvi.
            imgIcon.setImageResource(getItems().get(position).getIcon());
            txtTitle.setText(getItems().get(position).getTitle());
        }

        return row;
    }

    public int getVisibleFragmentId() {
        return visibleFragmentId;
    }

    public void setVisibleFragmentId(int id) {
        this.visibleFragmentId = id;
    }

    /**
     * Returns the live list, so flags changed by callers such as the click listener show up in the
     * next getView.
     */
    public ArrayList<NavDrawerItem> getItems() {
        return navDrawerItems;
    }

}
