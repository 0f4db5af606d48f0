/*
 * Full-screen pager over the screenshot names sent by ViewHolder, opened at the tapped position.
 * It starts in sticky immersive mode. A confirmed single tap toggles the system bars, and clicked
 * tracks which state the last tap chose. Back and the home arrow finish with RESULT_OK.
 */
package com.brimetia.homestore.Item;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.brimetia.homestore.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SingleViewActivity extends AppCompatActivity {

    /**
     * True after a tap that showed the system bars; false while the hide flags are applied.
     */
    private boolean clicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);

        clicked=false;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        final GestureDetectorCompat tapGestureDetector = new GestureDetectorCompat(this, new TapGestureListener());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Returns false so the ViewPager still receives every event and can swipe; the detector
        // only watches for taps.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        int position = getIntent().getIntExtra("id",0);
        ArrayList<String> names = new ArrayList<>();
        String string = getIntent().getStringExtra("names");
        // Parses the ArrayList.toString text sent by ViewHolder: the brackets are cut, quotes
        // removed, then the rest is split on commas with any surrounding spaces. For example,
        // [Chess1, Chess2] gives Chess1 and Chess2. A name containing a comma would become two
        // entries.
        names.addAll(Arrays.asList(string.substring(1, string.length()-1).replace("\"","").split("\\s*,\\s*")));
        viewPager.setAdapter(new CustomPagerAdapter(this,names));
        viewPager.setCurrentItem(position);

    }

    @Override
    public void onResume(){
        super.onResume();
        // Resets the toggle so the next tap takes the branch that shows the bars.
        clicked=false;
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if(clicked) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                clicked = false;
            }else {
                clicked = true;
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            return true;
        }
    }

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
