/*
 * Opens the Installed Apps page with Calc at version 1 and Notes at version 2, then checks its two
 * tabs. Calc must appear under "Updates available" with the update status, and Notes under
 * "Already updated". Paint, which is not installed, must appear in neither tab.
 */
package com.brimetia.homestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.brimetia.homestore.Main.MainActivity;

import org.junit.Test;

public class InstalledAppsTest extends AppTestBase {

    @Test
    public void tabsListTheAppsWithAnUpdateAndTheUpToDateOnes() throws Exception {
        install("Calc", 1);
        install("Notes", 2);
        MainActivity main = startStore();
        clickDrawer(main, 2);
        // The tab lists are created asynchronously, so the lookup is retried until grid2 exists.
        ListView updates = waitFor(() -> (ListView) main.findViewById(R.id.grid2));
        ListView updated = (ListView) main.findViewById(R.id.grid);
        // The updates tab is expected to show one row and the up-to-date tab two.
        waitFor(() -> updates.getChildCount() == 1 && updated.getChildCount() == 2);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals("Updates available", pager.getAdapter().getPageTitle(0));
        assertEquals("Already updated", pager.getAdapter().getPageTitle(1));
        assertEquals(main.getString(R.string.update), status(updates, "Calc"));
        assertEquals("updated", status(updated, "Notes"));
        assertNull(row(updates, "Paint"));
        assertNull(row(updated, "Paint"));
    }
}
