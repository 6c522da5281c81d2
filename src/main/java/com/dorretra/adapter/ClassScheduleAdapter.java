/*
 * Lists scheduled classes in a RecyclerView using the list_my_class_history_layout row, showing
 * the class name, "By :" with the instructor and, depending on group_type, a time range, date and
 * location. Tapping any row opens the class detail screen with the class id and its raw start
 * datetime as booking_date. Holders read from the same list object as the adapter, so the position
 * from getAdapterPosition indexes the list the rows were bound from.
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

import com.dorretra.R;
import com.dorretra.activity.ClassDetailActivity_;
import com.dorretra.beans.Classes;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class ClassScheduleAdapter extends RecyclerView.Adapter<ClassScheduleAdapter.ViewHolderExploreList> {

    private Context context;
    private ArrayList<Classes> classesList;
    private Activity activity;

    public ClassScheduleAdapter(Context context, Activity activity, ArrayList<Classes> classes) {
        this.context = context;
        this.classesList = classes;
        this.activity = activity;
    }

    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with parent for its layout params but left for RecyclerView to attach.
        View view = LayoutInflater.from(context).inflate(R.layout.list_my_class_history_layout, parent, false);
        return new ViewHolderExploreList(view, context, classesList);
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
        private Context context;
        private ArrayList<Classes> classesList;
        private TextView className;
        private ViewGroup viewGroup;
        private TextView headTxt;
        private TextView instructorName;
        private TextView time;
        private TextView date;
        private TextView location;

        public ViewHolderExploreList(View itemView, Context context, ArrayList<Classes> classesList) {
            super(itemView);
            this.context = context;
            this.classesList = classesList;
            className = (TextView) itemView.findViewById(R.id.class_name);
            viewGroup = (ViewGroup) itemView.findViewById(R.id.my_class_history_layout);
            headTxt = (TextView) itemView.findViewById(R.id.text_head);
            instructorName = (TextView) itemView.findViewById(R.id.instructor_name);
            time = (TextView) itemView.findViewById(R.id.time);
            date = (TextView) itemView.findViewById(R.id.date);
            location = (TextView) itemView.findViewById(R.id.location);


            itemView.setOnClickListener(this);
        }

        public void bind(final Classes classesBean, int position) {

            // The label and instructor are set on every bind, whatever the group type.
            headTxt.setText("By :");
            instructorName.setText(classesBean.getInstructor_name());
            Global.setFont(viewGroup, Global.sigRegular);
            CustomDateTime customDateTime = new CustomDateTime();
            // Every row shows its name; a null group_type shows no time, date or location.
            className.setText(classesBean.getClass_name());
            if (classesBean.getGroup_type() != null) {
                if (classesBean.getGroup_type().equalsIgnoreCase("Private") || classesBean.getGroup_type().equalsIgnoreCase("private")) {
                    time.setText("Private");
                    className.setText(classesBean.getClass_name());
                    // The date is hidden with INVISIBLE, and a private row shows no location.
                    date.setVisibility(View.INVISIBLE);
                    location.setVisibility(View.GONE);
                } else {
                    if (classesBean.getReoccur_value().equalsIgnoreCase("onetime")) {
                        className.setText(classesBean.getClass_name());
                    } else {
                        className.setText(classesBean.getClass_name());
                    }
                    // The date is the start date alone, whether the class is one-time or
                    // recurring.
                    date.setText(customDateTime.changeDateFormat(classesBean.getClass_datetime()));
                    String startTime = customDateTime.changeTimeFormat(classesBean.getClass_datetime());
                    String endTime = customDateTime.changeTimeFormat(classesBean.getClass_datetime_end());
                    // The shown range uses the bean's preformatted start and end strings joined by
                    // " - ".
                    time.setText(classesBean.getClass_format_time_start() + " - " + classesBean.getClass_format_time_end());

                    // Visibility is restored because a recycled holder may last have shown a
                    // private or untyped row.
                    date.setVisibility(View.VISIBLE);
                    // An empty location hides the line with GONE so it takes no space; any other
                    // text shows it.
                    if (classesBean.getClass_location().equalsIgnoreCase("")) {
                        location.setVisibility(View.GONE);
                    } else {
                        location.setVisibility(View.VISIBLE);
                        location.setText(classesBean.getClass_location());
                    }
                }
            } else {
                // Time is cleared rather than hidden, so the view shows empty text instead of a
                // previous row's time.
                time.setText("");
                date.setVisibility(View.INVISIBLE);
                location.setVisibility(View.GONE);
            }


        }


        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Only the row itself has this listener, so the switch has nothing but its default
            // case.
            switch (view.getId()) {
                default:
                    Intent intent = new Intent(context, ClassDetailActivity_.class);
                    // NEW_TASK lets the start work from a non-activity context; CLEAR_TOP finishes
                    // activities above an existing detail screen in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("class_id", classesList.get(position).getClass_id());
                    // No is_history or by_motivator extras are added here, unlike the motivator
                    // lists.
                    intent.putExtra("booking_date",classesList.get(position).getClass_datetime());
                    context.startActivity(intent);
                    break;

            }
        }
    }


}
