package com.brimetia.homestore;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimetia.homestore.Main.MainActivity;

import org.junit.Test;

import android.content.Intent;

public class SearchTest extends AppTestBase {

    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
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
        search.setQuery("NO", false);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(main.getString(R.string.not_installed), status(list, "Notes"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent item = nextActivity();
        assertEquals("Notes", item.getStringExtra("name"));
        assertEquals(main.getString(R.string.not_installed), item.getStringExtra("status"));
        assertEquals("3", item.getStringExtra("nbpics"));

        search.setQuery("", false);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(main.getString(R.string.update), status(list, "Calc"));
    }
}
