/*
 * Displays the user's referral code and lets them share referral links. After the views are bound
 * it hides the content behind a progress bar and posts the user id to Service/Referencecode.
 * onSuccess or onFailure then shows the content again. A successful reply fills the code and two
 * link fields, and only then attaches the share button's listener, so tapping share does nothing
 * until the reply has been parsed.
 */
package com.dorretra.activity;

import android.content.Intent;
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
import com.dorretra.R;
import com.dorretra.application.AppController;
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
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_refer_friend)
public class ReferFriendActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    @ViewById(R.id.refer_code)
    TextView referCode;
    @ViewById(R.id.share_button)
    TextView shareButton;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.activity_refer_friend)
    ViewGroup viewGroup;
    private UserBean userBean;
    /**
     * Both links stay null until onSuccess reads them from the reply.
     */
    private String referUrl, referUrlIos;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    /**
     * Reads userBean, so it depends on onCreate having loaded it from UserPref before the views
     * are bound.
     */
    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.notoRegular);
        Global.setCustomFont(Global.notoBold, findViewById(R.id.heading), referCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.notoRegular, "Refer a Friend"));
        backButton.setOnClickListener(this);
        getReferCode(userBean.getUser_id());
    }

    /**
     * Shows the progress bar in place of the content until the server answers, then sends the user
     * id to Service/Referencecode with this activity as the callback.
     */
    private void getReferCode(String userId) {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getUserIdParam(userId);
        new ApiHandler(this).apiResponse(this, "Service/Referencecode", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected)
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_button:
                // Shares once at least one link is set. The message includes both links and is
                // sent as plain text through the system chooser.
                if (referUrl != null || referUrlIos != null) {
                    String content = "Your friend has just referred you to Dorretra Athletics! Welcome! Click this link to check out a variety of fitness classes.\n Play Store :" + referUrl + "\nApp Store :" + referUrlIos;
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Dorretra Athletics");
                    share.putExtra(Intent.EXTRA_TEXT, content);
                    startActivity(Intent.createChooser(share, "Share link!"));
                }
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Both outcomes restore the content first. getString throws when a key is missing, and the
     * keys are read in order, so a reply without referralios still fills the code and referUrl but
     * leaves the share button without a listener.
     */
    @Override
    public void onSuccess(HashMap<String, Object> hashMap) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = (JSONObject) hashMap.get("POST_JSON_RESPONSE");
        if (jsonObject != null)
            try {
                referCode.setText(jsonObject.getString("referralcode"));
                referUrl = jsonObject.getString("referralurl");
                referUrlIos = jsonObject.getString("referralios");
                shareButton.setOnClickListener(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * A server-side message under the "error" key is shown as is. Otherwise the VolleyError is
     * turned into display text by ErrorHelper.
     */
    @Override
    public void onFailure(HashMap<String, Object> hashMap) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        if (hashMap.containsKey("error")) {
            String error = (String) hashMap.get("error");
            cDialog.successShowActivityDismiss(this, "Error!", error, "Ok", false);
        } else {
            VolleyError volleyError = (VolleyError) hashMap.get("VOLLEY_ERROR");
            cDialog.successShowActivityDismiss(this, "Error!", ErrorHelper.getErrorResponse(volleyError), "Ok", false);
        }
    }
}
