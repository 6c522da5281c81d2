/*
 * Feeds a spinner from GroupType entries in list order: getView inflates one row per call and
 * shows the entry's name in the regular typeface set at app start, while getItem hands back the
 * whole entry so its id stays with the selection.
 */
package com.dorretra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.beans.GroupType;
import com.dorretra.utils.Global;

import java.util.List;

/**
 * Spinner adapter over GroupType entries. Rows show the name, and getItem returns the GroupType
 * itself, so callers cast the selected item back to GroupType and read its id.
 */
public class GroupSpinnerAdapter extends BaseAdapter {

    Context context;
    private List<GroupType> groupList;
    private View rowView;
    private boolean white;

    public GroupSpinnerAdapter(Context context, List<GroupType> groupList, boolean white) {
        this.context = context;
        this.groupList = groupList;
        this.white = white;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return groupList != null ? groupList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the GroupType id, which callers read from getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // white picks the white row layout; both must hold a TextView with id txt, and rowView
        // keeps only the row built last.
        if (white) {
            rowView = inflater.inflate(R.layout.spinner_item_white, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        TextView txt = (TextView) rowView
                .findViewById(R.id.txt);
        txt.setTypeface(Global.sigRegular);
        txt.setText(groupList.get(position).getName());
        return rowView;
    }
}
