/*
 * Shows the price of a class booking, loads the user's saved cards, lets the user apply a promo
 * code and then sends the payment. Booking details come in as intent extras in onCreate, before
 * the annotation-driven setData runs. setData wires the listeners, sets the starting price and
 * requests the saved cards. The card, coupon and payment requests all report back through the same
 * onSuccess and onFailure methods, which tell the responses apart by map key. The fields
 * finalPrice, discountPrice, promoCode and cardListAdapter carry state from the spinner, the
 * coupon reply and card loading into the payment request.
 */
package com.dorretra.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.adapter.CardListAdapter;
import com.dorretra.adapter.GroupSpinnerAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.CardBean;
import com.dorretra.beans.CommonList;
import com.dorretra.beans.GroupType;
import com.dorretra.beans.UserBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.prefrences.UserPref;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.ErrorHelper;
import com.dorretra.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_confirm_payment)
public class ConfirmPaymentActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Root view, passed to Global.setFont and Global.setupUI so they reach the whole layout.
     */
    @ViewById(R.id.activity_confirm_payment)
    ViewGroup viewGroup;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.total_amount)
    TextView totalAmount;
    @ViewById(R.id.promo_layout)
    LinearLayout promoLayout;
    @ViewById(R.id.edit_promo)
    EditText editPromo;
    @ViewById(R.id.add_card)
    TextView addCard;
    @ViewById(R.id.apply_promo)
    TextView applyPromoButton;
    @ViewById(R.id.apply_button)
    TextView applyButton;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.card_list)
    RecyclerView cardList;
    @ViewById(R.id.blank_layout)
    LinearLayout blankLayout;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.make_payment)
    TextView makePaymentButton;
    @ViewById(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @ViewById(R.id.new_amount)
    TextView newAmount;
    @ViewById(R.id.cost_layout)
    LinearLayout costLayout;
    @ViewById(R.id.class_frequency_spinner)
    Spinner classFrequencySpinner;
    @ViewById(R.id.class_frequency)
    LinearLayout classFrequencyLayout;
    /**
     * Reloaded on every promo-text change, so it always holds the most recent enter or exit
     * animation.
     */
    private Animation slideRight;
    private GroupSpinnerAdapter classFrequencyAdapter;

    /**
     * One dialog helper, reused for cost details, errors and the payment confirmation.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * Price of a single class as a decimal string from the "amount" extra; choosing "all" in the
     * spinner multiplies it by totalClass.
     */
    private String totalPrice;
    private String handling;
    private String merchant;
    private String totalClass;
    /**
     * Compared case-insensitively with "onetime"; if the "frequency" extra is missing this is null
     * and setData throws a NullPointerException.
     */
    private String classFrequency;
    private UserBean userBean;
    private CardListAdapter cardListAdapter;
    /**
     * Becomes true only after the saved-card response arrives; onFailure uses it to decide whether
     * an error should also close the activity.
     */
    private boolean cardsLoaded = false;
    private CommonList cardListData;
    /**
     * Stays null until a coupon succeeds, and is sent with the payment whatever its value.
     */
    private String discountPrice;
    /**
     * Set from the promo field only when the coupon call succeeds, and cleared whenever the
     * frequency selection changes.
     */
    private String promoCode;
    private String bookedFrequency;
    /**
     * Amount sent to the payment call; starts as totalPrice and is recomputed by the spinner.
     */
    private String finalPrice;
    private String bookingDate;
    private String classCost;
    private String provinceCost;
    private String classId;

    /**
     * Re-checks the promo field on every keystroke so the apply button shows only while there is
     * text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            checkFieldsForEmptyValues();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Runs after onCreate has read the extras, so totalPrice, totalClass and classFrequency must
     * already be set here.
     */
    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Booking Payment"));
        backButton.setOnClickListener(this);
        applyPromoButton.setOnClickListener(this);
        addCard.setOnClickListener(this);
        makePaymentButton.setOnClickListener(this);
        costLayout.setOnClickListener(this);
        // Both branches set the same single-class price and hide the frequency layout; only the
        // non-"onetime" branch gives the spinner an adapter, so for one-time bookings
        // getSelectedItem() returns null.
        if (classFrequency.equalsIgnoreCase("onetime")) {
            classFrequencyLayout.setVisibility(View.GONE);
            bookedFrequency = "once";
            totalAmount.setText("$ " + totalPrice);
            finalPrice = totalPrice;

        } else {
            classFrequencyLayout.setVisibility(View.GONE);
            bookedFrequency = "once";
            totalAmount.setText("$ " + totalPrice);
            finalPrice = totalPrice;

            // The spinner items are built from getClassFrequency, whose ids "once" and "all" are
            // the values the listener below checks.
            classFrequencyAdapter = new GroupSpinnerAdapter(this, getClassFrequency(), true);
            classFrequencySpinner.setAdapter(classFrequencyAdapter);
            classFrequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    GroupType item = (GroupType) parent.getSelectedItem();
                    // "once" keeps the per-class price; any other id multiplies it. For example,
                    // totalClass "4" and totalPrice "25.00" give 100.0, so the label shows "$
                    // 100.0" and finalPrice is "100.0".
                    if (item.getId().equalsIgnoreCase("once")) {
                        bookedFrequency = "once";
                        totalAmount.setText("$ " + totalPrice);
                        finalPrice = totalPrice;
                        newAmount.setVisibility(View.GONE);
                        // Clearing the promo text and code makes the user re-apply any coupon
                        // against the new price; the cleared text also fires the watcher, which
                        // hides the apply button.
                        editPromo.setText("");
                        promoCode = null;
                    } else {
                        bookedFrequency = "all";
                        // Double.parseDouble throws NumberFormatException for non-numeric text and
                        // NullPointerException if the extra was missing.
                        double numclass = Double.parseDouble(totalClass);
                        double total = Double.parseDouble(totalPrice);
                        double finalTotal = numclass * total;
                        totalAmount.setText("$ " + finalTotal);
                        // String.valueOf(double) gives one-decimal output such as "0.0", which
                        // never equals the "0.00" that setData and onSuccess compare against.
                        finalPrice = String.valueOf(finalTotal);
                        newAmount.setVisibility(View.GONE);
                        editPromo.setText("");
                        promoCode = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        // The watcher is attached only after the initial setup, so the spinner's setText("") calls
        // fire it only once the listener is in place.
        editPromo.addTextChangedListener(mTextWatcher);
        checkFieldsForEmptyValues();
        // A free booking shows the payment button straight away; the check is an exact string
        // match on "0.00".
        if (finalPrice.equalsIgnoreCase("0.00")) {
            makePaymentButton.setVisibility(View.VISIBLE);
        }
        getSavedCards();
    }

    /**
     * The "All" label embeds the class count, for example "All (4)" when totalClass is "4".
     */
    public List<GroupType> getClassFrequency() {
        List<GroupType> classFreq = new ArrayList<>();
        classFreq.add(new GroupType("One Time", "once"));
        classFreq.add(new GroupType("All (" + totalClass + ")", "all"));
        return classFreq;
    }

    /**
     * Hides the content and shows progress until onSuccess or onFailure restores it; the reply
     * arrives under the "POST_JSON_RESPONSE" key.
     */
    private void getSavedCards() {

        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getUserIdParam(userBean.getUser_id());
        new ApiHandler(this).apiResponse(
                this, "Stripeapi/GetSavedCards", params);
    }

    void checkFieldsForEmptyValues() {

        // Only an empty string hides the button; whitespace alone still counts as input.
        if (editPromo.getText().toString().equals("")) {
            applyButton.setEnabled(false);
            applyButton.setVisibility(View.GONE);
            slideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_right);
            applyButton.setAnimation(slideRight);

        } else {
            applyButton.setEnabled(true);
            // Re-registering the same listener on each keystroke just replaces the previous one.
            applyButton.setOnClickListener(this);
            applyButton.setVisibility(View.VISIBLE);
            slideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_right);
            applyButton.setAnimation(slideRight);
        }
    }

    /**
     * In the generated subclass this runs before the layout is set and views are bound, so the
     * extras below are ready before setData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
        // Each extra is cast to String; a missing extra gives null, and an extra of another type
        // throws ClassCastException.
        classId = (String) getIntent().getSerializableExtra("classId");
        totalPrice = (String) getIntent().getSerializableExtra("amount");
        classCost = (String) getIntent().getSerializableExtra("classCost");
        provinceCost = (String) getIntent().getSerializableExtra("province");
        handling = (String) getIntent().getSerializableExtra("handling");
        merchant = (String) getIntent().getSerializableExtra("merchant");
        totalClass = (String) getIntent().getSerializableExtra("total_class");
        classFrequency = (String) getIntent().getSerializableExtra("frequency");
        bookingDate = (String) getIntent().getSerializableExtra("booking_date");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the application-wide connectivity listener each time it
        // returns to the foreground.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only losing the connection shows a message; getting it back is ignored.
        if (!isConnected) {
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;

            case R.id.add_card:
                // Request code 1 is the case onActivityResult handles to add the returned card.
                Intent intent = new Intent(ConfirmPaymentActivity.this, AddPaymentActivity_.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.apply_promo:
                promoLayout.setVisibility(View.VISIBLE);
                break;

            // Sends the typed code with the user and class ids; the reply arrives under
            // "VERIFY_EMAIL_JSON_RESPONSE" in onSuccess.
            case R.id.apply_button:

                progressBar.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                CustomJsonParams customJsonParams = new CustomJsonParams();
                JSONObject params = customJsonParams.applyCoupon(userBean.getUser_id(), editPromo.getText().toString(), classId);
                new ApiHandler(this).apiResponseVerify(
                        this, "Service/couponcodeapply", params);
                break;

            case R.id.make_payment:

                makePayment();
                break;

            case R.id.cost_layout:
                // Opens a breakdown built from the class cost, handling and province amounts read
                // in onCreate.
                cDialog.costLayout(this, classFrequency, totalClass, totalPrice, classCost, handling, provinceCost);
                break;
        }
    }

    /**
     * Public so callers outside this class can reveal the button; inside it, the button is
     * otherwise shown only for a "0.00" price or discount.
     */
    public void makePaymentVisible() {
        makePaymentButton.setVisibility(View.VISIBLE);
    }

    private void makePayment() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        // The spinner's selected item is null for one-time bookings, because no adapter is set on
        // it in that case.
        CustomJsonParams customJsonParams = new CustomJsonParams();
        // Without saved cards there is no adapter; a free booking is then paid with no card.
        JSONObject params = customJsonParams.makePayment(userBean.getUser_id(), finalPrice, discountPrice, classId, merchant,
                cardListAdapter == null ? null : cardListAdapter.getSelectedCard(), promoCode,
                cardListAdapter == null ? null : cardListAdapter.getHolderName(), (GroupType) classFrequencySpinner.getSelectedItem(), totalClass, bookingDate, userBean.getFull_name());
        // The payment reply comes back under the "UPDATE_PROFILE_PIC" key and is handled in
        // onSuccess.
        new ApiHandler(this).apiResponseProfilePic(
                this, "Service/MakePayment", params);
    }

    /**
     * Restores the main views first, then checks each known key on its own, so one map could
     * update several sections.
     */
    @Override
    public void onSuccess(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        JSONObject jObject = (JSONObject) map.get("VERIFY_EMAIL_JSON_RESPONSE");
        if (jObject != null) {
            try {
                // Strikes through the original total and shows the discounted price next to it;
                // the promo code is recorded only after the server accepts it.
                discountPrice = jObject.get("discount_price").toString();
                promoCode = editPromo.getText().toString();
                strikeThroughText(totalAmount);
                newAmount.setVisibility(View.VISIBLE);
                newAmount.setText("$ " + discountPrice);

                // A coupon that brings the price down to "0.00" unlocks payment without a card.
                if (discountPrice.equalsIgnoreCase("0.00")) {
                    makePaymentButton.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject cardsObj = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (cardsObj != null) {
            cardsLoaded = true;
            Gson gson = new Gson();
            // Gson maps the whole reply into CommonList; if getCardList() comes back null, the
            // size check throws a NullPointerException.
            cardListData = gson.fromJson(cardsObj.toString(), CommonList.class);
            if (cardListData.getCardList().size() > 0) {
                blankLayout.setVisibility(View.GONE);
                cardList.setVisibility(View.VISIBLE);
                cardList.setLayoutManager(new LinearLayoutManager(this));
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.exm);
                // The adapter is created only when at least one card exists, which is why
                // makePayment and onActivityResult check it for null.
                cardListAdapter = new CardListAdapter(this, this, cardListData.getCardList(), true);
                cardList.setLayoutAnimation(animation);
                cardList.setAdapter(cardListAdapter);
            } else {
                blankList();
            }
        }

        JSONObject paymentObj = (JSONObject) map.get("UPDATE_PROFILE_PIC");
        if (paymentObj != null) {
            try {
                // Both "transaction_id" and "msg" must be present; if either is missing, a
                // JSONException is logged and no dialog appears.
                String transactionId = paymentObj.get("transaction_id").toString();
                cDialog.successShowSignUpClass(this, "Congratulations!", paymentObj.getString("msg") + "\nTransaction number: " + transactionId, "Ok", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void strikeThroughText(TextView price) {
        // OR-ing the flag keeps the existing paint flags and only adds the strike-through.
        price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void blankList() {
        cardList.setVisibility(View.GONE);
        blankLayout.setVisibility(View.VISIBLE);
        // The bottom bar stays visible even with no cards, so the user can still add a card.
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 1 comes from the add-card button; a returned card is put at the top of the
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        CardBean cardBean = (CardBean) data.getSerializableExtra("data");
                        if (cardListAdapter == null) {
                            blankLayout.setVisibility(View.GONE);
                            cardList.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            // Relies on cardListData having been filled by the saved-cards reply;
                            // before that it is null and this line throws.
                            cardListData.getCardList().add(0, cardBean);
                            cardList.setLayoutManager(new LinearLayoutManager(this));
                            cardListAdapter = new CardListAdapter(this, this, cardListData.getCardList(), true);
                            cardList.setAdapter(cardListAdapter);
                        } else {
                            cardListAdapter.addCard(cardBean);
                        }


                    }
                }
                break;
        }

    }

    /**
     * Restores the views, then shows either the server's "error" text or a message built from the
     * VolleyError.
     */
    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        // Once cards have loaded, a failure (coupon or payment) only shows a dialog; a failure
        // before that uses the dismissing dialog variant.
        if (cardsLoaded) {
            if (map.containsKey("error")) {
                cDialog.successShow(this, "Error!", (String) map.get("error"), "Ok", false);
            } else {
                VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
                cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
            }
        } else {
            if (map.containsKey("error")) {
                cDialog.successShowActivityDismiss(this, "Error!", (String) map.get("error"), "Ok", false);
            } else {
                VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
                cDialog.successShowActivityDismiss(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
            }
        }
    }

}
