/*
 * Lists the people booked on a class date with their picture, name and a refund mark; rows don't
 * respond to touch. Each bind cancels the holder's earlier picture request before starting a new
 * one, and picks the mark from the refund status.
 */
package com.dorretra.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.toolbox.ImageLoader;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.dorretra.R;
import com.dorretra.application.AppController;
import com.dorretra.beans.ParticipantBean;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ViewHolderExploreList> {

    private Context context;
    /**
     * Shown in the order given; this adapter never filters or reorders it.
     */
    private ArrayList<ParticipantBean> participantBeanList;

    private Activity activity;
    private SimpleImageLoader imageLoader;

    public ParticipantAdapter(Context context, Activity activity, ArrayList<ParticipantBean> participantBeans) {
        this.context = context;
        participantBeanList = participantBeans;
        this.activity = activity;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_participant, parent, false);
        // The holder receives the same list object, not a copy.
        return new ViewHolderExploreList(view, context, participantBeanList);
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {

        ParticipantBean participantBean = participantBeanList.get(position);
        holder.bind(participantBean);

    }

    @Override
    public int getItemCount() {
        return participantBeanList.size();
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder {

        private Context context;
        private ArrayList<ParticipantBean> participantBeanList;

        private TextView partName;
        private CircularImageView profileImg;
        /**
         * The pending picture load of the row this holder last showed, kept so that bind can
         * cancel it.
         */
        private ImageLoader.ImageContainer imageRequest;
        private ImageView statusImg;

        private ViewGroup viewGroup;

        public ViewHolderExploreList(View itemView, Context context,
                                     ArrayList<ParticipantBean> participantBean) {
            super(itemView);
            this.context = context;
            participantBeanList = participantBean;

            partName = itemView.findViewById(R.id.participant_name);
            statusImg = itemView.findViewById(R.id.status_img);
            viewGroup = itemView.findViewById(R.id.part_list);
            profileImg = itemView.findViewById(R.id.part_image);
        }

        public void bind(ParticipantBean bean) {
            Global.setFont(viewGroup, Global.sigRegular);
            partName.setText(bean.getBooking_user_full_name());

            // A null picture URL sets the placeholder directly. Otherwise the placeholder shows
            // while loading and on error.
            // A picture still loading for the row this holder showed before is not wanted.
            if (imageRequest != null) {
                imageRequest.cancelRequest();
                imageRequest = null;
            }
            if (bean.getBooking_user_profile_pic() != null) {
                imageRequest = imageLoader.get(bean.getBooking_user_profile_pic(),
                        ImageLoader.getImageListener(profileImg,
                                R.drawable.placeholder,
                                R.drawable.placeholder));
            } else {
                profileImg.setImageResource(R.drawable.placeholder);
            }

            // Refund status "0" gets the verified mark and any other value the not-verified mark;
            // every row shows one of the two.
            if (bean.getRefund_status().equalsIgnoreCase("0")) {
                statusImg.setVisibility(View.VISIBLE);
                statusImg.setBackgroundResource(R.drawable.ic_verified);
            } else {
                statusImg.setVisibility(View.VISIBLE);
                statusImg.setBackgroundResource(R.drawable.ic_not_verified);
            }
        }
    }
}
