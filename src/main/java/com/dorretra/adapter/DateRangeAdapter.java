/*
 * Lists the dates of one class with their booking counts. From a row the user can share a class
 * link, cancel an upcoming date, or open the participants booked on that date. The adapter holds
 * the class id and a history flag from ClassParticipantsActivity. bind picks the icons and the
 * active touch targets from each date's status, and onClick tells the three targets apart by view
 * id. Cancelling goes through a ConnectionMessageDialog, which is given the activity, the class id
 * and the row's date.
 */
package com.dorretra.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.activity.ClassParticipantsActivity;
import com.dorretra.activity.ParticipantDetailActivity_;
import com.dorretra.beans.DateRangeBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class DateRangeAdapter extends RecyclerView.Adapter<DateRangeAdapter.ViewHolderExploreList> {

    private Context context;
    private ArrayList<DateRangeBean> dateRangeList;
    private ClassParticipantsActivity activity;
    /**
     * One dialog helper serves all rows. It receives the activity on each cancel rather than
     * holding it.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * True for past dates, which never offer cancel and show only the verified or not-verified
     * mark.
     */
    private boolean isHistory;
    /**
     * The same class id is sent for every row; each row adds only its own date.
     */
    private String classId;

    public DateRangeAdapter(Context context,
                            ArrayList<DateRangeBean> dateRangeBeans,
                            ClassParticipantsActivity act, boolean isHistory, String classId) {
        this.context = context;
        dateRangeList = dateRangeBeans;
        activity = act;
        this.isHistory = isHistory;
        this.classId = classId;
    }

    @Override
    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_date_range, parent, false);
        return new ViewHolderExploreList(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {
        DateRangeBean bean = dateRangeList.get(position);
        holder.bind(bean);
    }

    @Override
    public int getItemCount() {
        return dateRangeList.size();
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private TextView dateText;
        private TextView partNumb;
        private LinearLayout deleteLayout;
        private LinearLayout shareLayout;
        private ImageView delImage, statusImg;
        private TextView delText;

        private ViewGroup viewGroup;

        public ViewHolderExploreList(View itemView, Context context) {
            super(itemView);
            this.context = context;

            dateText = itemView.findViewById(R.id.date_text);
            partNumb = itemView.findViewById(R.id.number_part);
            viewGroup = itemView.findViewById(R.id.list_date_range);
            deleteLayout = itemView.findViewById(R.id.delete);
            shareLayout = itemView.findViewById(R.id.share_layout);
            statusImg = itemView.findViewById(R.id.status_img);
            delImage = itemView.findViewById(R.id.delete_icon);
            delText = itemView.findViewById(R.id.delete_text);
        }

        public void bind(DateRangeBean bean) {
            Global.setFont(viewGroup, Global.sigRegular);
            CustomDateTime customDateTime = new CustomDateTime();
            dateText.setText(customDateTime.changeDateFormat(bean.getClass_date()));
            // For example, a count of 3 shows "3 Participants" and a count of 0 shows "0
            // Participants".
            partNumb.setText(bean.getClass_booked_num() + " Participants");
            shareLayout.setOnClickListener(this);
            // With no bookings there is no one to list, so the row is not clickable. The listener
            // is also cleared because a recycled holder may still carry one from a row that had
            // bookings.
            if (bean.getClass_booked_num() != 0)
                itemView.setOnClickListener(this);
            else
                itemView.setOnClickListener(null);

            // In history the delete icon is hidden for every status. Status "2" gets the verified
            // mark and any other status gets the not-verified mark.
            if (isHistory) {
                delImage.setVisibility(View.GONE);
                if (bean.getClass_status().equalsIgnoreCase("2")) {
                    delImage.setVisibility(View.GONE);
                    statusImg.setVisibility(View.VISIBLE);
                    statusImg.setBackgroundResource(R.drawable.ic_verified);
                } else {
                    delImage.setVisibility(View.GONE);
                    statusImg.setVisibility(View.VISIBLE);
                    statusImg.setBackgroundResource(R.drawable.ic_not_verified);
                }
            } else {
                // Status "0" is the only case that shows the delete icon and hooks up the cancel
                // touch; the status mark is hidden then.
                if (bean.getClass_status().equalsIgnoreCase("0")) {
                    deleteLayout.setOnClickListener(this);
                    delImage.setVisibility(View.VISIBLE);
                    statusImg.setVisibility(View.GONE);
                } else {
                    // Status "2" gets the verified mark and anything else gets the not-verified
                    // mark, matching the history branch.
                    if (bean.getClass_status().equalsIgnoreCase("2")) {
                        delImage.setVisibility(View.GONE);
                        statusImg.setVisibility(View.VISIBLE);
                        statusImg.setBackgroundResource(R.drawable.ic_verified);
                    } else {
                        delImage.setVisibility(View.GONE);
                        statusImg.setVisibility(View.VISIBLE);
                        statusImg.setBackgroundResource(R.drawable.ic_not_verified);
                    }
                }
            }
            // The word beside the delete icon shows and hides with it.
            delText.setVisibility(delImage.getVisibility());
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            final int pos = getAdapterPosition();
            Intent intent;
            // Touches are told apart by the id of the view clicked: the delete layout, the share
            // layout, and anything else, which here is the whole row.
            switch (id) {
                case R.id.delete:
                    // Opens the cancel dialog for this row's date of the adapter's class.
                    cDialog.setCancelReason(activity, classId, dateRangeList.get(pos).getClass_date());
                    break;

                case R.id.share_layout:
                    // A row without a share link ignores the share touch.
                    if (dateRangeList.get(pos).getShare_link() != null) {
                        String shareContent = "Your friend has just shared Dorretra Athletics Class! Welcome! Click this link to see the class details and join.\n" + dateRangeList.get(pos).getShare_link();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dorretra Athletics");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        // A chooser lets the user pick the sending app each time instead of a
                        // remembered default.
                        context.startActivity(Intent.createChooser(sendIntent, "Share link!"));
                    }
                    break;

                default:
                    // A row tap opens the participant detail screen for this class and date, and
                    // passes the history flag along.
                    intent = new Intent(context, ParticipantDetailActivity_.class);
                    intent.putExtra("class_id", classId);
                    intent.putExtra("booking_date", dateRangeList.get(pos).getClass_date());
                    intent.putExtra("is_history", isHistory);
                    context.startActivity(intent);
                    break;
            }
        }
    }
}
