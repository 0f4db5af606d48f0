package com.brimetia.homestore.SignIn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Fetches the cover picture, keeps it as files/coverpic.png and shows it as the background of
 * the header's FrameLayout.
 */
public class LoadCoverPic extends LoadProfilePic {

    public LoadCoverPic(String url, Context context) {
        super(url, context, "coverpic.png");
    }

    @Override
    protected void show(View view, Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
