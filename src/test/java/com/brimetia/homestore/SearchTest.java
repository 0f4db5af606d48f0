/*
 * Drives the action bar SearchView of the store list. searchView walks the view tree depth first
 * to find it, and the tests then type queries and wait for the list to refilter. The tests check
 * that filtering keeps each row's own status and the extras passed when a row is tapped. They also
 * check that a list reloaded after a load error is what the search filters afterwards.
 */
package com.brimetia.homestore;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimetia.homestore.Main.MainActivity;

import org.junit.Test;

import android.content.Intent;
import android.net.ConnectivityManager;

public class SearchTest extends AppTestBase {

    /**
     * Returns the first SearchView in depth-first order, or null if the tree has none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        // The instanceof test in the loop condition stops leaf views from being cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchFiltersByNameAndEachRowKeepsItsOwnStatus() throws Exception {
        install("Calc", 1);
        MainActivity main = startStore();
        ListView list = (ListView) main.findViewById(R.id.gridStore);
        SearchView search = searchView(main.getWindow().getDecorView());
        search.setIconified(false);
        // The uppercase query "NO" leaves only Notes, so matching ignores case.
        search.setQuery("NO", false);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(main.getString(R.string.not_installed), status(list, "Notes"));
        // A tapped row passes its name, status and screenshot count, the count as the string "3".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent item = nextActivity();
        assertEquals("Notes", item.getStringExtra("name"));
        assertEquals(main.getString(R.string.not_installed), item.getStringExtra("status"));
        assertEquals("3", item.getStringExtra("nbpics"));

        // Clearing the query brings back all five rows, and Calc must keep its own update status
        // rather than one taken from the filtered row.
        search.setQuery("", false);
        waitFor(() -> list.getChildCount() == 5);
        assertEquals(main.getString(R.string.update), status(list, "Calc"));
    }

    @Test
    public void aListReloadedAfterALoadErrorIsSearchedAsReloaded() throws Exception {
        MainActivity main = startStore();
        ListView list = (ListView) main.findViewById(R.id.gridStore);
        SearchView search = searchView(main.getWindow().getDecorView());
        search.setIconified(false);
        search.setQuery("CALC", false);
        waitFor(() -> list.getChildCount() == 1);
        // After an error broadcast, Calc is reinstalled at version 3 and a connectivity broadcast
        // reloads the list; the adapter count of 5 shows the reload.
        main.sendBroadcast(new Intent("error"));
        install("Calc", 3);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> list.getAdapter().getCount() == 5);
        search.setQuery("", false);
        waitFor(() -> list.getChildCount() == 5);
        // Once the query is cleared, Calc must read no_update, taken from the reloaded data.
        assertEquals(main.getString(R.string.no_update), status(list, "Calc"));
    }
}
