/*
 * Collects card details, checks them locally, turns them into a Stripe token and saves the card on
 * the server. A save_button tap runs validate, then StripeUtils.createCard. StripeUtils reports
 * back through onTokenSuccess or onTokenError. onTokenSuccess calls addCardToServer, which posts
 * to "Stripeapi/SaveCards" with this activity as the DataHandlerCallback. The server answer lands
 * in onSuccess or onFailure. cardName and zip are kept in fields between the tap and the later
 * server call. onSuccess, onFailure and onTokenError each hide the progress bar and show
 * mainLayout again.
 */
package com.dorretra.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.application.AppController;
import com.dorretra.beans.CardBean;
import com.dorretra.beans.UserBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.interfaces.StripeCallBack;
import com.dorretra.prefrences.UserPref;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.ui.FourDigitCardFormatWatcher;
import com.dorretra.utils.AccountChecker;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.ErrorHelper;
import com.dorretra.utils.Global;
import com.dorretra.utils.StripeUtils;
import com.stripe.android.model.Token;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_add_payment)
public class AddPaymentActivity extends AppCompatActivity implements StripeCallBack, DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener{
    @ViewById(R.id.activity_add_payment)
    ViewGroup viewGroup;
    @ViewById(R.id.save_button)
    TextView saveButton;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.cal1)
    ImageView cal1;
    @ViewById(R.id.cal2)
    ImageView cal2;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.edit_cvv_num)
    EditText editCVV;
    @ViewById(R.id.edit_zip_code)
    EditText editZipCode;
    @ViewById(R.id.expire_year)
    EditText editExpiryYear;
    @ViewById(R.id.expire_month)
    EditText editExpiryMonth;
    @ViewById(R.id.edit_card_number)
    EditText editCardNum;
    @ViewById(R.id.edit_card_holder)
    EditText editCardName;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    /**
     * Captured from the EditTexts at the save tap. addCardToServer reads these fields, not the
     * views, when it runs later from onTokenSuccess.
     */
    private String cardName;
    private StripeUtils stripeUtils;
    private String stripeToken;
    private String zip;
    /**
     * Loaded from preferences in onCreate; its user id goes into the SaveCards request.
     */
    private UserBean userBean;
    /**
     * One dialog helper shared by every success and error message on this screen.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    @AfterViews
    public void setData(){
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup,this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Add New Card"));
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cal1.setOnClickListener(this);
        cal2.setOnClickListener(this);
        editCardNum.addTextChangedListener(new FourDigitCardFormatWatcher());

        // Built only after views are bound, because it receives progressBar and mainLayout, which
        // are null before @AfterViews runs.
        stripeUtils = new StripeUtils(this, this, this, progressBar, mainLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
    }

    /**
     * Registered on every resume so AppController reports connectivity changes to the activity
     * currently in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection shows a crouton; regaining it shows nothing.
        if(!isConnected) {
            new CustomCrouton(AddPaymentActivity.this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Tapping either calendar icon just focuses the matching expiry field and asks for the
            // soft keyboard.
            case R.id.cal1:
                editExpiryMonth.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editExpiryMonth, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.cal2:
                editExpiryYear.requestFocus();
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(editExpiryYear, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.save_button:
                cardName=editCardName.getText().toString();
                String cardNumber=editCardNum.getText().toString();
                String month=editExpiryMonth.getText().toString();
                String year=editExpiryYear.getText().toString();
                String cvv=editCVV.getText().toString();
                zip=editZipCode.getText().toString();

                // Spaces are stripped before validation and before the number reaches Stripe, so
                // "1234 5678" becomes "12345678".
                cardNumber=cardNumber.replace(" ","");
                // validate returns true when it found and showed a problem, so a token is
                // requested only when it returns false.
                boolean check=validate(cardName,cardNumber,month,year,cvv,zip);
                if(!check) {
                    stripeUtils.createCard(cardNumber, Integer.parseInt(month), Integer.parseInt(year), cvv);
                }
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows at most one message per tap, checking in this order: every field empty, then format
     * checks when every field is filled, then the first empty field in screen order. For example,
     * a name with an empty card number fails the first two tests and stops at "Enter the card
     * number.".
     */
    private boolean validate(String cardName, String cardNumber, String month, String year, String cvv, String zip) {
        boolean error=false;
        if(cardName.isEmpty() && cardNumber.isEmpty() && month.isEmpty() && year.isEmpty() && cvv.isEmpty() && zip.isEmpty()){
            error=true;
            new CustomCrouton(AddPaymentActivity.this, "Enter the card details.", errorLayout).setInAnimation();
        }else if(!cardName.isEmpty() && !cardNumber.isEmpty() && !month.isEmpty() && !year.isEmpty() && !cvv.isEmpty() && !zip.isEmpty()) {
            if(!AccountChecker.checkcardNo(cardNumber)) {
                error=true;
                new CustomCrouton(AddPaymentActivity.this, "Enter valid card number.", errorLayout).setInAnimation();
                editCardNum.requestFocus();
            }else if(!AccountChecker.checkMonth(month)) {
                error=true;
                new CustomCrouton(AddPaymentActivity.this, "Enter valid expiry month.", errorLayout).setInAnimation();
                editExpiryMonth.requestFocus();
            }else if(!AccountChecker.checkYear(year)) {
                error=true;
                new CustomCrouton(AddPaymentActivity.this, "Enter valid expiry year.", errorLayout).setInAnimation();
                editExpiryYear.requestFocus();
            }else if(!(cvv.length() == 3 || cvv.length() == 4)) {
                Log.d("cvv...",String.valueOf(cvv.length()));
                error=true;
                new CustomCrouton(AddPaymentActivity.this, "Enter valid cvv number.", errorLayout).setInAnimation();
                editCVV.requestFocus();
            }else if(!AccountChecker.checkZip(zip)){
                error=true;
                new CustomCrouton(AddPaymentActivity.this, "Enter valid postal code.", errorLayout).setInAnimation();
                editZipCode.requestFocus();
            }else if(!AccountChecker.checkExpiryDate(month, year)){
                error=true;
                new CustomCrouton(AddPaymentActivity.this, "Enter valid expiration date.", errorLayout).setInAnimation();
                editExpiryMonth.requestFocus();
            }
        }else if(cardName.isEmpty()) {
            error=true;
            new CustomCrouton(AddPaymentActivity.this, "Enter the cardholder name.", errorLayout).setInAnimation();
        }else if(cardNumber.isEmpty()) {
            error=true;
            new CustomCrouton(AddPaymentActivity.this, "Enter the card number.", errorLayout).setInAnimation();
        }else if(month.isEmpty()) {
            error=true;
            new CustomCrouton(AddPaymentActivity.this, "Enter the expiration month.", errorLayout).setInAnimation();
        }else if(year.isEmpty()) {
            error=true;
            new CustomCrouton(AddPaymentActivity.this, "Enter the expiration year.", errorLayout).setInAnimation();
        }else if(cvv.isEmpty()) {
            error=true;
            new CustomCrouton(AddPaymentActivity.this, "Enter the card ccv number.", errorLayout).setInAnimation();
        }else if(zip.isEmpty()){
            error=true;
            new CustomCrouton(AddPaymentActivity.this, "Enter the postal code.", errorLayout).setInAnimation();
        }
        return error;
    }

    @Override
    public void onSuccess(HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // The same JSON is mapped to a CardBean with Gson and read for "msg". If "msg" is missing,
        // JSONException is printed and no dialog appears.
        JSONObject responseObject = (JSONObject) result.get("POST_JSON_RESPONSE");
        if (responseObject != null) {
            try {
                Gson gson = new Gson();
                CardBean cardBean = gson.fromJson(responseObject.toString(), CardBean.class);
                cDialog.defaultActivityCardResultAlert(AddPaymentActivity.this, AddPaymentActivity.this, "Congratulations!", responseObject.getString("msg"), "Ok", cardBean);
            } catch (JSONException j) {
                j.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // A plain "error" string in the result is shown as is. Otherwise the "VOLLEY_ERROR" entry
        // is turned into a message by ErrorHelper.
        if(result.containsKey("error")) {
            cDialog.successShow(AddPaymentActivity.this, "Error!", (String) result.get("error"), "Ok", false);
        } else {
            VolleyError volleyError = (VolleyError) result.get("VOLLEY_ERROR");
            cDialog.successShow(AddPaymentActivity.this, "Error!", ErrorHelper.getErrorResponse(volleyError), "Ok", false);
        }
    }

    @Override
    public void onTokenSuccess(Token token) {
        // The token id is kept in stripeToken, and the whole token goes into the server request
        // along with cardName and zip from the save tap.
        stripeToken=token.getId();
        addCardToServer(token);
    }

    private void addCardToServer(Token token) {
        CustomJsonParams customJsonParams = new CustomJsonParams();
        // userBean comes from onCreate; the request body is built by CustomJsonParams from the
        // user id, token, name and zip.
        JSONObject params = customJsonParams.getCardToServer(userBean.getUser_id(), token, cardName, zip);
        new ApiHandler(this).apiResponse(this, "Stripeapi/SaveCards", params);
    }

    @Override
    public void onTokenError(Exception e) {
        // When tokenizing fails, the form comes back and the exception's message is shown in an
        // error dialog.
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        cDialog.successShow(AddPaymentActivity.this, "Error!",e.getMessage(), "OK", false);
    }
}
