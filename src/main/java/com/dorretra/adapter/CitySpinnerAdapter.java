/*
 * Backs a spinner or drop-down of cities with a filter that narrows the shown list by name.
 * cityList is what the adapter displays; mainList is the full set that filtering searches, and
 * only the four-argument constructor sets it. A filter pass replaces cityList with the matches and
 * leaves mainList as it was, so each new constraint starts again from the full set. The white flag
 * picks between two row layouts.
 */
package com.dorretra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.beans.CityBean;
import com.dorretra.utils.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CitySpinnerAdapter extends BaseAdapter implements Filterable {

    Context context;
    private List<CityBean> cityList;
    private List<CityBean> mainList;
    private View rowView;
    private boolean white;

    public CitySpinnerAdapter(Context context, List<CityBean> cityList, boolean white) {
        this.context = context;
        this.cityList = cityList;
        this.white = white;
    }

    public CitySpinnerAdapter(Context context, List<CityBean> mainList,List<CityBean> cityList, boolean white) {
        this.white = white;
        this.mainList = mainList;
        this.cityList = cityList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return cityList != null ? cityList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index holding an element equal to the one at position, which is
        // position itself unless an equal city appears earlier; with the same city at 0 and 2,
        // position 2 gives id 0.
        return cityList.indexOf(cityList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused; rowView only holds
        // the last row built.
        if (white) {
            rowView = inflater.inflate(R.layout.spinner_item_white, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        TextView txt = (TextView) rowView
                .findViewById(R.id.txt);
        txt.setTypeface(Global.sigRegular);
        txt.setText(cityList.get(position).getCity_name());
        return rowView;
    }

    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults;
                // A constraint containing "com.dorretra" gives null results. publishResults treats
                // null as no match and invalidates the list.
                if (constraint != null && constraint.toString().contains("com.dorretra")) {
                    filterResults = null;
                }
                else {
                    filterResults = new FilterResults();
                    // This runs on a worker thread, so the matches are collected in a list of their
                    // own; publishResults hands them to the adapter on the main thread.
                    List<CityBean> matches = new ArrayList<CityBean>();
                    // A null constraint leaves values null and count 0, so publishResults keeps
                    // cityList as it is and invalidates the list.
                    if (constraint != null) {
                        for (CityBean city : mainList) {
                            // Matching is a case-insensitive substring test: the constraint "an"
                            // matches any city name containing "an" in any case and at any place.
                            if (city.getCity_name().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                                matches.add(city);
                            }
                        }

                        filterResults.values = matches;
                        filterResults.count = matches.size();
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                if (results != null && results.values != null) {
                    // An empty match list still replaces cityList, so a constraint that matches
                    // nothing leaves getCount at 0 until a later filter finds matches.
                    cityList = (List<CityBean>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
