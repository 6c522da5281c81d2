/*
 * Takes an email address and asks the server to start a password reset for it. The send button
 * requires a non-empty address that passes AccountChecker.checkEmail, then hides the form behind a
 * progress bar and posts the address. onSuccess or onFailure then brings the form back and shows
 * the server's message or the error in a dialog. Other clicks go back or open sign-up, and losing
 * the connection shows a message.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.dorretra.R;
import com.dorretra.application.AppController;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.utils.AccountChecker;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.ErrorHelper;
import com.dorretra.utils.Global;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started through the generated ForgotPasswordActivity_ subclass, which inflates this layout and
 * binds the views.
 */
@EActivity(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    @ViewById(R.id.activity_forgot_password)
    ViewGroup viewGroup;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.edit_email)
    EditText emailEdit;
    @ViewById(R.id.send_button)
    TextView sendButton;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    /**
     * Row that opens SignUpActivity_ from onClick.
     */
    @ViewById(R.id.signUp_layout)
    LinearLayout signUpLayout;
    /**
     * Container that every CustomCrouton message on this screen is shown in.
     */
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    /**
     * One dialog helper shared by the success and failure callbacks.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Forgot Password"));

        Global.setupUI(viewGroup, this);

        Global.setCustomFont(Global.sigBold, findViewById(R.id.signUp_text));

        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // All three clicks go to onClick, which tells them apart by view id.
        signUpLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No extra setup here; view work happens in setData once the views are bound.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, so the listener is set again whenever this screen comes back to the
        // front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected)
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                String email = emailEdit.getText().toString();
                // An empty field and a malformed address get different messages; e.g. "ann@" is
                // not empty, so it goes to checkEmail and, if rejected there, shows the
                // valid-address message without sending anything.
                if (!email.isEmpty()) {
                    boolean checkEmail = AccountChecker.checkEmail(email);
                    if (!checkEmail) {
                        new CustomCrouton(this, "Enter valid email address.", errorLayout).setInAnimation();
                    } else {

                        // The form stays hidden until onSuccess or onFailure shows it again.
                        progressBar.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                        CustomJsonParams customJsonParams = new CustomJsonParams();
                        JSONObject params = customJsonParams.getForgotPass(email);

                        // The server reply is read as POST_JSON_RESPONSE in onSuccess; errors go
                        // to onFailure.
                        new ApiHandler(this).apiResponse(this, "Service/ForgotPassword", params);
                    }
                } else {
                    new CustomCrouton(this, "Enter your registered email address.", errorLayout).setInAnimation();
                }
                break;
            case R.id.signUp_layout:
                Intent intent = new Intent(this, SignUpActivity_.class);
                // With CLEAR_TOP, if a SignUpActivity_ is already in the task, the activities
                // above it are closed instead of a second copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {

        // The form is restored before the dialog, whatever the reply contains.
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");

        if (jsonObject != null) {

            try {
                // Success uses successShowHome while failures use successShow; a reply without msg
                // is only logged and shows no dialog.
                cDialog.successShowHome(this, "Congratulations!", jsonObject.getString("msg"), "Ok", false);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {

        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // A message stored under error is shown directly; otherwise ErrorHelper turns the Volley
        // error into text.
        if (map.containsKey("error")) {
            cDialog.successShow(this, "Error!", (String) map.get("error"), "Ok", false);
        } else {
            VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
        }
    }
}
