/*
 * Fills a RecyclerView with one row per ReviewBean, showing the sender's name, message, date, star
 * rating and round picture. onCreateViewHolder inflates the row layout, and the holder looks up
 * its views once. onBindViewHolder then hands the bean at that position to bind, which writes the
 * texts and starts the picture load through the app-wide Volley ImageLoader. The list is held by
 * reference, so the caller must call a RecyclerView notify method after changing it.
 */
package com.dorretra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.dorretra.R;
import com.dorretra.application.AppController;
import com.dorretra.beans.ReviewBean;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolderExploreList> {


    private Context context;
    /**
     * The same list object the caller passed in. getItemCount and onBindViewHolder read it live,
     * so its size bounds every position.
     */
    private ArrayList<ReviewBean> reviewList;
    private ImageLoader imageLoader;

    public ReviewAdapter(Context context, ArrayList<ReviewBean> reviewList) {
        this.context = context;
        this.reviewList = reviewList;
        // Taken once from the application singleton, so every row of this adapter uses one shared
        // loader.
        imageLoader = AppController.getInstance().getImageLoader();
    }


    @Override
    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_review_list, parent, false);
        return new ViewHolderExploreList(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {
        ReviewBean reviewBean = reviewList.get(position);
        holder.bind(reviewBean, position);
    }


    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder {

        private ViewGroup viewGroup;
        private Context context;
        private TextView nameTxt, date, comment;
        private RatingBar ratingBar;
        private CircularImageView image;
        /**
         * Handle of the picture load this holder last started, kept so that the next bind can
         * cancel it. It is null when nothing is pending or the last sender had no picture.
         */
        private ImageLoader.ImageContainer imageRequest;

        public ViewHolderExploreList(View itemView, Context context) {
            super(itemView);
            this.context = context;
            viewGroup = (ViewGroup) itemView.findViewById(R.id.item_review_list);
            image = (CircularImageView) itemView.findViewById(R.id.part_image);
            nameTxt = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            comment = (TextView) itemView.findViewById(R.id.comment);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        }

        public void bind(final ReviewBean reviewBean, int position) {
            // Applies the regular typeface to the row's views on every bind, recycled rows
            // included.
            Global.setFont(viewGroup, Global.sigRegular);
            nameTxt.setText(reviewBean.getSender_name());
            comment.setText(reviewBean.getRating_msg());
            date.setText(reviewBean.getRating_date());
            // Float.parseFloat throws NullPointerException for null and NumberFormatException for
            // text such as "" or "four". So rating_value must be a decimal string; "4.5" sets a
            // rating of 4.5.
            ratingBar.setRating(Float.parseFloat(reviewBean.getRating_value()));
            // A null picture URL gets the placeholder at once. Otherwise Volley shows the
            // placeholder while loading and on error. Both branches set an image, and an earlier
            // request of this holder is cancelled, so a recycled row never keeps or later gets the
            // previous sender's picture.
            // A picture still loading for the row this holder showed before is not wanted.
            if (imageRequest != null) {
                imageRequest.cancelRequest();
                imageRequest = null;
            }
            if (reviewBean.getSender_pic() != null) {
                imageRequest = imageLoader.get(reviewBean.getSender_pic(), ImageLoader.getImageListener(image,
                        R.drawable.placeholder, R.drawable.placeholder));
            } else {
                image.setImageResource(R.drawable.placeholder);
            }

        }
    }
}
