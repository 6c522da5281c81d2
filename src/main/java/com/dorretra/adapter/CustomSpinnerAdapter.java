/*
 * Feeds a spinner from a list of strings: getCount and getItem read the list in order, and getView
 * inflates a row that shows the string at that position in the regular typeface AppController sets
 * at start.
 */
package com.dorretra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.utils.Global;

import java.util.List;

/**
 * Spinner adapter over plain strings, shown in list order. getItem returns the String. The gender
 * forms put a placeholder at index 0 and select the real values by position.
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    Context context;
    private List<String> stringList;
    private View rowView;
    private boolean white;

    public CustomSpinnerAdapter(Context context, List<String> stringList, boolean white) {
        this.context = context;
        this.stringList = stringList;
        this.white = white;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner asks for no rows.
        return stringList != null ? stringList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return stringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, the same index the gender forms select by.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // white picks the white row layout; both layouts must hold a TextView with id txt.
        if (white) {
            rowView = inflater.inflate(R.layout.spinner_item_white, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        TextView txt = (TextView) rowView
                .findViewById(R.id.txt);
        txt.setTypeface(Global.sigRegular);
        txt.setText(stringList.get(position));
        return rowView;
    }
}
