/*
 * Feeds a RecyclerView with one image per name in the dataset, each fetched over HTTPS with basic
 * authentication from the server address kept in shared preferences. onCreateViewHolder captures
 * the context, the AQuery instance and the ip that onBindViewHolder later relies on, so binding
 * works only after at least one holder has been created. Each bind rebuilds the image URL from the
 * sign-in email and key, and a per-app preference flag chooses whether AQuery may use its caches.
 */
package com.brimetia.homestore.Item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.brimetia.homestore.BasicHandle;
import com.brimetia.homestore.R;

import java.util.ArrayList;

public class HorizontalImageListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private ArrayList<String> mDataset;
    private Context context;
    private String ip;
    private String[] urls;
    private ProgressBar pb;
    private AQuery aq;
    private char[] password = {'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E'};
    private String pass = new String(password);
    private String name = "connect";
    private BasicHandle handle = new BasicHandle(name, pass);

    public HorizontalImageListAdapter(ArrayList<String> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.imagelist, parent, false);
        ViewHolder vh = new ViewHolder(v);
        context = parent.getContext();
        pb = (ProgressBar) parent.findViewById(R.id.progress);

        aq = new AQuery(parent.getContext());

        // The ip read here is reused by every later bind, so a changed preference takes effect
        // only when a new holder is created.
        ip = parent.getContext().getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE).getString("ip", "O.0.0.0");

        urls = new String[mDataset.size()];

        for (int i = 0; i < mDataset.size(); i++) {
            String mail = context.getSharedPreferences("com.example.homestore.prefsSignIn", Context.MODE_PRIVATE).getString("signin_email", "unknown@mail.example");
            String key = context.getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE).getString("key", "");

            if (!mail.equals("unknown@mail.example")) {
                urls[i] = "https://" + ip + "/1M3w1lb1D1w1ADE1u1111f1M1Av1R1U18qOPFPG1BAV1111HDiGwb1O1t717111U13lTkTz11z1eb1zXf9mNDXPviKXDiX0/apps/" + mDataset.get(i) + ".png?mail='" + mail + "'&key='" + key + "'&app='" + getAppName() + "'";
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each holder gets the whole name list, not only its own entry.
        holder.setNames(mDataset);

        String mail = context.getSharedPreferences("com.example.homestore.prefsSignIn", Context.MODE_PRIVATE).getString("signin_email", "unknown@mail.example");
        String key = context.getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE).getString("key", "");
        // Derives a package name by dropping digits and lower-casing, e.g. "Chess2" becomes
        // "com.example.chess".
        String packagename = "com.example." + mDataset.get(position).replaceAll("\\d", "").toLowerCase();
        // With no stored flag the default is true, so an app never seen before loads its image
        // without the caches.
        boolean image_version_changed = context.getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE).getBoolean("com.example.homestore.picschangedbool." + packagename, true);
        // A signed-out user (default email) leaves the image view untouched.
        if (!mail.equals("unknown@mail.example")) {
            String imageUrl = "https://" + ip + "/1M3w1lb1D1w1ADE1u1111f1M1Av1R1U18qOPFPG1BAV1111HDiGwb1O1t717111U13lTkTz11z1eb1zXf9mNDXPviKXDiX0/apps/" + mDataset.get(position) + ".png?mail='" + mail + "'&key='" + key + "'&app='" + getAppName() + "'";
            // Bypass the caches when the app's images have changed
            if (image_version_changed) {
                // The two booleans are AQuery's memory-cache and file-cache switches; false and
                // false fetch the image fresh from the server.
                aq.id(holder.getImageView()).auth(handle).image(imageUrl, false, false);
            } else {
                aq.id(holder.getImageView()).auth(handle).image(imageUrl, true, true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private String getAppName() {
        return context.getResources().getString(R.string.app_name_second);
    }
}
