/*
 * Runs a three-step sign-up wizard. Each step is a fragment swapped into the frame container,
 * while this activity keeps the step indicator in sync, validates each step's input and finally
 * posts the collected user to the server. Fragments call changeStepFragment to move between steps
 * and the three check methods to validate; each check returns true when the input is invalid and
 * shows a crouton describing the problem. setSignUpProcess hides the form behind a progress bar
 * and sends the request, and ApiHandler reports back through onSuccess or onFailure, which restore
 * the form. In parallel, the Play install referrer is fetched once per launch and stored as the
 * referral code sent with sign-up.
 */
package com.dorretra.activity.signUp;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.application.AppController;
import com.dorretra.beans.CityBean;
import com.dorretra.beans.UserBean;
import com.dorretra.dialog.AlertDialog;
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
 * Implements the referrer, API result, click and connectivity callbacks itself, so it passes this
 * to each of those sources.
 */
@EActivity(R.layout.activity_sign_up_form)
public class SignUpFormActivity extends AppCompatActivity implements InstallReferrerStateListener, DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    @ViewById(R.id.activity_sign_up_form)
    ViewGroup viewGroup;

    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;

    @ViewById(R.id.progress)
    ProgressBar progressBar;

    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;

    @ViewById(R.id.back_button)
    ImageView backButton;

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewById(R.id.title)
    TextView titleTxt;

    @ViewById(R.id.step_1_txt)
    TextView step1Txt;

    @ViewById(R.id.step_2_txt)
    TextView step2Txt;

    @ViewById(R.id.step_3_txt)
    TextView step3Txt;

    @ViewById(R.id.step_1_tick)
    ImageView step1Img;

    @ViewById(R.id.step_2_tick)
    ImageView step2Img;

    @ViewById(R.id.step_3_tick)
    ImageView step3Img;

    @ViewById(R.id.view_1)
    View view1;

    @ViewById(R.id.view_2)
    View view2;

    /**
     * Read from the launching intent. The value participant, compared ignoring case, gets the
     * participant title; any other value is treated as motivator. It is needed by setData and by
     * step one.
     */
    private String userType;

    /**
     * Waiver text taken from the intent and handed only to the third step fragment.
     */
    private String waiverTxt;

    /**
     * Handed to the first step fragment when the wizard starts; later steps receive whatever bean
     * the fragments pass to changeStepFragment.
     */
    private UserBean userBean;

    /**
     * Referral code sent with the sign-up request. It is loaded from preferences in setData,
     * replaced when the install referrer arrives, and removed from preferences after a successful
     * sign-up.
     */
    private String referalCode;

    /**
     * Connection to the Play install referrer service; it is ended once the referrer has been read
     * or the service disconnects.
     */
    InstallReferrerClient mReferrerClient;

    /**
     * Shared dialog helper for the success and error messages shown after the sign-up call.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    /**
     * Runs after the layout is bound and relies on userType having been read from the intent in
     * onCreate. It styles the screen, starts the referrer lookup, then shows step one with an
     * empty indicator.
     */
    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup, this);

        // setStatusBarColor exists only from Lollipop on, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // startConnection returns at once, and the result arrives later in
        // onInstallReferrerSetupFinished. That callback can overwrite the referalCode read just
        // below with the freshly fetched value.
        mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        mReferrerClient.startConnection(this);
        referalCode = UserPref.getReferalCode(SignUpFormActivity.this);

        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Sign Up"));
        backButton.setOnClickListener(this);

        if (userType.equalsIgnoreCase("participant"))
            titleTxt.setText("Welcome Participant");
        else
            titleTxt.setText("Welcome Motivator");

        // Same setup as case 1 of changeStepFragment, done here directly so the first step appears
        // as the wizard opens.
        Fragment fragment = FirstStepFragment.getInstance(userType, userBean);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        tr.replace(R.id.frame, fragment);
        tr.commit();

        // 0 falls into the default branch of changeStep: no ticks, and steps two and three in the
        // accent colour, marking step one as current.
        changeStep(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("user_type")) {
            userType = getIntent().getStringExtra("user_type");
            waiverTxt = getIntent().getStringExtra("waiver");
        }
    }

    /**
     * Registers again on every resume so the app-wide connectivity listener points at this
     * activity while it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is announced; regaining it produces no message.
        if (!isConnected) {
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        // The toolbar back arrow is the only view wired to this listener, and it leads to the same
        // confirmation as the hardware back key.
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Checks step one and returns true when something is wrong, showing one crouton for the first
     * problem found; every argument must be non-null. Format, length and match checks run only
     * once every field is filled. For example, with all fields filled, an invalid email and a
     * short password, only the email message appears.
     */
    public boolean checkValidation(String fName , String lName , String emailStr , String pass , String cPass) {
        boolean error = false;

        if (fName.isEmpty() || lName.isEmpty() || emailStr.isEmpty() || pass.isEmpty() || cPass.isEmpty()) {
            error = true;

            if (fName.isEmpty()) {
                new CustomCrouton(SignUpFormActivity.this, "First name is required.", errorLayout).setInAnimation();
            } else if (lName.isEmpty()) {
                new CustomCrouton(SignUpFormActivity.this, "Last name is required.", errorLayout).setInAnimation();
            } else if (emailStr.isEmpty()) {
                new CustomCrouton(SignUpFormActivity.this, "Email address is required.", errorLayout).setInAnimation();
            } else if (pass.isEmpty()) {
                new CustomCrouton(SignUpFormActivity.this, "Password is required.", errorLayout).setInAnimation();
            } else if (cPass.isEmpty()) {
                new CustomCrouton(SignUpFormActivity.this, "Re-enter your password.", errorLayout).setInAnimation();
            }
        } else {
            // Both results are computed up front but reported in order: email first, then password
            // length, then whether the confirmation matches.
            boolean checkEmail = AccountChecker.checkEmail(emailStr);
            boolean checkPasword = AccountChecker.checkPasswordlength(pass);

            if (!checkEmail) {
                error = true;
                new CustomCrouton(SignUpFormActivity.this, "Enter valid email address.", errorLayout).setInAnimation();
            } else if (!checkPasword) {
                error = true;
                new CustomCrouton(this, "Password is too short. It must be 6 characters. (enter in the min number of characters)", errorLayout).setInAnimation();
            } else if (!pass.equals(cPass)) {
                error = true;
                new CustomCrouton(SignUpFormActivity.this, "Passwords don't match.", errorLayout).setInAnimation();
            }
        }
        return error;
    }

    /**
     * Swaps in the fragment for step caseNo (1 to 3), with uBean carrying the data entered so far;
     * other values do nothing. For steps two and three, next true slides in from the right and
     * false from the left, while step one always enters from the left. The indicator is set to
     * caseNo minus one, the number of completed steps.
     */
    public void changeStepFragment(int caseNo, boolean next, UserBean uBean) {
        Fragment fragment;
        FragmentTransaction tr;

        switch (caseNo) {
            case 1:
                fragment = FirstStepFragment.getInstance(userType, uBean);
                tr = getSupportFragmentManager().beginTransaction();

                if (next) {
                    tr.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                } else {
                    tr.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                }

                tr.replace(R.id.frame, fragment);
                tr.commit();

                changeStep(0);
                break;
            case 2:
                fragment = SecondStepFragment.getInstance(uBean);
                tr = getSupportFragmentManager().beginTransaction();

                if (next) {
                    tr.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
                } else {
                    tr.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                }

                tr.replace(R.id.frame, fragment);
                tr.commit();

                changeStep(1);
                break;
            case 3:
                // Only step three receives the waiver text.
                fragment = ThirdStepFragment.getInstance(uBean, waiverTxt);
                tr = getSupportFragmentManager().beginTransaction();

                if (next) {
                    tr.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
                } else {
                    tr.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                }

                tr.replace(R.id.frame, fragment);
                tr.commit();

                changeStep(2);
                break;
        }
    }

    /**
     * Draws the indicator for caseNo completed steps: that many ticks, filled connectors up to the
     * current step, and accent-coloured labels for steps not yet reached. Any value outside 1 to
     * 3, including 0, gives the initial state. For example, 1 ticks step one, fills only the first
     * connector and leaves step three in the accent colour.
     */
    private void changeStep(int caseNo) {
        switch (caseNo) {
            case 1:
                step1Img.setVisibility(View.VISIBLE);
                step2Img.setVisibility(View.INVISIBLE);
                step3Img.setVisibility(View.INVISIBLE);

                step1Txt.setTextColor(ContextCompat.getColor(this, R.color.app_black));
                step2Txt.setTextColor(ContextCompat.getColor(this, R.color.app_black));
                step3Txt.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

                view1.setBackground(getResources().getDrawable(R.drawable.border_black_filled_small));
                view2.setBackground(getResources().getDrawable(R.drawable.border_black_black_small));
                break;

            case 2:
                step1Img.setVisibility(View.VISIBLE);
                step2Img.setVisibility(View.VISIBLE);
                step3Img.setVisibility(View.INVISIBLE);

                step1Txt.setTextColor(ContextCompat.getColor(this, R.color.app_black));
                step2Txt.setTextColor(ContextCompat.getColor(this, R.color.app_black));
                step3Txt.setTextColor(ContextCompat.getColor(this, R.color.app_black));

                view1.setBackground(getResources().getDrawable(R.drawable.border_black_filled_small));
                view2.setBackground(getResources().getDrawable(R.drawable.border_black_filled_small));
                break;

            // Reached only from onSuccess, after registration has gone through.
            case 3:
                step1Img.setVisibility(View.VISIBLE);
                step2Img.setVisibility(View.VISIBLE);
                step3Img.setVisibility(View.VISIBLE);

                step1Txt.setTextColor(ContextCompat.getColor(this, R.color.app_black));
                step2Txt.setTextColor(ContextCompat.getColor(this, R.color.app_black));
                step3Txt.setTextColor(ContextCompat.getColor(this, R.color.app_black));

                view1.setBackground(getResources().getDrawable(R.drawable.border_black_filled_small));
                view2.setBackground(getResources().getDrawable(R.drawable.border_black_filled_small));
                break;

            default:
                step1Img.setVisibility(View.INVISIBLE);
                step2Img.setVisibility(View.INVISIBLE);
                step3Img.setVisibility(View.INVISIBLE);

                step1Txt.setTextColor(ContextCompat.getColor(this, R.color.app_black));
                step2Txt.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                step3Txt.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

                view1.setBackground(getResources().getDrawable(R.drawable.border_black_black_small));
                view2.setBackground(getResources().getDrawable(R.drawable.border_black_black_small));
                break;
        }
    }

    /**
     * Replaces the default back behaviour. super is not called, so the activity stays open and the
     * user is asked to confirm cancelling instead.
     */
    @Override
    public void onBackPressed() {
        AlertDialog alertDialog = AlertDialog.getInstance("Alert!", "Do you want to cancel the registration process?", "Ok");
        alertDialog.show(getFragmentManager(), "Dialog");
    }

    /**
     * Checks step two and returns true on error. phone must be non-null, while a null gender or
     * date of birth counts as missing. Once all three are present, the phone and age checks are
     * independent, so both messages can appear together; for example, a bad number and an under-18
     * date yield two croutons.
     */
    public boolean secondCheckValidation(String phone, String gender, String dateOfBirth) {
        boolean error = false;
        if (phone.isEmpty() || gender == null || dateOfBirth == null) {
            error = true;
            if (phone.isEmpty()) {
                new CustomCrouton(SignUpFormActivity.this, "Phone number is required.", errorLayout).setInAnimation();
            } else if (gender == null) {
                new CustomCrouton(SignUpFormActivity.this, "Select your gender.", errorLayout).setInAnimation();
            } else if (dateOfBirth == null) {
                new CustomCrouton(SignUpFormActivity.this, "Date of birth is required.", errorLayout).setInAnimation();
            }
        } else {
            boolean checkNumber = AccountChecker.checkPhoneNumber(phone);
            boolean checkDOB = AccountChecker.dobDateValidate(dateOfBirth);

            if (!checkNumber) {
                error = true;
                new CustomCrouton(SignUpFormActivity.this, "Enter a valid phone number.", errorLayout).setInAnimation();
            }

            if (!checkDOB) {
                error = true;
                new CustomCrouton(SignUpFormActivity.this, "You must be 18+ years to register.", errorLayout).setInAnimation();
            }
        }
        return error;
    }

    /**
     * Checks step three and returns true on error. A null city means none was picked from the
     * list. The waiver is checked before the terms, and neither is looked at until address, city
     * and postal code are all present.
     */
    public boolean thirdCheckValidation(String addressStr, CityBean selectedCity, String postStr, boolean checkWaiver, boolean checkTS) {
        boolean error = false;

        if (addressStr.isEmpty() || selectedCity == null || postStr.isEmpty()) {
            error = true;
            if (addressStr.isEmpty()) {
                new CustomCrouton(SignUpFormActivity.this, "Full address is required.", errorLayout).setInAnimation();
            } else if (selectedCity == null) {
                new CustomCrouton(SignUpFormActivity.this, "Must choose a city from the given list.", errorLayout).setInAnimation();
            } else if (postStr.isEmpty()) {
                new CustomCrouton(SignUpFormActivity.this, "Postal code is required.", errorLayout).setInAnimation();
            }
        } else {
            if (!checkWaiver) {
                error = true;
                new CustomCrouton(SignUpFormActivity.this, "Please accept the waiver and liability conditions.", errorLayout).setInAnimation();
            } else if (!checkTS) {
                error = true;
                new CustomCrouton(SignUpFormActivity.this, "Please accept the terms and conditions.", errorLayout).setInAnimation();
            }
        }
        return error;
    }

    /**
     * Starts the request. The form stays hidden until onSuccess or onFailure runs, since both
     * restore it. The request JSON is built from the user, the permission string and the current
     * referalCode.
     */
    public void setSignUpProcess(UserBean user, String permission) {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject jsonObject = customJsonParams.getSignUp(user, "abcd", permission, referalCode);

        // ApiHandler gets this activity as its callback, which is how the result returns to
        // onSuccess or onFailure.
        ApiHandler apiHandler = new ApiHandler(this);
        apiHandler.apiResponse(SignUpFormActivity.this, "Service/SignupLogin", jsonObject);
    }

    @Override
    public void onSuccess(HashMap<String, Object> response) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);

        // The parsed body is expected under the POST_JSON_RESPONSE key; when it is absent, nothing
        // happens beyond restoring the form.
        JSONObject successResponse = (JSONObject) response.get("POST_JSON_RESPONSE");

        if (successResponse != null) {
            changeStep(3);
            Gson gson = new Gson();
            // Gson maps the server body straight onto UserBean, which UserPref saves as the
            // current user; the referral code is then dropped from preferences so a later sign-up
            // does not send it again.
            UserBean user = gson.fromJson(successResponse.toString(), UserBean.class);
            UserPref.saveUser(SignUpFormActivity.this, user);
            UserPref.deleteReferalCode(this);

            try {
                // A response without a msg field throws JSONException here, so the dialog is
                // skipped even though the user is already saved.
                cDialog.successShowHome(this, "Congratulations!", successResponse.getString("msg"), "Ok", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> response) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);

        // A server message under the error key takes priority; otherwise ErrorHelper turns the
        // VOLLEY_ERROR entry into text.
        if (response.containsKey("error")) {
            cDialog.successShow(SignUpFormActivity.this, "Error!", (String) response.get("error"), "Ok", false);
        } else {
            VolleyError volleyError = (VolleyError) response.get("VOLLEY_ERROR");

            cDialog.successShow(SignUpFormActivity.this, "Error!", ErrorHelper.getErrorResponse(volleyError), "Ok", false);
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                Log.d("referrer", "established");
                ReferrerDetails response = null;
                try {
                    response = mReferrerClient.getInstallReferrer();
                    // The raw referrer string is stored unchanged, both in the field used by
                    // setSignUpProcess and in preferences, so later launches start from it.
                    referalCode = response.getInstallReferrer();
                    UserPref.saveReferalCode(SignUpFormActivity.this, referalCode);
                    response.getReferrerClickTimestampSeconds();
                    response.getInstallBeginTimestampSeconds();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The referrer is read only once, so the connection is closed right after, whether
                // or not reading it threw.
                mReferrerClient.endConnection();

                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                Log.d("referrer", "api not available");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established.
                Log.d("referrer", "connection could not established");
                break;
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        Log.d("referrer", "referrer connection end");
        mReferrerClient.endConnection();
    }
}
