/*
 * Feeds a list of strings to a filterable list view and narrows it as the user types. The first
 * time ListFilter runs, it copies the full list. Later queries are matched case-insensitively
 * anywhere in each string of that copy. publishResults then swaps the adapter's dataList for the
 * matches, and getCount, getItem and getView all read that list.
 */
package com.synevio.epdbusbooking.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.synevio.epdbusbooking.R;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends ArrayAdapter {
    private Context mContext;
    private List<String> dataList;
    private int itemLayout;
    private ListFilter listFilter = new ListFilter();
    /**
     * The full list, copied from dataList on the first filter run and searched by every later run;
     * it is null until then.
     */
    private List<String> dataListAllItems;

    public CustomListAdapter(Context context, int layoutId, List<String> list) {
        super(context, layoutId, list);
        dataList = list;
        mContext = context;
        itemLayout = layoutId;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        // Logs every item on each read, including the read in each getView call.
        Log.d("CustomListAdapter", dataList.get(position));
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused and only its text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        }

        TextView listItem = convertView.findViewById(R.id.textView);
        listItem.setText(getItem(position));

        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return listFilter;
    }

    public class ListFilter extends Filter {
        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<String>(dataList);
                }
            }

            // A null or empty query restores the full copy.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                String searchStrLowerCase = prefix.toString().toLowerCase();

                List<String> matchValues = new ArrayList<String>();

                for (String dataItem : dataListAllItems) {
                    // Matches anywhere in the item, not only at the start, so "el" matches both
                    // "Delhi" and "New Delhi".
                    if (dataItem.toLowerCase().contains(searchStrLowerCase)) {
                        matchValues.add(dataItem);
                    }
                }

                results.values = matchValues;
                results.count = matchValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            if (results.values != null) {
                // From here on the adapter reads the filtered list instead of the list passed to
                // the constructor.
                dataList = (ArrayList<String>) results.values;
            } else {
                dataList = null;
            }
            // Zero matches invalidate the list rather than refreshing it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
