/*
 * Lets the signed-in user replace the password by checking three fields locally and then sending a
 * change request. A save tap runs checkValidation. Only when it reports no error does the screen
 * swap the form for a spinner and post the user id with both passwords to Service/ChangePassword
 * through ApiHandler, which answers on this screen's onSuccess or onFailure. Both callbacks
 * restore the form before they show a dialog, and OK on the success dialog closes the screen.
 * While resumed, the screen is the app's single connectivity listener and shows a warning banner
 * when the network drops.
 */
package com.dorretra.activity;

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
import com.dorretra.prefrences.UserPref;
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
 * Screen where the signed-in user changes the password: the current one, the new one and the new
 * one again. Opened from Profile.
 */
@EActivity(R.layout.activity_change_pass)
public class ChangePassActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Root of the layout; setData applies the regular font and Global.setupUI to the whole tree
     * from here.
     */
    @ViewById(R.id.activity_change_pass)
    ViewGroup viewGroup;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.edit_old_password)
    EditText oldPassEdit;
    @ViewById(R.id.edit_new_password)
    EditText newPassEdit;
    @ViewById(R.id.edit_confirm_pass)
    EditText confirmPassEdit;
    @ViewById(R.id.save_button)
    TextView saveButton;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    /**
     * Host for the CustomCrouton banners, used both for validation messages and for the offline
     * warning.
     */
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    /**
     * One dialog helper shared by both network callbacks.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Change Password"));

        Global.setupUI(viewGroup, this);

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppController keeps one listener, so registering on each resume takes the slot back from
        // whichever screen held it.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported; regaining it shows nothing.
        if (!isConnected)
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:
                String oldPass = oldPassEdit.getText().toString();
                String newPass = newPassEdit.getText().toString();
                String cPass = confirmPassEdit.getText().toString();

                // checkValidation returns true on error, hence the negation: the request goes out
                // only when all checks pass.
                if (!checkValidation(oldPass, newPass, cPass)) {
                    // The form stays hidden until onSuccess or onFailure restores it.
                    progressBar.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    // The id comes from the stored user record, not from the form.
                    String userId = UserPref.getUser(this).getUser_id();
                    CustomJsonParams customJsonParams = new CustomJsonParams();
                    JSONObject params = customJsonParams.getChangePassword(userId, oldPass, newPass);

                    // This screen is both the context and the DataHandlerCallback, so the reply
                    // arrives in onSuccess or onFailure.
                    new ApiHandler(this).apiResponse(this, "Service/ChangePassword", params);
                }
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Returns true when there is an error. Only the first problem is shown: empty fields in form
     * order, then the new password's length, then the match, as the sign-up form checks them.
     */
    private boolean checkValidation(String oldPass, String newPass, String cPass) {
        // Starts as an error, and only the final branch, reached when every check passes, clears
        // it. Example: old "a", new "b", confirm "" stops at the third branch, so the length and
        // match checks never run.
        boolean error = true;

        if (oldPass.isEmpty()) {
            new CustomCrouton(this, "Current password is required.", errorLayout).setInAnimation();
        } else if (newPass.isEmpty()) {
            new CustomCrouton(this, "New password is required.", errorLayout).setInAnimation();
        } else if (cPass.isEmpty()) {
            new CustomCrouton(this, "Re-enter your new password.", errorLayout).setInAnimation();
        } else if (!AccountChecker.checkPasswordlength(newPass)) {
            new CustomCrouton(this, "Password is too short. It must be 6 characters. (enter in the min number of characters)", errorLayout).setInAnimation();
        } else if (!newPass.equals(cPass)) {
            new CustomCrouton(this, "Passwords don't match.", errorLayout).setInAnimation();
        } else {
            error = false;
        }
        return error;
    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {

        // Restored first so the form is usable again even when the reply cannot be read.
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // A null reply shows no dialog and leaves the user on the form.
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");

        if (jsonObject != null) {

            try {
                // OK on the dialog closes this screen and returns to Profile.
                cDialog.successShowActivityDismiss(this, "Congratulations!", jsonObject.getString("msg"), "Ok", false);

            } catch (JSONException e) {
                // A reply without "msg" shows no dialog; the form is already visible again.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {

        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // An "error" entry carries the message as text. Without it the map holds the Volley error,
        // which ErrorHelper turns into display text.
        if (map.containsKey("error")) {
            cDialog.successShow(this, "Error!", (String) map.get("error"), "Ok", false);
        } else {
            VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing screen slides out to the right instead of using the
        // default transition.
        this.overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);
    }
}
