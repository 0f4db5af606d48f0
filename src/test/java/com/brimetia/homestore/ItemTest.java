/*
 * Checks an app's page, its screenshot viewer and the Open action for installed apps. The page for
 * Calc must show the name, status, button text and icon, a description equal to
 * stubs/data/apps/Calc.txt, and two loaded screenshots. Sending a comment must clear its field.
 * Tapping a screenshot opens the viewer at that index, and a tap there changes the window's system
 * UI flags. For an installed app, both the row menu and the page button launch the app's own
 * package.
 */
package com.brimetia.homestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetia.homestore.Item.Item;
import com.brimetia.homestore.Item.SingleViewActivity;
import com.brimetia.homestore.Main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

public class ItemTest extends AppTestBase {

    @Test
    public void appPageShowsTheAppWithItsDescriptionAndScreenshots() throws Exception {
        install("Calc", 1);
        Item item = openItem(startStore(), "Calc");
        assertEquals("Calc", ((TextView) item.findViewById(R.id.text_name)).getText().toString());
        assertEquals(item.getString(R.string.update), ((TextView) item.findViewById(R.id.text_info)).getText().toString());
        assertEquals("Update", ((Button) item.findViewById(R.id.updateButton)).getText().toString());
        assertNotNull(((ImageView) item.findViewById(R.id.imageView)).getDrawable());
        // The expected text is read from the working directory, so the test must run from the
        // project root.
        String description = new String(Files.readAllBytes(Paths.get("stubs/data/apps/Calc.txt")), "UTF-8");
        TextView explanation = (TextView) item.findViewById(R.id.text_explanation);
        waitFor(() -> explanation.getText().toString().equals(description));
        RecyclerView strip = (RecyclerView) item.findViewById(R.id.horizontal_image_listview);
        // Calc has two screenshots, and both must finish loading before the strip counts as ready.
        waitFor(() -> strip.getChildCount() == 2 && ((ImageView) strip.getChildAt(0)).getDrawable() != null
                && ((ImageView) strip.getChildAt(1)).getDrawable() != null);

        TextView comment = (TextView) item.findViewById(R.id.comment_message);
        comment.setText("Nice app");
        View send = item.findViewById(R.id.comment_send_button);
        // The send button is driven by raw touch down and up events rather than performClick, and
        // the field must be empty afterwards.
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("", comment.getText().toString());
    }

    @Test
    public void screenshotOpensTheViewerThereAndATapTogglesFullScreen() throws Exception {
        Item item = openItem(startStore(), "Notes");
        RecyclerView strip = (RecyclerView) item.findViewById(R.id.horizontal_image_listview);
        // Notes has three screenshots; tapping index 1 must open the viewer on page 1 of 3.
        waitFor(() -> strip.getChildCount() == 3);
        strip.getChildAt(1).performClick();
        SingleViewActivity viewer = Robolectric.buildActivity(SingleViewActivity.class, nextActivity()).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> ((ImageView) pager.getChildAt(1).findViewById(R.id.imagevviewpageritem)).getDrawable() != null);

        View decor = viewer.getWindow().getDecorView();
        // The flags are pinned to one value when the viewer opens and another after a tap plus one
        // second of main-looper time.
        assertEquals(5894, decor.getSystemUiVisibility());
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Advancing the looper by a second lets delayed work queued by the tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1792, decor.getSystemUiVisibility());
    }

    @Test
    public void openStartsTheInstalledAppFromTheRowMenuAndTheAppPage() throws Exception {
        install("Notes", 2);
        MainActivity main = startStore();
        // Notes installed at version 2 gets Open, which starts an activity in package
        // com.brimetia.notes.
        assertEquals("Open", tapRowMenu((ListView) main.findViewById(R.id.gridStore), "Notes"));
        assertEquals("com.brimetia.notes", nextActivity().getComponent().getPackageName());
        Item item = openItem(main, "Notes");
        item.findViewById(R.id.updateButton).performClick();
        Intent started = nextActivity();
        assertEquals("com.brimetia.notes", started.getComponent().getPackageName());
    }
}
