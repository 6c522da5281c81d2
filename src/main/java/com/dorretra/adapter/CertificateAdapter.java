/*
 * Lists certificates in a RecyclerView where tapping a row opens a small download and delete panel
 * with a fade-in. mselected is the single open row, so opening one closes any other, and every
 * panel action closes it again. Download opens the certificate URL with ACTION_VIEW; delete passes
 * the id to UploadCertificateActivity and removes the item from the list. When isMotivator is true
 * the delete button is hidden. addCertificate puts new items at the top.
 */
package com.dorretra.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.activity.motivator.UploadCertificateActivity;
import com.dorretra.beans.CertificateBean;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.ViewHolderExploreList> {


    private Context context;
    private UploadCertificateActivity activity;
    private ArrayList<CertificateBean> certificateList;
    /**
     * -1 means no row is open; otherwise it is the position of the row showing its panel.
     */
    private int mselected = -1;
    private boolean isMotivator;

    public CertificateAdapter(Context context, UploadCertificateActivity activity,
                              ArrayList<CertificateBean> certificateList, boolean isMotivator) {
        this.context = context;
        this.activity = activity;
        this.isMotivator = isMotivator;
        this.certificateList = certificateList;
    }

    @Override
    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_certificate_download, parent, false);
        // The holder gets the same list the adapter counts, so a removal in the holder changes
        // getItemCount too.
        return new ViewHolderExploreList(view, context, certificateList);
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {
        final CertificateBean certificateBean = certificateList.get(position);
        holder.bind(certificateBean, position);
    }

    public void addCertificate(CertificateBean certificateBeans) {

        // The new certificate goes to the top and the whole list is redrawn.
        certificateList.add(0, certificateBeans);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return certificateList.size();
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context;
        private ViewGroup viewGroup;
        private LinearLayout downloadLayout, deleteLayout, downloadDelLayout;
        private TextView name;
        private ArrayList<CertificateBean> certificateList;

        public ViewHolderExploreList(View itemView, Context context, ArrayList<CertificateBean> certificateList) {
            super(itemView);
            this.context = context;
            this.certificateList = certificateList;
            viewGroup = (ViewGroup) itemView.findViewById(R.id.list_certificate_download);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.download);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete);
            downloadDelLayout = (LinearLayout) itemView.findViewById(R.id.download_del_layout);
            name = (TextView) itemView.findViewById(R.id.name);
            deleteLayout.setOnClickListener(this);
            downloadLayout.setOnClickListener(this);
            downloadDelLayout.setOnClickListener(this);
        }


        public void bind(CertificateBean certificateBean, int position) {

            Global.setFont(viewGroup, Global.sigRegular);
            Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            name.setText(certificateBean.getCertificate_name());
            if(mselected == position) {
                // The open row drops its row click so a tap there does not reopen it; the fade
                // runs each time this row is bound open.
                itemView.setOnClickListener(null);
                downloadDelLayout.setVisibility(View.VISIBLE);
                if(isMotivator)
                    deleteLayout.setVisibility(View.GONE);
                downloadDelLayout.startAnimation(fadeIn);
            }
            else {
                downloadDelLayout.setVisibility(View.GONE);
                // Closed rows hide the panel and get the row click back, which a recycled holder
                // lost if it was the open row before.
                itemView.setOnClickListener(this);
            }
        }

        public void deleteCertificateAdapter(int deletePos) {
            // Removes the item from the shared list by position and redraws every row.
            certificateList.remove(deletePos);
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The position is read before any redraw, so every branch below acts on the
            // certificate this row showed when tapped.
            int position = getAdapterPosition();
            Intent viewIntent;
            switch (id) {
                case R.id.download:
                    mselected = -1;
                    notifyDataSetChanged();
                    // The stored certificate value is parsed as a URI and opened with ACTION_VIEW,
                    // so the system chooses which app shows it.
                    String url = certificateList.get(position).getUser_certificate();
                    viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(url));
                    context.startActivity(viewIntent);
                    break;
                case R.id.delete:
                    mselected = -1;
                    notifyDataSetChanged();
                    // The id is read and sent to the activity before the item is removed, because
                    // the removal shifts the positions after it.
                    activity.deleteCertificate(certificateList.get(position).getCertificate_id());
                    deleteCertificateAdapter(position);
                    break;

                // Tapping the panel background only closes it.
                case R.id.download_del_layout:
                    mselected = -1;
                    notifyDataSetChanged();
                    break;
                default:
                    // A plain row tap opens this row and closes any other: with row 1 open,
                    // tapping row 3 sets mselected to 3 and the redraw hides row 1's panel.
                    mselected = position;
                    notifyDataSetChanged();
                    break;
            }
        }
    }

}
