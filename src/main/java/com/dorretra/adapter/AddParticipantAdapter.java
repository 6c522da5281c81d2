/*
 * Shows participants in a RecyclerView as rows with a picture, a name and a tick. The selection
 * lives in each ParticipantBean, not in the adapter: a tap flips the bean's flag and redraws the
 * list, and bind reads the flag back to show or hide the tick. setSelectAll writes one value into
 * every bean. Binding an unselected row also calls setCheck(false) on AddParticipantActivity.
 */
package com.dorretra.adapter;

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
import com.dorretra.activity.AddParticipantActivity;
import com.dorretra.application.AppController;
import com.dorretra.beans.ParticipantBean;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class AddParticipantAdapter extends RecyclerView.Adapter<AddParticipantAdapter.ViewHolderList> {

    private Context context;
    private AddParticipantActivity activity;
    private ArrayList<ParticipantBean> participantList;
    private SimpleImageLoader imageLoader;


    public AddParticipantAdapter(Context context, AddParticipantActivity activity, ArrayList<ParticipantBean> participantList) {
        this.context = context;
        this.activity = activity;
        this.participantList = participantList;
        // One image loader from the application singleton serves every row.
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public ViewHolderList onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.select_participant_item, parent, false);
        return new ViewHolderList(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolderList holder, int position) {

        final ParticipantBean bean = participantList.get(position);
        holder.bind(bean);
    }

    @Override
    public int getItemCount() {
        return participantList.size();
    }

    public class ViewHolderList extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircularImageView partImg;
        TextView heading;
        private ImageView checkBox;
        /**
         * The picture request still in flight for this row, kept so the next bind can cancel it.
         */
        private ImageLoader.ImageContainer imageRequest;
        private ViewGroup viewGroup;
        private Context context;

        public ViewHolderList(View itemView, Context context) {
            super(itemView);
            this.context = context;
            partImg = (CircularImageView) itemView.findViewById(R.id.part_image);
            heading = (TextView) itemView.findViewById(R.id.heading);
            checkBox = (ImageView) itemView.findViewById(R.id.checkbox_add);
            viewGroup = (ViewGroup) itemView.findViewById(R.id.select_participant_item);
            // The tick image and, once bound, the whole row share this holder's onClick.
            checkBox.setOnClickListener(this);
        }

        /**
         * The image is shown only for rows that have a booking user id. The name and tick are set
         * for every row.
         */
        public void bind(ParticipantBean participant) {
            Global.setFont(viewGroup, Global.sigRegular);
            // A picture still loading for the participant this row showed before is not wanted.
            if (imageRequest != null) {
                imageRequest.cancelRequest();
                imageRequest = null;
            }
            // INVISIBLE rather than GONE keeps the picture's space in rows without a booking user
            // id.
            if (participant.getBooking_user_id() != null) {
                partImg.setVisibility(View.VISIBLE);
                if (participant.getBooking_user_profile_pic() != null) {

                    // The placeholder shows while the picture loads and stays if loading fails.
                    imageRequest = imageLoader.get(participant
                            .getBooking_user_profile_pic(), ImageLoader
                            .getImageListener(partImg, R.drawable.placeholder,
                                    R.drawable.placeholder));


                } else {
                    partImg.setImageResource(R.drawable.placeholder);
                }
            } else {
                partImg.setVisibility(View.INVISIBLE);
            }
            // Each bind of an unselected row sends setCheck(false); with three rows and one
            // unselected, binding that row sends false even though the other two are selected.
            if (participant.isSelected()) {
                checkBox.setVisibility(View.VISIBLE);
            }
            else {
                checkBox.setVisibility(View.INVISIBLE);
                activity.setCheck(false);
            }
            heading.setText(participant.getBooking_user_full_name());
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {

            // The position is taken at click time, so the flag flipped belongs to the bean now
            // shown in this row; the full redraw updates its tick through bind.
            final int position = getAdapterPosition();
            ParticipantBean participant = participantList.get(position);

            if (participant.isSelected()) {
                participant.setSelected(false);
                notifyDataSetChanged();
            } else {
                participant.setSelected(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * With false, every bean is cleared, and each row bound by the redraw calls setCheck(false).
     */
    public void setSelectAll(boolean setAll) {

        for (int i = 0; i < participantList.size(); i++) {
            participantList.get(i).setSelected(setAll);
        }
        notifyDataSetChanged();
    }
}
