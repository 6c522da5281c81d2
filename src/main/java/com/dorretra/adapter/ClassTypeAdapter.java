/*
 * Shows class types as rows of a name over a picture, and opens the schedule screen for the one
 * tapped. The adapter keeps two lists: classType is what the RecyclerView shows, and mainList is
 * the full set. filter rebuilds classType from mainList by a case-insensitive name match and tells
 * ClassActivity whether anything is left. Each holder reads the same classType list, so after
 * filtering, a tap resolves against the filtered rows.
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
import com.android.volley.ui.NetworkImageView;
import com.dorretra.R;
import com.dorretra.activity.ClassActivity;
import com.dorretra.activity.ClassScheduleActivity_;
import com.dorretra.application.AppController;
import com.dorretra.beans.GroupType;
import com.dorretra.utils.Global;

import java.util.ArrayList;
import java.util.Locale;

public class ClassTypeAdapter extends RecyclerView.Adapter<ClassTypeAdapter.ViewHolderExploreList> {

    private Context context;
    /**
     * The list on screen. filter clears and refills it in place, so the list object passed to the
     * constructor changes with it.
     */
    private ArrayList<GroupType> classType;
    /**
     * The unfiltered source for filter. It must be a different list object from classTypes,
     * because filter clears classType before copying from this one.
     */
    private ArrayList<GroupType> mainList;
    /**
     * Passed unchanged to the schedule screen as the "group_type" extra.
     */
    private boolean isPrivate;
    private Activity activity;
    private SimpleImageLoader imageLoader;

    public ClassTypeAdapter(Context context, Activity activity, ArrayList<GroupType> classTypes, ArrayList<GroupType> mainList,
                            boolean isPrivate) {
        this.context = context;
        classType = classTypes;
        this.activity = activity;
        this.mainList = mainList;
        this.isPrivate = isPrivate;
        // One loader is shared through the application singleton, so rows reuse its cache.
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_class_type, parent, false);
        // The holder keeps a reference to the same classType list, not a copy, so positions from a
        // tap match what filter left.
        return new ViewHolderExploreList(view, context, classType);
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {

        GroupType groupType = classType.get(position);
        holder.bind(groupType);

    }

    @Override
    public int getItemCount() {
        return classType.size();
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context;
        private TextView classTypeName;
        private ArrayList<GroupType> classType;
        private NetworkImageView bgImage;
        private ViewGroup viewGroup;

        public ViewHolderExploreList(View itemView, Context context,
                                     ArrayList<GroupType> classType) {
            super(itemView);
            this.context = context;
            this.classType = classType;

            viewGroup = itemView.findViewById(R.id.class_type_layout);
            classTypeName = itemView.findViewById(R.id.class_type_name);
            bgImage = itemView.findViewById(R.id.bg_image);
            itemView.setOnClickListener(this);
        }

        public void bind(GroupType bean) {
            Global.setFont(viewGroup, Global.sigRegular);
            classTypeName.setText(bean.getName());
            bgImage.setImageUrl(bean.getImage(), imageLoader);
            bgImage.setDefaultImageResId(R.drawable.placeholder_img);
            bgImage.setErrorImageResId(R.drawable.placeholder_img);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The position is read at tap time, so it indexes the list as currently filtered.
            int pos = getAdapterPosition();
            Intent exploreIntent;
            switch (id) {
                default:
                    exploreIntent = new Intent(context, ClassScheduleActivity_.class);
                    exploreIntent.putExtra("class_type", classType.get(pos).getName());
                    exploreIntent.putExtra("group_type", isPrivate);
                    // NEW_TASK lets startActivity work from a Context that is not an Activity.
                    // CLEAR_TOP finishes any activities above an existing schedule screen instead
                    // of stacking a second one.
                    exploreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(exploreIntent);
                    break;
            }

        }
    }

    public void filter(String charText, ClassActivity activity) {
        // The query is lower-cased once with the default locale. For example, "YoG" becomes "yog"
        // and matches a type named "Power Yoga".
        charText = charText.toLowerCase(Locale.getDefault());
        classType.clear();
        // An empty query restores every item of mainList in its original order.
        if (charText.length() == 0) {
            classType.addAll(mainList);
        } else {
            for (GroupType groupType : mainList) {
                if (groupType.getName().toLowerCase(Locale.getDefault()).contains(charText.toLowerCase())) {
                    classType.add(groupType);
                }
            }
        }

        // With no matches the activity switches to its empty layout; otherwise it shows the list
        // again.
        if (classType.size() == 0) {
            activity.setLayout(true);
        } else {
            activity.setLayout(false);
        }

        // A full refresh is needed because the contents were replaced wholesale rather than item
        // by item.
        notifyDataSetChanged();
    }
}
