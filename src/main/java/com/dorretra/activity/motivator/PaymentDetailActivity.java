/*
 * Shows the signed-in user's Stripe payout account, fetched from "Service/GetAccountDetailView"
 * with the action flag "accountdetailapp". onCreate loads userBean, and setData styles the screen
 * and starts the request, which hides the content behind the progress bar. onSuccess parses the
 * reply into a StripBean. When is_stripe is "YES" it shows the account email and id; otherwise it
 * shows a connect button that opens the returned stripe_url in a browser. onFailure only shows an
 * error dialog.
 */
package com.dorretra.activity.motivator;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.application.AppController;
import com.dorretra.beans.StripBean;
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

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_payment_detail)
public class PaymentDetailActivity extends AppCompatActivity implements DataHandlerCallback
        , View.OnClickListener
        ,ConnectivityReceiver.ConnectivityReceiverListener{

    @ViewById(R.id.activity_payment_detail)
    ViewGroup viewGroup;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.not_connect_button)
    LinearLayout notConnectLayout;
    @ViewById(R.id.connect_layout)
    LinearLayout connectLayout;
    @ViewById(R.id.connect_button)
    TextView connectButton;
    @ViewById(R.id.email)
    TextView email;
    @ViewById(R.id.account_id)
    TextView accountId;

    /**
     * Loaded in onCreate; setData reads its user id for the request.
     */
    private UserBean userBean;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    @AfterViews
    public void setData() {

        Global.setFont(viewGroup,Global.sigRegular);
        // The two headings get the bold font after the whole tree gets the regular one, so the
        // bold overrides it for just those views.
        Global.setCustomFont(Global.sigBold,
                findViewById(R.id.heading),
                findViewById(R.id.heading1));


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Status bar color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Account Details"));


        backButton.setOnClickListener(this);

        // The user id and this action flag form the whole request body.
        getWebView(userBean.getUser_id()
                , "accountdetailapp");
    }

    private void getWebView(String user_id,String action_flag){
        // The content stays hidden until onSuccess shows it again; onFailure leaves these
        // visibilities unchanged.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getPaymentWebContent(user_id
                , action_flag);
        new ApiHandler(this).apiResponse(this, "Service/GetAccountDetailView", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            new CustomCrouton(this, getString(R.string.no_connection),errorLayout).setInAnimation();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_change
                , R.anim.exit_to_right_fast);
    }

    @Override
    public void onSuccess(HashMap<String, Object> successHash) {
        // Visibility is restored before parsing, so a reply that fails to parse still shows the
        // layout, with neither branch below applied.
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        JSONObject obj = (JSONObject) successHash.get("POST_JSON_RESPONSE");
        if (obj != null) {
            try {
                Gson gson = new Gson();
                StripBean stripBean = gson.fromJson(obj.toString(),StripBean.class);

                // Case-insensitive match on "YES"; any other value, such as "NO", leads to the
                // connect button. A missing is_stripe throws a NullPointerException, which the
                // catch below swallows.
                if(stripBean.getIs_stripe().equalsIgnoreCase("YES")){
                    showStripDetail(stripBean);
                }else{
                    showConnectButton(stripBean.getStripe_url());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stripe_url is final so the listener can capture it; each call replaces the earlier listener.
     * The click opens the URL with an ACTION_VIEW intent.
     */
    private void showConnectButton(final String stripe_url){
        connectLayout.setVisibility(View.GONE);
        notConnectLayout.setVisibility(View.VISIBLE);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(stripe_url));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Shows the connected-account panel filled with the account email and id, and hides the
     * connect button.
     */
    private void showStripDetail(StripBean stripBean){
        connectLayout.setVisibility(View.VISIBLE);
        notConnectLayout.setVisibility(View.GONE);
        email.setText(stripBean.getStripe_email());
        accountId.setText(stripBean.getStripe_acc());
    }



    @Override
    public void onFailure(HashMap<String, Object> errorHash) {
        // The "error" key carries a server message string; otherwise the VolleyError under
        // "VOLLEY_ERROR" is turned into text by ErrorHelper.
        if (errorHash.containsKey("error")) {
            cDialog.successShowActivityDismiss(this
                    , "Error!"
                    , (String) errorHash.get("error")
                    , "Ok"
                    , false);
        } else {
            VolleyError error = (VolleyError) errorHash.get("VOLLEY_ERROR");
            cDialog.successShowActivityDismiss(this
                    , "Error!"
                    , ErrorHelper.getErrorResponse(error)
                    , "Ok"
                    , false);

        }

    }
}
