/*
 * Lists payment records with the card holder name, transaction id, class name, amount, and booking
 * date and time. userType picks the view. For "motivator" (any letter case), the amount is the
 * motivator's cost and a tap opens a cost breakdown dialog. For any other type the booking amount
 * shows and rows don't respond to touch.
 */
package com.dorretra.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.beans.PaymentBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolderExploreList> {

    /**
     * One dialog helper serves all rows and receives the activity on each tap.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    private Context context;
    private ArrayList<PaymentBean> paymentList;
    private String userType;
    private Activity activity;

    public PaymentHistoryAdapter(Context context, Activity activity, ArrayList<PaymentBean> payments, String userType) {
        this.context = context;
        paymentList = payments;
        this.userType = userType;
        this.activity = activity;
    }

    @Override
    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_payment_history, parent, false);
        return new ViewHolderExploreList(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {
        PaymentBean paymentBean = paymentList.get(position);
        holder.bind(paymentBean);
    }

    @Override
    public int getItemCount() {
        return paymentList.size();
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context;
        private TextView name, time, date;
        private TextView transactionId, className, amount;

        private ViewGroup viewGroup;

        public ViewHolderExploreList(View itemView, Context context) {
            super(itemView);
            this.context = context;

            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.date);
            transactionId = itemView.findViewById(R.id.amount_id);
            className = itemView.findViewById(R.id.class_name);
            amount = itemView.findViewById(R.id.amount);

            viewGroup = itemView.findViewById(R.id.list_payment_history);
            // The holder is an inner class, so it reads the adapter's userType, which is set in
            // the adapter constructor before any holder exists. The listener is set once here
            // rather than in bind, because userType is not reassigned.
            if (userType.equalsIgnoreCase("motivator"))
                itemView.setOnClickListener(this);
        }

        public void bind(PaymentBean paymentBean) {

            Global.setFont(viewGroup, Global.sigRegular);
            name.setText(paymentBean.getCard_holder_name());
            transactionId.setText(paymentBean.getTransaction_id());
            className.setText(paymentBean.getClass_name());
            if (userType.equalsIgnoreCase("motivator")) {
                // The amount is appended as returned after "$ ", so a cost of "25" shows "$ 25".
                amount.setText("$ " + paymentBean.getBook_cost_motivator());
            } else
                amount.setText("$ " + paymentBean.getBooking_amount());
            CustomDateTime customDateTime = new CustomDateTime();
            // Date and time both come from the single booking date field, formatted two ways by
            // CustomDateTime.
            date.setText(customDateTime.changeDateFormat(paymentBean.getBooking_date()));
            time.setText(customDateTime.changeTimeFormat(paymentBean.getBooking_date()));
        }

        @Override
        public void onClick(View view) {
            int id = view.getId(), pos = getAdapterPosition();
            switch (id) {
                default:
                    // The dialog receives all three amounts of the tapped row: the booking amount,
                    // the participant cost and the motivator cost.
                    cDialog.costLayoutHistory(activity, paymentList.get(pos).getBooking_amount(),
                            paymentList.get(pos).getBook_cost_participant(), paymentList.get(pos).getBook_cost_motivator());
                    break;
            }

        }
    }
}
