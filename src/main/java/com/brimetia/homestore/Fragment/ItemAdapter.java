package com.brimetia.homestore.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimetia.homestore.Item.Item;
import com.brimetia.homestore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over parallel lists: index i in titles, infos, nbpics and images describes the same
 * row. Call each add method once per row in the same order to keep them aligned.
 */
public class ItemAdapter extends BaseAdapter implements Filterable {

    private FragmentActivity activity;
    private ListView listView;

    private ArrayList<Bitmap> images = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> infos = new ArrayList<>();
    private ArrayList<String> nbpics = new ArrayList<>();

    private Context context;

    private Filters filter;

    public ItemAdapter(FragmentActivity a, Context context, ListView lv) {
        activity = a;
        this.context = context;
        listView = lv;
    }

    /**
     * Clears all four lists together so they stay the same length. The filter is dropped, so the
     * next search captures the lists as they are refilled.
     */
    public void clear() {
        titles.clear();
        infos.clear();
        nbpics.clear();
        images.clear();
        filter = null;
    }

    public AdapterView.OnItemClickListener getOnClickListener() { return onClickListener; }

    private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Extras are read by position from the current lists.
            Intent item = new Intent(activity, Item.class);
            item.putExtra("status", infos.get(position));
            item.putExtra("name", titles.get(position));
            item.putExtra("nbpics", nbpics.get(position));
            activity.startActivity(item);
        }
    };
    @Override
    public int getCount() {
        return titles.size();
    }

    public boolean contains(String title) {
        return titles.contains(title);
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever filtering changes the rows.
        return position;
    }

    public String getItemString(int pos){
        return titles.get(pos);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // inflate UI from XML file
        View row = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row, parent, false);
        // get reference to the TextView
        TextView title = (TextView) row.findViewById(R.id.drawer_item_text);
        title.setText(titles.get(position));

        // set info text
        TextView info = (TextView) row.findViewById(R.id.text_info);
        info.setText(infos.get(position));

        // get references to ImageView's
        ImageView iv = (ImageView) row.findViewById(R.id.drawer_item_icon);
        iv.setImageBitmap(images.get(position));
        ImageView ivr = (ImageView) row.findViewById(R.id.drawer_item_icon_right);
        ivr.setImageResource(R.drawable.overflow);
        // SRC_ATOP colors only the icon's opaque pixels.
        ivr.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
        // The listener gets the list view so it can find this row's position when touched.
        CustomOnTouchListener cl = new CustomOnTouchListener();
        cl.setListView(listView);
        cl.setActivity(activity);
        ivr.setOnTouchListener(cl);

        return row;
    }

    public void addTitle(String title){
        titles.add(title);
    }

    public void addImage(Bitmap bm) {
        this.getImages().add(bm);
    }

    public void addInfo(String info) {
        infos.add(info);
    }

    public void addNbpics(String nbpics) {
        this.nbpics.add(nbpics);
    }

    public ArrayList<String> getTitles() {
        return this.titles;
    }
    public ArrayList<Bitmap> getImages() {
        return this.images;
    }
    public ArrayList<String> getInfos() {
        return this.infos;
    }
    @Override
    public Filter getFilter() {
        // Created on the first call after clear() and reused until then, so its captured lists
        // come from that call.
        if (filter == null) {
            filter = new Filters();
        }
        return filter;
    }

    private class Filters extends Filter {

        // unfiltered titles, images, infos and nbpics, captured when the filter is created
        private List<String> list = getTitles();
        private List<Bitmap> imageList = getImages();
        private List<String> infoList = getInfos();
        private List<String> nbpicsList = nbpics;
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring match, so "no" keeps "Notes". An empty constraint keeps
            // every title.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            int count = this.list.size();
            final ArrayList<String> nlist = new ArrayList<>(count);
            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = this.list.get(i);
                if (filterableString.toLowerCase().contains(constraint) || constraint.equals("")) {
                    nlist.add(filterableString);
                }
            }

            result.values = nlist;
            result.count = nlist.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the matched titles, then rebuilds the images, infos and nbpics to match
            // them before redrawing.
            titles = (ArrayList<String>) results.values;
            images = getFiltered(list, imageList);
            infos = getFiltered(list, infoList);
            nbpics = getFiltered(list, nbpicsList);
            notifyDataSetChanged();
        }

        public List<String> getList() {
            return this.list;
        }

        public List<Bitmap> getImageList() {
            return this.imageList;
        }
    }

    /**
     * Walks the captured titles in order and keeps the entry of <all> at the same index whenever
     * that title is still shown. The order matches because the filtered titles were built in the
     * same order.
     */
    private <T> ArrayList<T> getFiltered(List<String> allTitles, List<T> all){
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < allTitles.size(); i++) {
            String title = allTitles.get(i);
            if (this.getTitles().contains(title)) {
                list.add(all.get(i));
            }
        }
        return list;
    }
}
