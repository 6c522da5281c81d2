/*
 * Lists a motivator's own classes in a RecyclerView and lets one row at a time expand into an
 * edit, delete and view strip. mselected holds the expanded row's position, or -1 for none; clicks
 * change it and then call notifyDataSetChanged, so every row rebinds and shows or hides its strip.
 * Edit opens AddClassActivity for a result through MClassesActivity, and update, addClass and
 * deleteClassAdapter change the shared list and refresh it. Holders read classes from the same
 * list object as the adapter, so these changes reach click handling without being handed over.
 */
package com.dorretra.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.activity.ClassDetailActivity_;
import com.dorretra.activity.ClassParticipantsActivity_;
import com.dorretra.activity.motivator.AddClassActivity_;
import com.dorretra.activity.motivator.MClassesActivity;
import com.dorretra.beans.Classes;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ViewHolderExploreList> {

    private Context context;
    private ArrayList<Classes> classesList;
    /**
     * Only one position can be expanded at a time; each rebind compares it with the row's own
     * position.
     */
    private int mselected = -1;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    private MClassesActivity activity;
    private boolean isRYU;

    public ClassListAdapter(Context context, MClassesActivity activity, ArrayList<Classes> classes, boolean isRYU) {
        this.context = context;
        this.classesList = classes;
        this.activity = activity;
        this.isRYU = isRYU;
    }

    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_class, parent, false);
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

    public void addClass(Classes classBean) {
        // New classes go to the top, so every existing row moves down by one.
        classesList.add(0, classBean);
        notifyDataSetChanged();
    }

    public void update(Classes classBean, int position) {
        // On an empty list set would throw, so the class is appended instead; with 3 classes and
        // position 1, the second entry is replaced.
        if (classesList.size() == 0) {
            classesList.add(classBean);
        } else {
            classesList.set(position, classBean);
        }
        notifyDataSetChanged();
    }

    public void deleteClassAdapter(int deletePos) {
        // blankList is called as soon as the last class is removed, before the rebind. The row
        // that moves into the removed one's place does not open expanded.
        classesList.remove(deletePos);
        mselected = -1;
        if (classesList.size() == 0)
            activity.blankList();
        notifyDataSetChanged();
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private ArrayList<Classes> classesList;
        private TextView className;
        private LinearLayout participantLayout;
        private LinearLayout editDelLayout;
        private TextView time;
        private TextView date;
        private TextView number_part;
        private ViewGroup viewGroup;
        private LinearLayout editLayout;
        private LinearLayout delLayout;
        private LinearLayout viewLayout;

        /**
         * The holder listens to six views; onClick tells them apart by view id.
         */
        public ViewHolderExploreList(View itemView, Context context, ArrayList<Classes> classesList) {
            super(itemView);
            this.context = context;
            this.classesList = classesList;
            className = (TextView) itemView.findViewById(R.id.class_name);
            participantLayout = (LinearLayout) itemView.findViewById(R.id.participant_layout);
            editDelLayout = (LinearLayout) itemView.findViewById(R.id.edit_del_layout);
            time = (TextView) itemView.findViewById(R.id.time);
            date = (TextView) itemView.findViewById(R.id.date);
            number_part = (TextView) itemView.findViewById(R.id.number_part);
            viewGroup = (ViewGroup) itemView.findViewById(R.id.item_class);
            editLayout = (LinearLayout) itemView.findViewById(R.id.edit);
            delLayout = (LinearLayout) itemView.findViewById(R.id.delete);
            viewLayout = (LinearLayout) itemView.findViewById(R.id.view);
            itemView.setOnClickListener(this);
            editLayout.setOnClickListener(this);
            participantLayout.setOnClickListener(this);
            delLayout.setOnClickListener(this);
            editDelLayout.setOnClickListener(this);
            viewLayout.setOnClickListener(this);
        }

        public void bind(final Classes classesBean, int position) {
            Global.setFont(viewGroup, Global.sigRegular);
            // The animation is loaded on every bind but played only on the expanded row.
            Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            className.setText(classesBean.getClass_name());
            CustomDateTime customDateTime = new CustomDateTime();
            if (classesBean.getGroup_type().equalsIgnoreCase("private") || classesBean.getGroup_type().equalsIgnoreCase("Private")) {
                time.setText("Private");
                date.setVisibility(View.INVISIBLE);
            } else {

                String startTime = customDateTime.changeTimeFormat(classesBean.getClass_datetime());
                String endTime = customDateTime.changeTimeFormat(classesBean.getClass_datetime_end());
                time.setText(startTime + " - " + endTime);
                date.setVisibility(View.VISIBLE);
                // A one-time class shows its start date; any other reoccur value shows two lines:
                // the start date, then "- " and the end date from class_end_date.
                if (classesBean.getReoccur_value().equalsIgnoreCase("onetime"))
                    date.setText(customDateTime.changeDateFormat(classesBean.getClass_datetime()));
                else {
                    date.setText(customDateTime.changeDateFormat(classesBean.getClass_datetime()) + "\n- " + customDateTime.changeDateFormat(classesBean.getClass_end_date()));
                }
            }


            className.setText(classesBean.getClass_name());
            participantLayout.setEnabled(true);
            // The expanded row drops its row listener so only the strip takes taps, and the strip
            // fades in on each rebind of that row.
            if (mselected == position) {
                itemView.setOnClickListener(null);
                editDelLayout.setVisibility(View.VISIBLE);
                editDelLayout.startAnimation(fadeIn);

            } else {
                editDelLayout.setVisibility(View.GONE);
                // Hiding the strip and restoring the listener matter because a recycled holder may
                // last have been the expanded row.
                itemView.setOnClickListener(this);
            }
            // Edit shows in both cases; delete shows only for a class with no sign-ups.
            if (classesBean.getSignupuser() != 0) {
                editLayout.setVisibility(View.VISIBLE);
                delLayout.setVisibility(View.GONE);
            } else {
                editLayout.setVisibility(View.VISIBLE);
                delLayout.setVisibility(View.VISIBLE);
            }


            number_part.setText(classesBean.getSignupuser() + " Participants");


        }


        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            switch (view.getId()) {
                // Opens for any participant count, zero included.
                case R.id.participant_layout:
                    Intent part = new Intent(context, ClassParticipantsActivity_.class);
                    part.putExtra("class_id", classesList.get(position).getClass_id());
                    part.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(part);
                    break;

                case R.id.edit:
                    Intent intent = new Intent(context, AddClassActivity_.class);
                    intent.putExtra("Class", classesList.get(position));
                    // The position travels with the class; update takes such an index to replace
                    // that entry.
                    intent.putExtra("position", position);
                    if (classesList.get(position).getSignupuser() != 0) {
                        // isEdit is set only when someone has signed up, and is absent otherwise.
                        intent.putExtra("isEdit", true);
                    }
                    // Started from the activity with request code 1, so the result goes to
                    // MClassesActivity; the strip then collapses.
                    activity.startActivityForResult(intent, 1);
                    mselected = -1;
                    notifyDataSetChanged();
                    break;
                case R.id.view:
                    // Opens the detail screen marked as history and by motivator, booked at the
                    // class's own start datetime, then collapses the strip.
                    intent = new Intent(context, ClassDetailActivity_.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("class_id", classesList.get(position).getClass_id());
                    intent.putExtra("is_history", true);
                    intent.putExtra("booking_date",classesList.get(position).getClass_datetime());
                    intent.putExtra("by_motivator",true);
                    context.startActivity(intent);
                    mselected = -1;
                    notifyDataSetChanged();
                    break;


                case R.id.delete:
                    // The list is not changed here; deleteClassAdapter removes the row.
                    cDialog.setCancelClass(activity, classesList.get(position).getClass_id());
                    break;
                // Tapping the strip's own background collapses it.
                case R.id.edit_del_layout:
                    mselected = -1;
                    notifyDataSetChanged();
                    break;
                // Any other view is the row itself: it becomes the expanded one, and the refresh
                // collapses whichever row was open before.
                default:
                    mselected = position;
                    notifyDataSetChanged();
            }
        }
    }
}
