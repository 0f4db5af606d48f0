/*
 * Title and icon are fixed at construction, and only enabled can change afterwards. The three view
 * fields start null and are filled only through their setters, so a caller must expect null for a
 * row that has not yet been drawn.
 */
package com.brimetia.homestore.Drawer;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One drawer row: its title and icon, whether it is the highlighted page, and the views that
 * NavDrawerListAdapter last drew it with.
 */
public class NavDrawerItem {

    private String title;
    private int icon;
    /**
     * Flipped through setEnabled after construction, unlike title and icon, which have no setters.
     */
    private boolean enabled;
    /**
     * These three views belong to whoever drew the row and are stored only here, never created by
     * this class.
     */
    private TextView textView;
    private ImageView imageView;
    private LinearLayout parent;

    public NavDrawerItem(String title, int icon, boolean enabled) {
        this.title = title;
        this.icon = icon;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public LinearLayout getParent() {
        return parent;
    }

    public void setParent(LinearLayout parent) {
        this.parent = parent;
    }
}
