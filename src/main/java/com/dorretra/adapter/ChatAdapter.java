/*
 * Renders a chat thread in a list view, one row per message. Each row's side is chosen by
 * comparing the message's sender id, ignoring case, with the id of the user read from UserPref
 * when the adapter is built: a different sender gets the left layout, a match gets the right one.
 * Each row gets a font, the message text and a relative time measured against the current time.
 * The add methods append to the same list the caller passed in.
 */
package com.dorretra.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.beans.MessageListBean;
import com.dorretra.beans.UserBean;
import com.dorretra.prefrences.UserPref;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MessageListBean> listData;
    private Activity activity;
    private UserBean userBean;

    public ChatAdapter(Context context, Activity activity, ArrayList<MessageListBean> listData) {
        this.context = context;
        this.activity = activity;
        this.listData = listData;
        // Read once here, so a user stored after construction is not seen by getView.
        this.userBean = UserPref.getUser(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public MessageListBean getItem(int position) {
        return listData != null ? listData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a message when rows are inserted
        // above it.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        MessageListBean chatMessage = getItem(position);
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            if (!userBean.getUser_id().equalsIgnoreCase(chatMessage.getSender_user_id())) {
                vi = inflater.inflate(R.layout.chat_layout_left, null);
                holder = createViewHolder(vi, chatMessage);
                vi.setTag(holder);
            } else {
                vi = inflater.inflate(R.layout.chat_layout_right, null);
                holder = createViewHolder(vi, chatMessage);
                vi.setTag(holder);
            }


        } else {
            // An offered recycled view is not reused: a fresh layout is inflated for this
            // message's side, so a row from the other side never carries over, and no tag is set
            // on it.
            if (!userBean.getUser_id().equalsIgnoreCase(chatMessage.getSender_user_id())) {
                vi = inflater.inflate(R.layout.chat_layout_left, null);
            } else {
                vi = inflater.inflate(R.layout.chat_layout_right, null);
            }
            holder = createViewHolder(vi, chatMessage);


        }

        Global.setFont(holder.viewGroup, Global.notoRegular);
        holder.message.setText(chatMessage.getMessage_text());
        CustomDateTime customDateTime = new CustomDateTime();
        String currentTime = customDateTime.getCurrentTime();

        // Shows the gap between now and the message's created date, in the form CustomDateTime
        // gives it.
        holder.time.setText(customDateTime.getDifference(currentTime, chatMessage.getCreated_date()));
        return vi;
    }

    private ViewHolder createViewHolder(View v, MessageListBean chatMessage) {
        ViewHolder holder = new ViewHolder();
        // Both chat layouts must contain messageText, chat_layout and messageTime, or these
        // lookups return null.
        holder.message = (TextView) v.findViewById(R.id.messageText);
        holder.viewGroup = (ViewGroup) v.findViewById(R.id.chat_layout);
        holder.time = (TextView) v.findViewById(R.id.messageTime);
        return holder;
    }

    /**
     * Appends without notifying; the list view shows new messages only after notifyDataSetChanged
     * is called on this adapter.
     */
    public void add(MessageListBean message) {
        listData.add(message);
    }

    public void add(ArrayList<MessageListBean> messages) {
        listData.addAll(messages);
    }

    private static class ViewHolder {

        public TextView message;
        public TextView time;
        public ViewGroup viewGroup;

    }

}
