/*
 * doInBackground fetches the bytes with Download.fetch, decodes them, and writes the raw bytes to
 * files/<fileName> only when they decode to a bitmap. onPostExecute runs on the main thread and
 * hands a non-null bitmap to show. Subclasses choose another file name through the protected
 * constructor and override show, as LoadCoverPic does to set a background.
 */
package com.brimetia.homestore.SignIn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.brimetia.homestore.Main.Download;
import com.brimetia.homestore.RoundImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches the profile picture, keeps it as files/profilepic.png and shows it round in the
 * ImageView. A url that fails leaves the view as it is.
 */
public class LoadProfilePic extends AsyncTask<View, Void, Bitmap> {

    private String url;
    private Context context;
    private String fileName;
    private View view;

    public LoadProfilePic(String url, Context context) {
        this(url, context, "profilepic.png");
    }

    protected LoadProfilePic(String url, Context context, String fileName) {
        this.url = url;
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    protected Bitmap doInBackground(View... views) {
        // Kept for onPostExecute, so execute must be given at least one View.
        view = views[0];
        try {
            byte[] picture = Download.fetch(url);
            Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            // decodeByteArray returns null for bytes that are not an image, so such a response is
            // neither saved nor shown.
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
                out.write(picture);
                out.close();
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            show(view, bitmap);
        }
    }

    /**
     * The default casts to ImageView, so a different view type needs an override.
     */
    protected void show(View view, Bitmap bitmap) {
        ((ImageView) view).setImageDrawable(new RoundImage(bitmap));
    }
}
