/*
 * Shows a list of installed apps that is filled by broadcasts: onCreateView builds the adapter and
 * registers three receivers, and each matching broadcast adds a row, clears the list or marks a
 * row as updated. Rows stay behind a progress bar until update() is called, which hides the
 * progress, chooses between the list and the empty view, and broadcasts "done". getListView
 * returns null while the progress bar is still showing, so callers reach the list only after
 * update() has run.
 */
package com.brimetia.homestore.InstalledFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brimetia.homestore.Fragment.ItemAdapter;
import com.brimetia.homestore.R;

public class UpdatedFragment extends InstalledAppsFragment {

    private ListView listViewUpdated;
    private LinearLayout progress;
    private LinearLayout empty;
    private ItemAdapter itemAdapter;
    private Context context;
    private String name;
    private final int ITEM = 1;

    public UpdatedFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.updated, container, false);

        // Set adapter
        context = rootView.getContext();

        progress = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);
        empty = (LinearLayout) rootView.findViewById(R.id.empty_list);

        // Starts in the loading state; update() is what reverses these two visibilities.
        empty.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        listViewUpdated = (ListView) rootView.findViewById(R.id.grid);

        // The adapter also supplies the item-click handler, so what a row click does is decided by
        // ItemAdapter.
        itemAdapter = new ItemAdapter(this.getActivity(), context, listViewUpdated);
        listViewUpdated.setAdapter(itemAdapter);
        if (!listViewUpdated.hasOnClickListeners())
            listViewUpdated.setOnItemClickListener(itemAdapter.getOnClickListener());

        initScroll(rootView);

        BroadcastReceiver valuesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A fileName already in the adapter ends the broadcast here, so a repeated
                // broadcast for the same app adds no second row.
                String fileName = intent.getStringExtra("fileName");
                if(((ItemAdapter) listViewUpdated.getAdapter()).contains(fileName))
                    return;
                String filePath = intent.getStringExtra("path");
                String info = intent.getStringExtra("info");
                String nbpics = intent.getStringExtra("nbpics");
                // decodeFile gives null for a path it cannot decode, and that null bitmap is still
                // added.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                // The four add calls append title, image, info and picture count together, keeping
                // those lists index-aligned, which the install receiver relies on when it maps a
                // title index to an info index.
                itemAdapter.addTitle(fileName);
                itemAdapter.addImage(bitmap);
                itemAdapter.addInfo(info);
                itemAdapter.addNbpics(nbpics);
            }
        };
        registerAppReceiver(context, valuesReceiver, new IntentFilter("UpdatedFragment"));

        BroadcastReceiver errorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any "error" broadcast empties the whole list.
                itemAdapter.clear();
            }
        };
        registerAppReceiver(context, errorReceiver, new IntentFilter("error"));

        BroadcastReceiver installedreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (itemAdapter != null) {
                    // Finds the row whose title equals the broadcast's "name" and replaces the
                    // info at that same index with "updated"; for example a name at index 2 gets
                    // info 2 rewritten, while an unknown name gives -1 and changes nothing.
                    int pos = itemAdapter.getTitles().indexOf(intent.getStringExtra("name"));
                    if (pos != -1) {
                        itemAdapter.getInfos().remove(pos);
                        itemAdapter.getInfos().add(pos, "updated");
                        itemAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        registerAppReceiver(context, installedreceiver, new IntentFilter("com.example.homestore.updateinstall"));


        return rootView;
    }


    private void initScroll(View rootView) {
    }

    @Override
    public void update() {
        listViewUpdated.invalidateViews();
        context.sendBroadcast(new Intent("done"));

        progress.setVisibility(View.GONE);

        // Adapter emptiness decides whether the list or the empty placeholder is shown.
        if ( listViewUpdated.getAdapter().isEmpty() ) {
            listViewUpdated.setVisibility( View.GONE );
            empty.setVisibility( View.VISIBLE );
        } else {
            listViewUpdated.setVisibility( View.VISIBLE );
            empty.setVisibility( View.GONE );
        }

        listViewUpdated.invalidateViews();
    }

    @Override
    public ListView getListView() {
        // Null until update() has hidden the progress bar.
        if ( progress.getVisibility() == View.VISIBLE )
            return null;
        return this.listViewUpdated;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


}
