/*
 * Lists a participant's booked classes, one row per Classes bean, in either an upcoming mode or a
 * history mode chosen by isHistory. In upcoming mode a tap on a row marks it selected and shows
 * its viewDelLayout overlay, and the delete, detail and share controls answer clicks. mselected
 * records the selected row, and each change is followed by notifyDataSetChanged so every row
 * rebinds and at most one overlay shows. In history mode a row tap opens the class details
 * directly, and a status icon reflects the refund state. A delete tap hands the booking id to
 * PClassesActivity.setCancellation.
 */
package com.dorretra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.activity.ClassDetailActivity_;
import com.dorretra.activity.participant.PClassesActivity;
import com.dorretra.beans.Classes;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class SignUpAdapter extends RecyclerView.Adapter<SignUpAdapter.ViewHolderExploreList> {

    /**
     * Adapter position of the row whose overlay is open, or -1 for none. Example: tapping row 3
     * sets 3, every row rebinds, row 3 shows its overlay and the others hide theirs. A tap on the
     * overlay, or opening details, resets it to -1.
     */
    private int mselected = -1;
    private Context context;
    private ArrayList<Classes> classesList;
    private Activity activity;
    /**
     * Receives the booking id when a delete control is tapped.
     */
    private PClassesActivity delActivity;
    /**
     * Fixed for the adapter's life. It decides which click listeners the holders register and
     * whether the status icon can show.
     */
    private boolean isHistory;

    public SignUpAdapter(Context context, PClassesActivity activity, Activity hostActivity,
                         ArrayList<Classes> classes, boolean isHistory) {
        this.context = context;
        this.classesList = classes;
        this.activity = hostActivity;
        this.delActivity = activity;
        this.isHistory = isHistory;
    }

    @Override
    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_my_class_history_layout, parent, false);
        return new ViewHolderExploreList(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {
        Classes classesBean = classesList.get(position);
        holder.bind(classesBean, position);
    }


    @Override
    public int getItemCount() {
        return classesList.size();
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ViewGroup viewGroup;
        private Context context;
        private TextView className, time, date, instructName;
        private ImageView statusImg;
        private LinearLayout detailLayout, shareLayout, delLayout, viewDelLayout;

        public ViewHolderExploreList(View itemView, Context context) {
            super(itemView);
            this.context = context;
            className = (TextView) itemView.findViewById(R.id.class_name);
            time = (TextView) itemView.findViewById(R.id.time);
            date = (TextView) itemView.findViewById(R.id.date);
            instructName = (TextView) itemView.findViewById(R.id.instructor_name);
            viewGroup = (ViewGroup) itemView.findViewById(R.id.my_class_history_layout);
            statusImg = (ImageView) itemView.findViewById(R.id.status_img);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detail_layout);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.share_layout);
            delLayout = (LinearLayout) itemView.findViewById(R.id.delete);
            viewDelLayout = (LinearLayout) itemView.findViewById(R.id.view_del_layout);

            viewDelLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // The constructor reads the outer isHistory. In history mode these three controls get
            // no listener from here, so taps on them reach none of the onClick branches.
            if (!isHistory) {
                delLayout.setOnClickListener(this);
                detailLayout.setOnClickListener(this);
                shareLayout.setOnClickListener(this);
            }
        }

        public void bind(final Classes classesBean, int position) {
            Global.setFont(viewGroup, Global.sigRegular);
            // Loaded on every bind but started only when this row is the selected one.
            Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            instructName.setText(classesBean.getInstructor_name());
            // A null name or type is concatenated as the text "null", for example "Yoga (null)".
            className.setText(classesBean.getClass_name() + " (" + classesBean.getClass_type() + ")");
            CustomDateTime customDateTime = new CustomDateTime();
            // Three cases. No group type hides both date and time. A private class shows "Private"
            // in place of times and hides the date. Any other type shows the formatted booking
            // date and a "start - end" range built from the two formatted times.
            if (classesBean.getGroup_type() != null) {
                time.setVisibility(View.VISIBLE);
                if (classesBean.getGroup_type().equalsIgnoreCase("private") ||
                        classesBean.getGroup_type().equalsIgnoreCase("Private")) {
                    time.setText("Private");
                    // INVISIBLE rather than GONE keeps the date's space in the row layout.
                    date.setVisibility(View.INVISIBLE);
                } else {
                    date.setVisibility(View.VISIBLE);
                    String classStart = customDateTime.changeTimeFormat(classesBean.getClass_datetime());
                    String classEnd = customDateTime.changeTimeFormat(classesBean.getClass_datetime_end());
                    date.setText(customDateTime.changeDateFormat(classesBean.getBookingdate()));
                    time.setText(classStart + " - " + classEnd);
                }
            } else {
                date.setVisibility(View.INVISIBLE);
                time.setVisibility(View.INVISIBLE);
            }

            if (isHistory) {
                statusImg.setVisibility(View.VISIBLE);
                // Refund status "1" shows the not-verified icon, "2" shows the refund icon, and
                // any other non-null value shows the verified icon. A null status hides the icon
                // and frees its space.
                if (classesBean.getRefund_status() != null) {
                    if (classesBean.getRefund_status().equalsIgnoreCase("1")) {
                        statusImg.setBackgroundResource(R.drawable.ic_not_verified);
                    } else if (classesBean.getRefund_status().equalsIgnoreCase("2")) {
                        statusImg.setBackgroundResource(R.drawable.ic_refund);
                    } else {
                        statusImg.setBackgroundResource(R.drawable.ic_verified);
                    }
                } else
                    statusImg.setVisibility(View.GONE);
            } else
                statusImg.setVisibility(View.GONE);

            // The selected row drops its row-level listener, so another tap on the row body does
            // not run the default branch again. The else branch restores the listener because a
            // recycled holder may have been the selected row before.
            if (mselected == position) {
                itemView.setOnClickListener(null);
                viewDelLayout.setVisibility(View.VISIBLE);
                viewDelLayout.startAnimation(anim);
            } else {
                itemView.setOnClickListener(this);
                viewDelLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Read at click time rather than captured in bind, because positions shift when items
            // are inserted, removed or moved.
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.delete:
                    delActivity.setCancellation(classesList.get(position).getClass_booking_id());
                    break;
                case R.id.detail_layout:
                    Intent intent = new Intent(context, ClassDetailActivity_.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("class_id", classesList.get(position).getClass_id());
                    intent.putExtra("booking_date", classesList.get(position).getBookingdate());
                    // is_history is always true on this path, while is_p_history carries this
                    // adapter's mode.
                    intent.putExtra("is_history", true);
                    intent.putExtra("is_p_history", isHistory);
                    context.startActivity(intent);
                    // Clears the selection so no overlay is open when the list shows again.
                    mselected = -1;
                    notifyDataSetChanged();
                    break;
                case R.id.share_layout:
                    // Without a share link the tap does nothing.
                    if (classesList.get(position).getShare_link() != null) {
                        String shareBody = "Your friend has just shared Dorretra Athletics Class they have joined! Welcome! Click this link to see the class details and join together.\n"
                                + classesList.get(position).getShare_link();
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Dorretra Athletics");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        context.startActivity(Intent.createChooser(sharingIntent, "Share link!"));
                    }
                    break;
                // A tap on the overlay itself closes it.
                case R.id.view_del_layout:
                    mselected = -1;
                    notifyDataSetChanged();
                    break;
                // Reached for taps on the row itself (itemView), the only other view given this
                // listener.
                default:
                    if (isHistory) {
                        Intent i = new Intent(context, ClassDetailActivity_.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("class_id", classesList.get(position).getClass_id());
                        i.putExtra("booking_date", classesList.get(position).getBookingdate());
                        i.putExtra("is_history", true);
                        i.putExtra("is_p_history", isHistory);
                        context.startActivity(i);
                    } else {
                        mselected = position;
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
