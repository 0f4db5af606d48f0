/*
 * Fills a store list from broadcasts. onCreateView shows a progress bar, attaches an ItemAdapter
 * to the list, registers four receivers and starts the Download service. The receivers add
 * entries, clear the adapter on "error" and mark installed items "updated". update() ends loading:
 * it shows either the list or the empty view and saves whether the list is empty as the "error"
 * preference. getListView returns null until update has hidden the progress bar.
 */
package com.brimetia.homestore.StoreFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brimetia.homestore.Fragment.ItemAdapter;
import com.brimetia.homestore.Fragment.SwipeRefreshFragment;
import com.brimetia.homestore.Main.Download;
import com.brimetia.homestore.R;

public class StoreAppsFragment extends SwipeRefreshFragment{

	private Context context;

	private SharedPreferences.Editor editor;

	private LinearLayout progress;

	private LinearLayout empty;

	private ListView listView;

	private ItemAdapter itemAdapter;

	private final int ITEM = 1;

	private String name;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		// Clears whatever the container already holds. inflate is called with attachToRoot false,
		// so the view is only attached once it is returned.
		container.removeAllViews();
		View v = inflater.inflate(R.layout.activity_main, container, false);

		progress = (LinearLayout) v.findViewById(R.id.linlaHeaderProgress);

		empty = (LinearLayout) v.findViewById(R.id.empty_list);
		// The fragment starts in the loading state, with the empty view hidden and the progress
		// bar shown. update() switches it out of that state.
		empty.setVisibility(View.GONE);

		progress.setVisibility(View.VISIBLE);

		context = v.getContext();

		// Kept as a field so update() can write the "error" flag into the same preferences file.
		editor = context.getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE).edit();

		listView = (ListView) v.findViewById(R.id.gridStore);
		
		itemAdapter = new ItemAdapter(getActivity(), context, listView);
		listView.setAdapter(itemAdapter);
		
		if(!listView.hasOnClickListeners()){
			listView.setOnItemClickListener(itemAdapter.getOnClickListener());
		}

		

		BroadcastReceiver valuesReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				final String fileName = intent.getStringExtra("fileName");

				// A fileName already in the adapter is ignored, so a repeated broadcast does not
				// add a second row.
				if (!((ItemAdapter) listView.getAdapter()).contains(fileName)) {

					final String filePath = intent.getStringExtra("path");
					final String info = intent.getStringExtra("info");
					final String nbpics = intent.getStringExtra("nbpics");
					// decodeFile returns null when the file cannot be decoded, and that null is
					// still added as the image.
					final Bitmap bitmap = BitmapFactory.decodeFile(filePath);

					// The four add calls keep the titles, images, infos and nbpics lists aligned
					// by index. The installed receiver relies on that alignment.
					itemAdapter.addTitle(fileName);
					itemAdapter.addImage(bitmap);
					itemAdapter.addInfo(info);
					itemAdapter.addNbpics(nbpics);

					
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("UpdatesFragment");
		filter.addAction("UpdatedFragment");
		filter.addAction("StoreFragment");
		registerAppReceiver(context, valuesReceiver, filter);

		BroadcastReceiver errorReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An "error" broadcast empties the whole adapter.
				itemAdapter.clear();
			}
		};

		registerAppReceiver(context, errorReceiver, new IntentFilter("error"));

		BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (itemAdapter.getTitles().isEmpty()
						&& !itemAdapter.getImages().isEmpty()) {
				}

			}
		};

		registerAppReceiver(context, refreshReceiver, new IntentFilter(
				"refresh"));

		// The service is started only after the receivers are registered, so broadcasts it causes
		// have somewhere to land.
		v.getContext().startService(
				new Intent(v.getContext(), Download.class));

		BroadcastReceiver installedreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				int position;

				if (itemAdapter != null) {

					// indexOf gives -1 for an unknown name, and nothing changes. If the title is
					// at index 2, the info at index 2 is removed and "updated" is inserted there.
					position = itemAdapter.getTitles().indexOf(
							intent.getStringExtra("name"));
					if (position != -1) {
						itemAdapter.getInfos().remove(position);
						itemAdapter.getInfos().add(position, "updated");
						itemAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		registerAppReceiver(context, installedreceiver, new IntentFilter(
				"com.example.homestore.updateinstall"));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void update() {
		
		listView.invalidateViews();
		progress.setVisibility(View.GONE);

		// commit() writes synchronously, so the flag is stored before update returns.
		if (listView.getAdapter().isEmpty()) {
			empty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			editor.putBoolean("error", true).commit();
		} else {
			empty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			editor.putBoolean("error", false).commit();
		}
		
		listView.invalidateViews();
	}

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
    public void onDetach() {
    
        super.onDetach();
    }

	

	@Override
	public ListView getListView() {
		// Returns null while loading, so callers get no list until update() has run.
		if(progress.getVisibility() == View.VISIBLE){
			return null;
		}
		return listView;
	}

}
