/*
 * Lists saved cards for two screens, chosen by the constructor: CardListActivity in manage mode,
 * where each row has a delete button, and ConfirmPaymentActivity in payment mode, where a row tap
 * chooses the card. Only the host passed in is set; delete clicks call activity and row taps call
 * confirmActivity. selectedPos is the one shared choice: setSelection sets it, bind draws the tick
 * from it, and getSelectedCard and getHolderName read the chosen card. addCard and
 * deleteCardAdapter change the list and redraw.
 */
package com.dorretra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.activity.CardListActivity;
import com.dorretra.activity.ConfirmPaymentActivity;
import com.dorretra.beans.CardBean;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolderExploreList> {


    private Context context;
    private CardListActivity activity;
    private ConfirmPaymentActivity confirmActivity;
    private ArrayList<CardBean> listData;
    /**
     * -1 means no card is chosen, and both getters then return null.
     */
    private int selectedPos = -1;
    private boolean isPayment;

    public CardListAdapter(Context context, CardListActivity activity, ArrayList<CardBean> listData, boolean isPayment) {
        this.context = context;
        this.activity = activity;
        this.listData = listData;
        this.isPayment = isPayment;
    }
    /**
     * Sets confirmActivity only; activity keeps its default null with this constructor.
     */
    public CardListAdapter(Context context, ConfirmPaymentActivity activity, ArrayList<CardBean> listData, boolean isPayment) {
        this.context = context;
        confirmActivity = activity;
        this.listData = listData;
        this.isPayment = isPayment;
    }
    @Override
    public ViewHolderExploreList onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.list_save_card, parent, false);
        return new ViewHolderExploreList(view);
    }

    public class ViewHolderExploreList extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView cardNumb, cardName;
        private ImageView brandImage, checkImage;
        private ViewGroup viewGroup;
        private LinearLayout deleteLayout;
        private LinearLayout checkBox;


        public ViewHolderExploreList(View itemView) {
            super(itemView);
            cardNumb = (TextView) itemView.findViewById(R.id.card_number);
            cardName = (TextView) itemView.findViewById(R.id.card_name);
            brandImage = (ImageView) itemView.findViewById(R.id.card_img);
            checkImage = (ImageView) itemView.findViewById(R.id.check_image);
            viewGroup = (ViewGroup) itemView.findViewById(R.id.list_save_card);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete);
            checkBox = (LinearLayout) itemView.findViewById(R.id.checkBox);
            // The delete listener is set once here; the row listener is added in bind only in
            // payment mode.
            deleteLayout.setOnClickListener(this);
        }


        public void bind(CardBean cardBean) {

            Global.setFont(viewGroup, Global.notoRegular);
            // Only the last digits are shown, after a fixed masked prefix.
            cardNumb.setText("..XXXX-" + cardBean.getLast_digits());
            cardName.setText(cardBean.getHolder_name());
            // The brand is matched ignoring case; "visa" shows the Visa icon, and any brand other
            // than Visa or MasterCard gets the generic card icon.
            if(cardBean.getBrand().equalsIgnoreCase("Visa"))
                brandImage.setImageResource(R.drawable.ic_visa);
            else if(cardBean.getBrand().equalsIgnoreCase("MasterCard"))
                brandImage.setImageResource(R.drawable.ic_mastercard);
            else
                brandImage.setImageResource(R.drawable.ic_credit_card_colored);
            if(isPayment) {
                checkBox.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
                deleteLayout.setVisibility(View.GONE);
                // Each row compares its own position with selectedPos, and setSelection redraws
                // every row, so at most one row shows the tick.
                if(selectedPos == getAdapterPosition())
                    checkImage.setVisibility(View.VISIBLE);
                else
                    checkImage.setVisibility(View.GONE);
            }else{
                checkBox.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            final int pos = getAdapterPosition();
            switch (id) {
                case R.id.delete:
                    // The host is given the card id first, then the card is removed from the local
                    // list at the same position.
                    activity.deleteCard(listData.get(pos).getCard_id());
                    deleteCardAdapter(pos);
                    break;
                default:
                    // Any click other than delete is a row tap in payment mode: the card is
                    // chosen, then the payment screen is told to show its pay action.
                    setSelection(pos);
                    confirmActivity.makePaymentVisible();
                    break;
            }
        }
    }

    public void addCard(CardBean card) {
        // A new card is inserted at the top of the list, and a chosen card stays chosen one row
        // lower.
        listData.add(0, card);
        if (selectedPos != -1) {
            // For example, a chosen card at position 2 becomes position 3 after one insert.
            selectedPos++;
        }
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        selectedPos = position;
        notifyDataSetChanged();
    }

    public String getSelectedCard() {
        // Returns the pay token of the chosen card, so with selectedPos 0 it is the token of the
        // top card.
        return selectedPos == -1 ? null : listData.get(selectedPos).getPay_token();
    }

    public String getHolderName() {
        return selectedPos == -1 ? null : listData.get(selectedPos).getHolder_name();
    }

    @Override
    public void onBindViewHolder(ViewHolderExploreList holder, int position) {

        final CardBean cardBean = listData.get(position);
        holder.bind(cardBean);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    private void deleteCardAdapter(int deletePos) {
        listData.remove(deletePos);

        // blankList is called only when the removal leaves the list empty.
        if (listData.size() == 0) {
            activity.blankList();
        }
        notifyDataSetChanged();
    }
}
