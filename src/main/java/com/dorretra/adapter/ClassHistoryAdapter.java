/*
 * Lists past classes in a RecyclerView, one list_class row each, showing the class name, a time
 * range and date (or "Private" with no date) and the participant count. The holder is the click
 * listener for the whole row and for its participant area. A tap on the participant area opens the
 * participant list, but only when the class has sign-ups; any other tap opens the class detail.
 * Both screens receive the class id with is_history set to true, and both are started from the
 * stored context.
 */
package com.dorretra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.activity.ClassDetailActivity_;
import com.dorretra.activity.ClassParticipantsActivity_;
import com.dorretra.beans.Classes;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class ClassHistoryAdapter extends RecyclerView.Adapter<ClassHistoryAdapter.ViewHolderExploreList> {

    private Context context;
    private ArrayList<Classes> classesList;
    private Activity activity;

    public ClassHistoryAdapter(Context context, Activity activity, ArrayList<Classes> classes) {
        this.context = context;
        this.classesList = classes;
        this.activity = activity;
    }

    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached; RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_class, parent, false);
        return new ViewHolderExploreList(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {
        Classes classesBean = classesList.get(position);
        holder.bind(classesBean);
    }

    @Override
    public int getItemCount() {
        return classesList.size();
    }


    public class ViewHolderExploreList extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private TextView className;
        private LinearLayout participantLayout;
        private TextView time;
        private TextView date;
        private TextView number_part;
        private ViewGroup viewGroup;


        /**
         * Views are looked up once per holder here; bind only sets their content as rows are
         * recycled.
         */
        public ViewHolderExploreList(View itemView, Context context) {
            super(itemView);
            this.context = context;
            className = (TextView) itemView.findViewById(R.id.class_name);
            participantLayout = (LinearLayout) itemView.findViewById(R.id.participant_layout);
            time = (TextView) itemView.findViewById(R.id.time);
            date = (TextView) itemView.findViewById(R.id.date);
            number_part = (TextView) itemView.findViewById(R.id.number_part);
            viewGroup = (ViewGroup) itemView.findViewById(R.id.item_class);
            itemView.setOnClickListener(this);
            participantLayout.setOnClickListener(this);
        }

        public void bind(final Classes classesBean) {
            Global.setFont(viewGroup, Global.sigRegular);
            className.setText(classesBean.getClass_name());
            CustomDateTime customDateTime = new CustomDateTime();
            // Any case of "private" matches; such a row shows "Private" and hides the date with
            // INVISIBLE, which keeps its space so the row layout does not shift.
            if (classesBean.getGroup_type().equalsIgnoreCase("private") || classesBean.getGroup_type().equalsIgnoreCase("Private") ) {
                time.setText("Private");
                date.setVisibility(View.INVISIBLE);
            } else {

               // Start and end times come from the two datetimes, while the date below comes from
               // the start datetime only.
               String startTime = customDateTime.changeTimeFormat(classesBean.getClass_datetime());
                String endTime = customDateTime.changeTimeFormat(classesBean.getClass_datetime_end());


                // Visibility is restored because a recycled holder may last have shown a private
                // row.
                date.setVisibility(View.VISIBLE);


                date.setText(customDateTime.changeDateFormat(classesBean.getClass_datetime()));
                time.setText(startTime + " - " + endTime);

            }

            className.setText(classesBean.getClass_name());
            // A count of 3 reads "3 Participants".
            number_part.setText(classesBean.getSignupuser() + " Participants");



        }


        @Override
        public void onClick(View view) {
            // Position is read at click time, so it follows list changes made after binding. A row
            // whose place is being changed has none, and its tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (view.getId()) {

                case R.id.participant_layout:
                    // A class with no sign-ups does nothing on this tap; the break keeps it from
                    // falling through to the detail screen.
                    if (classesList.get(position).getSignupuser() != 0) {
                        Intent part = new Intent(context, ClassParticipantsActivity_.class);
                        part.putExtra("class_id", classesList.get(position).getClass_id());
                        part.putExtra("is_history", true);
                        // NEW_TASK lets startActivity work from a context that is not an activity;
                        // CLEAR_TOP finishes the activities above an existing instance of the
                        // target in the task.
                        part.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(part);
                    }
                    break;
                // Reached by taps on the row itself, the only other view this holder listens to.
                default:
                    Intent intent = new Intent(context, ClassDetailActivity_.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("class_id", classesList.get(position).getClass_id());
                    intent.putExtra("is_history", true);
                    // booking_date is the raw class_datetime, not the formatted text shown in the
                    // row.
                    intent.putExtra("booking_date",classesList.get(position).getClass_datetime());
                    intent.putExtra("by_motivator",true);
                    context.startActivity(intent);
                    break;

            }
        }
    }
}
