/*
 * Shows the user's message threads with the other person's picture, name, last message, unread
 * count and time since the message. Tapping a thread opens its chat. listData is what the list
 * shows and mainList is the full set. filter rebuilds listData by a name match and tells
 * MessageListActivity whether anything matched. A tap passes the row's position to ChatActivity
 * and puts this adapter in a static field there. changeLastMsg takes such a position to update
 * that row and move it to the top.
 */
package com.dorretra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.toolbox.ImageLoader;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.dorretra.R;
import com.dorretra.activity.ChatActivity;
import com.dorretra.activity.ChatActivity_;
import com.dorretra.activity.MessageListActivity;
import com.dorretra.application.AppController;
import com.dorretra.beans.MessageListBean;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.Global;

import java.util.ArrayList;
import java.util.Locale;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolderExploreList> {

    private Context context;
    /**
     * The list on screen. filter and changeLastMsg change it in place, so the constructor's
     * listBeans object changes too.
     */
    private ArrayList<MessageListBean> listData;
    /**
     * The full set for filter. It must be a different list object from listBeans, because filter
     * clears listData before copying from it.
     */
    private ArrayList<MessageListBean> mainList;

    private Activity activity;
    private SimpleImageLoader imageLoader;

    public MessageListAdapter(Context context, Activity activity, ArrayList<MessageListBean> listBeans, ArrayList<MessageListBean> mainList) {
        this.context = context;
        this.activity = activity;
        listData = listBeans;
        this.mainList = mainList;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_message, parent, false);
        return new ViewHolderExploreList(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {
        MessageListBean beanData = listData.get(position);
        holder.bind(beanData);

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context;
        private CircularImageView userImage;
        /**
         * The pending picture load of the row this holder last showed, kept so that bind can
         * cancel it.
         */
        private ImageLoader.ImageContainer imageRequest;
        private TextView name, message, time, countTxt;

        private ViewGroup viewGroup;

        public ViewHolderExploreList(View itemView, Context context) {
            super(itemView);
            this.context = context;

            viewGroup = itemView.findViewById(R.id.list_message);
            name = itemView.findViewById(R.id.participant_name);
            message = itemView.findViewById(R.id.last_message);
            time = itemView.findViewById(R.id.time_txt);
            countTxt = itemView.findViewById(R.id.count);

            userImage = itemView.findViewById(R.id.part_image);
            itemView.setOnClickListener(this);
        }

        public void bind(MessageListBean bean) {
            Global.setFont(viewGroup, Global.notoRegular);
            // A null image URL sets the placeholder directly. Otherwise the placeholder shows
            // while loading and on error.
            // A picture still loading for the row this holder showed before is not wanted.
            if (imageRequest != null) {
                imageRequest.cancelRequest();
                imageRequest = null;
            }
            if (bean.getThread_user_profile_image() != null) {
                imageRequest = imageLoader.get(bean.getThread_user_profile_image(),
                        ImageLoader.getImageListener(userImage,
                                R.drawable.placeholder,
                                R.drawable.placeholder));
            } else {
                userImage.setImageResource(R.drawable.placeholder);
            }
            name.setText(bean.getThread_user_full_name());
            message.setText(bean.getMessage_text());
            // Count "0" or a null count hides the unread badge.
            if (bean.getCount_msg() != null) {
                if (bean.getCount_msg().equalsIgnoreCase("0"))
                    countTxt.setVisibility(View.GONE);
                else {
                    countTxt.setVisibility(View.VISIBLE);
                    countTxt.setText(bean.getCount_msg());
                }
            } else {
                countTxt.setVisibility(View.GONE);
            }
            CustomDateTime customDateTime = new CustomDateTime();
            String currentTime = customDateTime.getCurrentTime();
            // The time text is the gap between the current time and the message's created date,
            // both handed to CustomDateTime as strings.
            time.setText(customDateTime.getDifference(currentTime, bean.getCreated_date()));
        }

        @Override
        public void onClick(View view) {

            // pos indexes listData as it stands at the tap, so in a filtered list it refers to the
            // filtered rows.
            int id = view.getId(), pos = getAdapterPosition();
            Intent intent;
            switch (id) {
                default:
                    intent = new Intent(activity, ChatActivity_.class);
                    intent.putExtra("group_id", listData.get(pos).getMessage_group_id());
                    intent.putExtra("profile_pic", listData.get(pos).getThread_user_profile_image());
                    intent.putExtra("user_name", listData.get(pos).getThread_user_full_name());
                    // The position follows listData's order at the tap, the same order that
                    // changeLastMsg indexes.
                    intent.putExtra("pos", pos);
                    intent.putExtra("receiver_id", listData.get(pos).getThread_user_id());
                    // The adapter is handed over through a static field rather than through the
                    // Intent.
                    ChatActivity.messageListAdapter = MessageListAdapter.this;
                    context.startActivity(intent);
                    // Sets the enter and exit animations for this transition, so it must come
                    // right after startActivity.
                    activity.overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                    break;
            }

        }
    }

    public void filter(String charText, MessageListActivity activity) {
        charText = charText.toLowerCase(Locale.getDefault());
        listData.clear();
        // An empty query restores all threads in mainList's order.
        if (charText.length() == 0) {
            listData.addAll(mainList);
        } else {
            for (MessageListBean messageBean : mainList) {
                // Matches on the thread user name shown in the row.
                String name = messageBean.getThread_user_full_name();
                if (name != null && name.toLowerCase(Locale.getDefault()).contains(charText.toLowerCase())) {
                    listData.add(messageBean);
                }
            }
        }

        // With no matches the activity switches to its empty layout; otherwise it shows the list.
        if (listData.size() == 0) {
            activity.setLayout(true);
        } else {
            activity.setLayout(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Updates the text and date and zeroes the unread count of the row at pos in listData; mainList
     * holds the same bean, so it changes too. It then moves the row to the top of listData only.
     */
    public void changeLastMsg(int pos, String msg, String date) {
        listData.get(pos).setMessage_text(msg);
        listData.get(pos).setCreated_date(date);
        listData.get(pos).setCount_msg("0");
        MessageListBean listBean = listData.get(pos);
        listData.add(0, listBean);
        // Inserting at 0 shifts the old entry up by one, so it is removed at pos + 1. For example,
        // pos 2 in [A,B,C,D] gives [C,A,B,C,D], then [C,A,B,D]; pos 0 leaves the order unchanged.
        listData.remove(pos + 1);
        notifyDataSetChanged();
    }

}
