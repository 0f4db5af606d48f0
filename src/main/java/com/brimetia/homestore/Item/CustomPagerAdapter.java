/*
 * Pages through screenshots named by the items list, inflating one image page per position and,
 * when a user is signed in, loading its picture over HTTPS with basic authentication through
 * AQuery. The server address, the access key and the sign-in email come from shared preferences,
 * and the image URL carries the email, key and the app's second name as query values. Pages are
 * added to the container when instantiated and removed when destroyed, with the inflated view
 * itself serving as the page key.
 */
package com.brimetia.homestore.Item;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.brimetia.homestore.BasicHandle;
import com.brimetia.homestore.R;

import java.util.ArrayList;

class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<String> items;
    private ImageView imgv;

    public CustomPagerAdapter(SingleViewActivity context, ArrayList<String> items) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so reference equality identifies it.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.viewpageritem, container, false);

        imgv = (ImageView) itemView.findViewById(R.id.imagevviewpageritem);

        String mail = mContext.getSharedPreferences("com.example.homestore.prefsSignIn", Context.MODE_PRIVATE).getString("signin_email", "unknown@mail.example");
        String key = mContext.getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE).getString("key", "");

        // The default email marks a signed-out user; then no request is made and the page shows
        // only its inflated layout.
        if (!mail.equals("unknown@mail.example")) {
            String pass = new String(new char[]{'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E'});
            BasicHandle handle = new BasicHandle("connect", pass);
            ImageOptions options = new ImageOptions();
            // Memory and file caching let a revisited page reuse the image already downloaded.
            options.memCache = true;
            options.fileCache = true;
            AQuery aq = new AQuery(mContext);
            String ip = mContext.getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE).getString("ip", "0.0.0.0");
            // The URL joins the stored ip, the item name with ".png", and the quoted mail, key and
            // app values.
            String img = "https://" + ip + "/1M3w1lb1D1w1ADE1u1111f1M1Av1R1U18qOPFPG1BAV1111HDiGwb1O1t717111U13lTkTz11z1eb1zXf9mNDXPviKXDiX0/apps/" + items.get(position) + ".png?mail='" + mail + "'&key='" + key + "'&app='" + getAppName() + "'";
            // The page's own progress view is shown by AQuery while the image loads.
            aq.id(imgv).auth(handle).progress(itemView.findViewById(R.id.progress)).image(img, options);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private String getAppName() {
        return mContext.getResources().getString(R.string.app_name_second);
    }
}
