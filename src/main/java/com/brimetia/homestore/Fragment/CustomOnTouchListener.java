/*
 * Tints a row's overflow icon while it is pressed and, on release, opens a popup menu for the list
 * row that holds it. onTouch stores the view's context, tints on ACTION_DOWN, and on ACTION_UP
 * calls onClick before resetting the tint. onClick reads the row position from the list given to
 * setListView, so that setter must be called before the first touch. The menu's first action is
 * titled from the row's info text. Choosing it either launches the app by package name or starts
 * CustomUpdateActivity with an "update" or "install" status. The fields status, update, updated
 * and context are written during a touch and read later by the menu listener.
 */
package com.brimetia.homestore.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetia.homestore.Main.CustomUpdateActivity;
import com.brimetia.homestore.R;

public class CustomOnTouchListener implements View.OnTouchListener {

    private final int ITEM = 1;
    private ListView listview;
    private String status;
    private Context context;
    private String update;
    private String updated;
    private FragmentActivity activity;

    public CustomOnTouchListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The menu listener uses this stored context to start activities.
        context = v.getContext();
        // The method returns true for every action, so the icon consumes the whole gesture, and
        // the menu opens only through the ACTION_UP branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((ImageView)v).getDrawable()
                        .setColorFilter(v.getContext().getResources().getColor(R.color.myOrange), PorterDuff.Mode.SRC_ATOP);
                v.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onClick(v);
                // falls through to reset the color
            case MotionEvent.ACTION_CANCEL:
                ((ImageView)v).getDrawable()
                        .setColorFilter(v.getContext().getResources().getColor(R.color.hint_foreground_dark), PorterDuff.Mode.SRC_ATOP);
                v.invalidate();
                break;
        }
        return true;
    }


    public void onClick(final View v) {
        // Maps the icon to its row index in the list. INVALID_POSITION means the view is not in
        // the list, and then no menu is shown.
        final int position = listview.getPositionForView(v);
        if (position != ListView.INVALID_POSITION) {
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.menu_item, menu);

            // get info about the item clicked
            LinearLayout temp = (LinearLayout) v.getParent();
            // The info text is looked up under the icon's parent, so the icon and text_info must
            // share one LinearLayout.
            TextView textview = (TextView) temp.findViewById(R.id.text_info);
            status = textview.getText().toString();

            // change the first option to only open or install
            MenuItem item = menu.findItem(R.id.action_update_install);
            update = v.getContext().getResources().getString(R.string.update);
            updated = v.getContext().getResources().getString(R.string.no_update);

            // If the info text equals the no_update string, the title is "Open". If it equals the
            // update string, the title is "Update". Any other text, empty included, gives
            // "Install".
            if (status.equals(updated)){
                item.setTitle("Open");
            } else if (status.equals(update)) {
                item.setTitle("Update");
            } else {
                item.setTitle("Install");
            }
            // show popup
            popup.show();

            // set click listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    int id = item.getItemId();
                    // The row title comes from the adapter at the saved position. For ItemAdapter
                    // that is the title string.
                    String name = listview.getAdapter().getItem(position).toString();
                    // The package is built from the lowercased title, for example "Notes" becomes
                    // "com.brimetia.notes".
                    String packageName = "com.brimetia." + name.toLowerCase();
                    switch (id) {
                        case R.id.action_update_install:
                            // This repeats the three-way choice made for the title, using the
                            // status captured when the menu opened.
                            if (status.equals(updated)) {
                                // open the app
                                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));

                            } else if (status.equals(update)){
                                // update the app
                                context.startActivity(new Intent(context, CustomUpdateActivity.class)
                                        .setAction(Long.toString(System.currentTimeMillis()))
                                        .putExtra("name", name)
                                        .putExtra("status", "update")
                                );
                            } else {
                                // install the app
                                context.startActivity(new Intent(context, CustomUpdateActivity.class)
                                        .setAction(Long.toString(System.currentTimeMillis()))
                                        .putExtra("name", name)
                                        .putExtra("status", "install")
                                );
                            }
                            break;
                    }
                    // Returning true marks every menu click as handled, including ids other than
                    // the update/install action.
                    return true;
                }
            });
        }
    }
    /**
     * This must be set before the first ACTION_UP, because onClick reads the list without a null
     * check.
     */
    public void setListView(ListView lv) {
        this.listview = lv;
    }
    public void setActivity(FragmentActivity a) { this.activity = a; }

}
