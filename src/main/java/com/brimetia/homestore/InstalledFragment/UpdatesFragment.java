/*
 * Shows the list of installed apps that have updates, filled by broadcasts: onCreateView builds
 * the adapter and registers three receivers, one appending rows, one clearing the list on "error"
 * and one marking a row as updated after an install. The list stays hidden behind a progress bar
 * until update() runs, which hides the progress, chooses between the list and the empty
 * placeholder, and broadcasts "done". getListView hands out the list only once that loading state
 * has ended.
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

public class UpdatesFragment extends InstalledAppsFragment {

    private ListView listViewUpdates;
    private LinearLayout progress;
    private LinearLayout empty;
    private ItemAdapter itemAdapter;
    private Context context;
    private String name;
    private View view;
    private final int ITEM = 1;

    public UpdatesFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.updates, container, false);

        // Set adapter
        context = view.getContext();

        progress = (LinearLayout) view.findViewById(R.id.linlaHeaderProgress);
        empty = (LinearLayout) view.findViewById(R.id.empty_list);

        // Begins loading; only update() switches the progress bar off and shows the list or the
        // empty view.
        empty.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        listViewUpdates = (ListView) view.findViewById(R.id.grid2);

        // Row clicks are handled by the listener the adapter provides.
        itemAdapter = new ItemAdapter(this.getActivity(), context, listViewUpdates);
        listViewUpdates.setAdapter(itemAdapter);
        if (!listViewUpdates.hasOnClickListeners())
            listViewUpdates.setOnItemClickListener(itemAdapter.getOnClickListener());


        initScroll(view);


        BroadcastReceiver valuesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String fileName = intent.getStringExtra("fileName");
                // Skips a fileName that is already listed, so duplicate broadcasts leave one row
                // per app.
                if(((ItemAdapter) listViewUpdates.getAdapter()).contains(fileName))
                    return;
                String filePath = intent.getStringExtra("path");
                String info = intent.getStringExtra("info");
                String nbpics = intent.getStringExtra("nbpics");
                // A file that cannot be decoded gives a null bitmap, which is still appended.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                // Title, image, info and picture count are appended in step so that index i in
                // each list describes the same app; the install receiver below depends on that
                // alignment.
                itemAdapter.addTitle(fileName);
                itemAdapter.addImage(bitmap);
                itemAdapter.addInfo(info);
                itemAdapter.addNbpics(nbpics);
            }
        };
        registerAppReceiver(context, valuesReceiver, new IntentFilter("UpdatesFragment"));
        BroadcastReceiver errorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An "error" broadcast drops every row.
                itemAdapter.clear();
            }
        };
        registerAppReceiver(context, errorReceiver, new IntentFilter("error"));
        BroadcastReceiver installedreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (itemAdapter != null) {
                    // Looks up the broadcast's "name" among the titles and overwrites the info at
                    // that index with "updated"; for example a title at index 0 gets info 0
                    // replaced, and a name not found (index -1) is ignored.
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


        return view;
    }


    private void initScroll(View rootView) {
    }

    @Override
    public void update() {
        listViewUpdates.invalidateViews();
        context.sendBroadcast(new Intent("done"));

        progress.setVisibility(View.GONE);

        // Whether the adapter is empty selects which of the list and the placeholder is visible.
        if ( listViewUpdates.getAdapter().isEmpty() ) {
            listViewUpdates.setVisibility( View.GONE );
            empty.setVisibility( View.VISIBLE );
        } else {
            listViewUpdates.setVisibility( View.VISIBLE );
            empty.setVisibility( View.GONE );
        }

        listViewUpdates.invalidateViews();
    }

    @Override
    public ListView getListView() {
        // Returns null while loading is still shown.
        if ( progress.getVisibility() == View.VISIBLE )
            return null;
        return this.listViewUpdates;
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
