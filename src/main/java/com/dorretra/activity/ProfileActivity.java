/*
 * Shows the signed-in user's profile screen and routes to the account screens reachable from it.
 * After the views are bound, setData wires the rows and styling once. Each onResume then reloads
 * the cached user from UserPref, fills the name, photo and role sections from it, and asks the
 * server for fresh user data. The reply only overwrites the cached user in UserPref and userBean,
 * so the screen shows the new values after the next onResume runs setUserData again. A single
 * onClick dispatches by view id: it toggles three collapsible sections through boolean flags, or
 * opens other screens, some of them only after a chain of account checks on userBean.
 */
package com.dorretra.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.activity.motivator.MClassesActivity_;
import com.dorretra.activity.motivator.PaymentDetailActivity_;
import com.dorretra.activity.motivator.ReviewActivity_;
import com.dorretra.activity.participant.PClassesActivity_;
import com.dorretra.activity.participant.PClassesHistoryActivity_;
import com.dorretra.application.AppController;
import com.dorretra.beans.UserBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.prefrences.UserPref;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.Global;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_profile)
public class ProfileActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Comes from AppController in onResume and must be assigned before setUserData passes it to
     * setImageUrl.
     */
    private SimpleImageLoader imageLoader;
    /**
     * Reloaded from UserPref on every onResume and replaced by the server copy in onSuccess; every
     * gated branch in onClick reads its flags.
     */
    private UserBean userBean;
    @ViewById(R.id.user_image)
    NetworkImageView userImage;
    @ViewById(R.id.user_name)
    TextView userName;
    @ViewById(R.id.user_verified)
    ImageView userVerifiedImg;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.setting_layout)
    LinearLayout settingLayout;
    @ViewById(R.id.setting_detail_layout)
    LinearLayout settingDetail;
    @ViewById(R.id.edit_profile_layout)
    LinearLayout editProfile;
    @ViewById(R.id.change_password_layout)
    LinearLayout changePassLayout;
    @ViewById(R.id.motivator_layout)
    LinearLayout motivatorLayout;
    @ViewById(R.id.motivator_detail_layout)
    LinearLayout motivatorDetail;
    @ViewById(R.id.my_classes_layout)
    LinearLayout myClasses;
    @ViewById(R.id.review_layout)
    LinearLayout reviewLayout;
    @ViewById(R.id.history_layout)
    LinearLayout historyLayout;
    @ViewById(R.id.payment_history_layout)
    LinearLayout paymentHistoryLayout;
    @ViewById(R.id.add_payment_layout)
    LinearLayout addPaymentLayout;
    @ViewById(R.id.signup_classes_layout)
    LinearLayout signUpClassLayout;
    @ViewById(R.id.signup_classes_history_layout)
    LinearLayout signUpClassHistoryLayout;
    @ViewById(R.id.logout_layout)
    LinearLayout logoutLayout;
    @ViewById(R.id.participant_layout)
    LinearLayout participantLayout;
    @ViewById(R.id.participant_detail_layout)
    LinearLayout participantDetail;
    @ViewById(R.id.t_c_layout)
    TextView tCLayout;
    @ViewById(R.id.p_p_layout)
    TextView pPLayout;
    @ViewById(R.id.animate_layout)
    LinearLayout animateLayout;
    /**
     * The root of the layout, passed to Global.setFont so the regular font is applied across the
     * whole view tree.
     */
    @ViewById(R.id.activity_profile)
    ViewGroup viewGroup;
    @ViewById(R.id.s_image)
    ImageView settingArrow;
    @ViewById(R.id.m_image)
    ImageView motivatorArrow;
    @ViewById(R.id.p_image)
    ImageView participantArrow;
    @ViewById(R.id.part_payment_history)
    LinearLayout partPayment;
    @ViewById(R.id.add_card_layout)
    LinearLayout addCardLayout;

    /**
     * Loaded in setData and attached to animateLayout so the content slides in from the left.
     */
    private Animation slideLeft;
    /**
     * One dialog helper reused for every alert shown from onClick.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    /**
     * Each flag mirrors whether its detail layout is currently shown. Starting at false means the
     * first tap on a header expands it.
     */
    private boolean isSettingExpanded = false;
    private boolean isParticipantExpanded = false;
    private boolean isMotivatorExpanded = false;

    /**
     * Runs once after the views are bound. It registers this activity as the click listener for
     * every row except the participant and motivator headers, which setUserData wires because
     * whether they are shown depends on the user's role.
     */
    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.notoRegular);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.notoRegular, "My Profile"));
        backButton.setOnClickListener(this);
        editProfile.setOnClickListener(this);
        myClasses.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        paymentHistoryLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        changePassLayout.setOnClickListener(this);
        tCLayout.setOnClickListener(this);
        pPLayout.setOnClickListener(this);
        signUpClassLayout.setOnClickListener(this);
        signUpClassHistoryLayout.setOnClickListener(this);
        addPaymentLayout.setOnClickListener(this);
        partPayment.setOnClickListener(this);
        reviewLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);

        // The UnderlineSpan covers the whole label, from 0 to its length (20 characters here), so
        // the text reads as a link.
        SpannableString termsLabel = new SpannableString("Terms and Conditions");
        termsLabel.setSpan(new UnderlineSpan(), 0, termsLabel.length(), 0);
        tCLayout.setText(termsLabel);

        SpannableString policyLabel = new SpannableString("Privacy Policy");
        policyLabel.setSpan(new UnderlineSpan(), 0, policyLabel.length(), 0);
        pPLayout.setText(policyLabel);

        slideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_left);
        animateLayout.setAnimation(slideLeft);
    }

    /**
     * Posts the cached user id to Service/Getuserdata. Passing this as the callback makes
     * ApiHandler report back through onSuccess or onFailure. It needs userBean loaded first, which
     * onResume does.
     */
    private void getUserData() {
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getUserIdParam(userBean.getUser_id());
        new ApiHandler(this).apiResponse(this, "Service/Getuserdata", params);
    }

    /**
     * Fills the header and decides which role sections appear.
     */
    private void setUserData() {
        userName.setText(userBean.getFull_name());
        // The photo is requested only when a URL exists. The placeholder then serves both while
        // loading and on load failure.
        if (userBean.getProfile_pic() != null) {
            userImage.setImageUrl(userBean.getProfile_pic(), imageLoader);
            userImage.setDefaultImageResId(R.drawable.user_placeholder);
            userImage.setErrorImageResId(R.drawable.user_placeholder);
        }

        // The comparison ignores case. For example, "no" gives a participant-only screen with no
        // badge, while "YES" or any other value shows both sections plus a badge picked by
        // getAdmin_verify.
        if (userBean.getIs_motivator().equalsIgnoreCase("NO")) {
            userVerifiedImg.setVisibility(View.GONE);
            motivatorDetail.setVisibility(View.GONE);
            motivatorLayout.setVisibility(View.GONE);
            participantLayout.setVisibility(View.VISIBLE);
            participantLayout.setOnClickListener(this);
        } else {
            userVerifiedImg.setVisibility(View.VISIBLE);
            motivatorLayout.setVisibility(View.VISIBLE);
            participantLayout.setVisibility(View.VISIBLE);
            motivatorLayout.setOnClickListener(this);
            participantLayout.setOnClickListener(this);
            // "YES" shows the verified badge. Any other value shows the not-verified one.
            if (userBean.getAdmin_verify().equalsIgnoreCase("YES")) {
                userVerifiedImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_verified));
            } else {
                userVerifiedImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_not_verified));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: userBean and imageLoader must be set before setUserData and getUserData
     * read them, and reloading on every resume picks up changes saved by screens opened from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userBean = UserPref.getUser(this);
        AppController.getInstance().setConnectivityListener(this);
        imageLoader = AppController.getInstance().getImageLoader();
        setUserData();
        getUserData();
    }

    /**
     * AppController forwards connectivity changes to the listener registered in onResume. Only a
     * lost connection shows the crouton in errorLayout; regaining it shows nothing.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected)
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
    }

    /**
     * Dispatches on the tapped view's id. Navigation branches add CLEAR_TOP and NEW_TASK and then
     * call overridePendingTransition right after startActivity, so the new screen enters from the
     * right while this one stays unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Flips the settings section between shown and hidden and swaps the arrow icon to
            // match the flag.
            case R.id.setting_layout:
                if (isSettingExpanded) {
                    settingDetail.setVisibility(View.GONE);
                    settingArrow.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    isSettingExpanded = false;
                } else {
                    settingDetail.setVisibility(View.VISIBLE);
                    settingArrow.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    isSettingExpanded = true;
                }
                break;
            case R.id.edit_profile_layout:
                Intent editProfile = new Intent(this, EditProfileActivity_.class);
                editProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(editProfile);
                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                break;
            case R.id.change_password_layout:
                Intent changePass = new Intent(this, ChangePassActivity_.class);
                changePass.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(changePass);
                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                break;
            case R.id.participant_layout:
                if (isParticipantExpanded) {
                    participantDetail.setVisibility(View.GONE);
                    participantArrow.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    isParticipantExpanded = false;
                } else {
                    participantDetail.setVisibility(View.VISIBLE);
                    participantArrow.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    isParticipantExpanded = true;
                }
                break;
            case R.id.signup_classes_layout:
                Intent pclassIntent = new Intent(this, PClassesActivity_.class);
                pclassIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(pclassIntent);
                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                break;
            case R.id.signup_classes_history_layout:
                Intent pclassHistory = new Intent(this, PClassesHistoryActivity_.class);
                pclassHistory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(pclassHistory);
                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                break;
            // Opens the same payment history screen as the motivator branch below, but marked with
            // userType PARTICIPANT.
            case R.id.part_payment_history:
                Intent payIntent = new Intent(this, PaymentHistoryActivity_.class);
                payIntent.putExtra("userType", "PARTICIPANT");
                payIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(payIntent);
                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                break;
            // Card management needs only a verified email. Otherwise an alert asks the user to
            // verify it.
            case R.id.add_card_layout:
                if (userBean.getIs_email_verified().equalsIgnoreCase("YES")) {
                    Intent payment = new Intent(this, CardListActivity_.class);
                    payment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(payment);
                    overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                } else
                    cDialog.successShow(this, "Alert!", "Please verify your registered email address.", "OK", false);
                break;
            case R.id.motivator_layout:
                if (isMotivatorExpanded) {
                    motivatorDetail.setVisibility(View.GONE);
                    motivatorArrow.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    isMotivatorExpanded = false;
                } else {
                    motivatorDetail.setVisibility(View.VISIBLE);
                    motivatorArrow.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    isMotivatorExpanded = true;
                }
                break;
            // Opening motivator classes passes four checks in order, and the first failing one
            // picks the alert: verified email, then a non-empty about-me with a photo, then
            // getStripe_acc equal to YES, then admin verification. For example, a verified user
            // with an about-me and photo but a payment-account flag of "NO" gets the connectStripe
            // dialog.
            case R.id.my_classes_layout:
                if (userBean.getIs_email_verified().equalsIgnoreCase("YES")) {
                    if (!userBean.getAbout_me().equalsIgnoreCase("") && userBean.getProfile_pic() != null) {
                        if (userBean.getStripe_acc().equalsIgnoreCase("YES")) {
                            if (userBean.getAdmin_verify().equalsIgnoreCase("YES")) {
                                Intent classIntent = new Intent(this, MClassesActivity_.class);
                                classIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(classIntent);
                                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                            } else
                                cDialog.successShow(this, "Alert!", "Please wait until your account has been verified by admin.", "OK", false);
                        } else
                            cDialog.connectStripe(this, "Alert!", "Please connect a stripe account to process payments.", "OK", false);
                    } else
                        cDialog.updateProfile(this, "Alert!", "Please update your Profile Picture & About Me section in Profile", "OK", false);
                } else
                    cDialog.successShow(this, "Alert!", "Please verify your registered email address.", "OK", false);
                break;
            // Uses the same four-step chain as My Classes before opening ClassHistoryActivity_.
            case R.id.history_layout:
                if (userBean.getIs_email_verified().equalsIgnoreCase("YES")) {
                    if (!userBean.getAbout_me().equalsIgnoreCase("") && userBean.getProfile_pic() != null) {
                        if (userBean.getStripe_acc().equalsIgnoreCase("YES")) {
                            if (userBean.getAdmin_verify().equalsIgnoreCase("YES")) {
                                Intent historyIntent = new Intent(this, ClassHistoryActivity_.class);
                                historyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(historyIntent);
                                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                            } else
                                cDialog.successShow(this, "Alert!", "Please wait until your account has been verified by admin.", "OK", false);
                        } else
                            cDialog.connectStripe(this, "Alert!", "Please connect a stripe account to process payments.", "OK", false);
                    } else
                        cDialog.updateProfile(this, "Alert!", "Please update your Profile Picture & About Me section in Profile", "OK", false);
                } else
                    cDialog.successShow(this, "Alert!", "Please verify your registered email address.", "OK", false);
                break;
            // Adding payment details needs only the first two checks, a verified email and a
            // completed about-me with a photo. It does not look at the payment-account or admin
            // flags.
            case R.id.add_payment_layout:
                if (userBean.getIs_email_verified().equalsIgnoreCase("YES")) {
                    if (!userBean.getAbout_me().equalsIgnoreCase("") && userBean.getProfile_pic() != null) {
                        Intent paymentIntent = new Intent(this, PaymentDetailActivity_.class);
                        paymentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(paymentIntent);
                        overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                    } else
                        cDialog.updateProfile(this, "Alert!", "Please update your Profile Picture & About Me section in Profile.", "OK", false);
                } else
                    cDialog.successShow(this, "Alert!", "Please verify your registered email address.", "OK", false);
                break;
            // Uses the same four-step chain as My Classes, then opens payment history with
            // userType MOTIVATOR.
            case R.id.payment_history_layout:
                if (userBean.getIs_email_verified().equalsIgnoreCase("YES")) {
                    if (!userBean.getAbout_me().equalsIgnoreCase("") && userBean.getProfile_pic() != null) {
                        if (userBean.getStripe_acc().equalsIgnoreCase("YES")) {
                            if (userBean.getAdmin_verify().equalsIgnoreCase("YES")) {
                                Intent earningsIntent = new Intent(this, PaymentHistoryActivity_.class);
                                earningsIntent.putExtra("userType", "MOTIVATOR");
                                earningsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(earningsIntent);
                                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                            } else
                                cDialog.successShow(this, "Alert!", "Please wait until your account has been verified by admin.", "OK", false);
                        } else
                            cDialog.connectStripe(this, "Alert!", "Please connect a stripe account to process payments.", "OK", false);
                    } else
                        cDialog.updateProfile(this, "Alert!", "Please update your Profile Picture & About Me section in Profile", "OK", false);
                } else
                    cDialog.successShow(this, "Alert!", "Please verify your registered email address.", "OK", false);
                break;
            // Reviews open with no account checks.
            case R.id.review_layout:
                Intent review = new Intent(this, ReviewActivity_.class);
                review.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(review);
                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                break;
            // The stored user is deleted before HomeActivity_ starts. CLEAR_TASK together with
            // NEW_TASK empties the back stack, and finish removes this screen, so Back cannot
            // return to the profile. The log_out extra tells the home screen why it was opened.
            case R.id.logout_layout:
                UserPref.deleteUserInfo(this);
                Intent intent = new Intent(this, HomeActivity_.class);
                intent.putExtra("log_out", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            // Both legal links open WebActivity_ and differ only in the type extra, T_C here and
            // P_P below. They slide up from the bottom instead of entering from the right.
            case R.id.t_c_layout:
                intent = new Intent(this, WebActivity_.class);
                intent.putExtra("type", "T_C");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.p_p_layout:
                intent = new Intent(this, WebActivity_.class);
                intent.putExtra("type", "P_P");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Gson maps the whole response object onto a new UserBean. This updates the stored copy and
     * userBean, but not the views.
     */
    @Override
    public void onSuccess(HashMap<String, Object> hashMap) {
        JSONObject jsonObject = (JSONObject) hashMap.get("POST_JSON_RESPONSE");
        // A null response leaves the cached bean in place, and a reply that arrives after Log Out
        // does not store the user again.
        if (jsonObject != null && UserPref.getUser(this).getUser_id() != null) {
            Gson gson = new Gson();
            userBean = gson.fromJson(jsonObject.toString(), UserBean.class);
            UserPref.saveUser(this, userBean);
        }
    }

    /**
     * A failed refresh does nothing, so the cached user and the screen stay as they were.
     */
    @Override
    public void onFailure(HashMap<String, Object> hashMap) {
    }
}
