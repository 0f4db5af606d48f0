/*
 * Shows one store entry from intent extras (name, status, picture count): a stored logo, a
 * horizontal strip of screenshots, a description filled by DownloadInfo and one action button. The
 * status text is compared with the update and no_update strings to label the button Open, Update
 * or Install. The click handler then branches on that label. Open launches the installed package,
 * and the other two send the user to CustomUpdateActivity with status update or install. A touch
 * listener drives the button colour and calls performClick itself. Back and the home arrow both
 * finish with RESULT_OK.
 */
package com.brimetia.homestore.Item;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimetia.homestore.Main.CustomUpdateActivity;
import com.brimetia.homestore.Main.DownloadInfo;
import com.brimetia.homestore.R;

import java.util.ArrayList;

public class Item extends AppCompatActivity{

    private ProgressDialog loading;
    private String name,status;
    private String nbpics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item);
        // All three extras must be read before init(), which builds the screenshot names from name
        // and nbpics.
        name = getIntent().getStringExtra("name");
        status = getIntent().getStringExtra("status");
        nbpics = getIntent().getStringExtra("nbpics");
        init();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(name);
        }

        // The logo is expected at <files dir>/<name>.png. decodeFile returns null when the file is
        // absent or unreadable, which leaves the ImageView empty.
        String fPath = this.getFilesDir()+"/"+name+".png";
        Bitmap bm = BitmapFactory.decodeFile(fPath);

        ImageView image = (ImageView) findViewById(R.id.imageView);
        image.setImageBitmap(bm);

        String update = getResources().getString(R.string.update);
        String updated = getResources().getString(R.string.no_update);

        Button button = (Button) findViewById(R.id.updateButton);

        // The label is the only state the click handler reads. A status equal to no_update gives
        // Open, equal to update gives Update, and any other text gives Install.
        if(status.equals(updated))
            button.setText("Open");
        else if(status.equals(update))
            button.setText("Update");
        else
            button.setText("Install");

        TextView text_info = (TextView) findViewById(R.id.text_info);
        text_info.setText(status);

        TextView tv = (TextView) findViewById(R.id.text_name);
        tv.setText(name);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Package names follow com.brimetia.<lowercased name>, so an item named Chess
                // launches com.brimetia.chess.
                String packageName = "com.brimetia." + name.toLowerCase();
                String buttonText = ((Button) v).getText().toString();

                if (buttonText.equals("Open")) {
                    startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
                } else if (buttonText.equals("Update")) {
                    // A time-based action string makes each launch intent distinct. The status
                    // extra becomes the verb in CustomUpdateActivity's dialog.
                    startActivity(new Intent(v.getContext(), CustomUpdateActivity.class).setAction(Long.toString(System.currentTimeMillis()))
                            .putExtra("name", name).putExtra("status","update"));
                } else {
                    startActivity(new Intent(v.getContext(), CustomUpdateActivity.class).setAction(Long.toString(System.currentTimeMillis()))
                            .putExtra("name", name).putExtra("status","install"));
                }
            }
        });

        // Returning true consumes every event, so the button's own click handling never fires.
        // Instead, ACTION_UP calls performClick to reach the click listener above. DOWN paints the
        // pressed orange and UP restores the normal orange.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int eventaction = motionEvent.getAction();
                int resID = view.getId();

                switch (eventaction) {

                    case MotionEvent.ACTION_UP:
                        Item.this.findViewById(resID).getBackground().setColorFilter(Item.this.getResources().getColor(R.color.myOrange), PorterDuff.Mode.SRC);
                        Item.this.findViewById(resID).performClick();
                        break;

                    case MotionEvent.ACTION_DOWN:
                        Item.this.findViewById(resID).getBackground().setColorFilter(Item.this.getResources().getColor(R.color.myClickedOrange), PorterDuff.Mode.SRC);
                        break;
                }
                return true;
            }
        });



        //Comment setup
        ImageView iv = (ImageView) findViewById(R.id.comment_send_button);
        iv.setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);

        // Same pattern for the send icon, applied to its drawable. DOWN sets the pressed shade. UP
        // calls onClick and then falls through into CANCEL, which restores the blue tint.
        findViewById(R.id.comment_send_button).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(view.getContext().getResources().getColor(R.color.clickedblue), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:

                        // There is no break here, so execution continues into the CANCEL case to
                        // reset the tint.
                        onClick(v);

                    case MotionEvent.ACTION_CANCEL: {

                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(view.getContext().getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                }

                return true;
            }
        });

        //Scroll to bottom after clicking on the TextView
        TextView edt = (TextView) findViewById(R.id.comment_message);
        edt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // post defers the scroll until the pending layout pass has run, so fullScroll
                // measures the content after the tap's changes.
                final ScrollView mScrollView = ((ScrollView) findViewById(R.id.scrollVieww));
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });

        // The server address comes from the shared prefs file also read by CustomUpdateActivity.
        // DownloadInfo is built with it, this activity and the item name, and is handed the
        // explanation TextView to fill.
        SharedPreferences sharedPreferences = getSharedPreferences("com.example.homestore.prefs",MODE_PRIVATE);
        String ip= sharedPreferences.getString("ip","O.0.0.0");
        DownloadInfo downloadInfo = new DownloadInfo(ip, this,name);
        downloadInfo.execute((TextView) findViewById(R.id.text_explanation));

    }

    /**
     * Handler for the send icon: it only empties the message field.
     */
    private void onClick(View v){
        TextView edt = (TextView) findViewById(R.id.comment_message);
        edt.setText("");
    }



    /**
     * Builds the screenshot strip with one entry per picture, named after the item plus a 1-based
     * index. For example, name Chess with nbpics 3 gives Chess1, Chess2, Chess3. nbpics must be a
     * decimal integer or Integer.valueOf throws, and 0 gives an empty strip.
     */
    private void init() {

        //Horizontal image list setup
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView horizontal_recycler_view = (RecyclerView) findViewById(R.id.horizontal_image_listview);
        horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
        horizontal_recycler_view.setHasFixedSize(true);
        horizontal_recycler_view.setItemAnimator(new DefaultItemAnimator());
        // 10 is passed to SpacesItemDecoration as its spacing value between thumbnails.
        horizontal_recycler_view.addItemDecoration(new SpacesItemDecoration(10));

        ArrayList<String> horizontalList = new ArrayList<>();
        for(int i = 1;i < Integer.valueOf(nbpics)+1;i++)
            horizontalList.add(name+i);

        HorizontalImageListAdapter horizontalAdapter = new HorizontalImageListAdapter(horizontalList);
        horizontal_recycler_view.setAdapter(horizontalAdapter);

    }

    /**
     * The toolbar home arrow behaves like back: RESULT_OK, then finish. Other items get the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                result=true;
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    @Override
    public void onBackPressed(){
        setResult(Activity.RESULT_OK);
        finish();
    }
}
