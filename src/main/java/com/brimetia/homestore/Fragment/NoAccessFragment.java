package com.brimetia.homestore.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimetia.homestore.R;

/**
 * Shown when the store server can't be reached for this account. It has no list.
 */
public class NoAccessFragment extends SwipeRefreshFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.noaccess, container, false);
    }

    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    public void update() {
    }
}
