/*
 * Shows a motivator's profile and links to that motivator's certificates, reviews and, for private
 * classes, a message screen. onCreate reads the motivator id, name and class type from the Intent.
 * setData sets the title, decides whether messaging is offered, and requests the profile from
 * "Service/Getuserdata". onSuccess parses the reply into a UserBean and fills in the name,
 * picture, verification icon, email, about text, address and rating. While the request runs only
 * the progress bar shows, and either callback brings the content back.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.ui.NetworkImageView;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.activity.motivator.ReviewActivity_;
import com.dorretra.activity.motivator.UploadCertificateActivity_;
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
import org.json.JSONObject;

@EActivity(R.layout.activity_motivator_profile)
public class MotivatorProfileActivity extends AppCompatActivity implements DataHandlerCallback,
        ConnectivityReceiver.ConnectivityReceiverListener,View.OnClickListener{
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.user_image)
    NetworkImageView userImage;
    /**
     * Volley image loader from AppController, fetched in setData and again in onResume;
     * setUserData needs it to load the profile picture.
     */
    private SimpleImageLoader imageLoader;
    @ViewById(R.id.user_verified)
    ImageView userVerifiedImg;
    @ViewById(R.id.user_email)
    TextView userEmail;
    @ViewById(R.id.user_about)
    TextView userAbout;
    @ViewById(R.id.user_address)
    TextView userAddress;
    @ViewById(R.id.ratingBar)
    RatingBar ratingBar;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.activity_motivator_profile)
    ViewGroup viewGroup;
    @ViewById(R.id.certi_button)
    TextView certificateButton;
    @ViewById(R.id.msg_button)
    TextView messageButton;
    @ViewById(R.id.msg_blank_layout)
    LinearLayout msgBlankLayout;
    @ViewById(R.id.review_button)
    TextView reviewButton;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @ViewById(R.id.user_name)
    TextView userName;
    /**
     * The signed-in user, compared with motiId so that messaging is hidden on one's own profile.
     */
    private UserBean userBean;
    private String motiName;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    private String motiId;
    /**
     * Class type from the "type" extra; only "private", in any letter case, enables messaging, and
     * the value is forwarded to MessageActivity.
     */
    private String classType;

    @AfterViews
    public void setData(){
        Global.setFont(viewGroup, Global.sigRegular);
        imageLoader = AppController.getInstance().getImageLoader();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        // The title comes from the "motivator_name" extra, not from the fetched profile.
        toolbarTitle.setText(Global.typeface(Global.sigRegular,motiName));
        backButton.setOnClickListener(this);
        certificateButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        // With no stored user id neither branch runs, so the message views keep their layout
        // visibility and the button gets no click listener.
        if (userBean.getUser_id() != null){
            if (userBean.getUser_id().equalsIgnoreCase(motiId)){
                messageButton.setVisibility(View.GONE);
                msgBlankLayout.setVisibility(View.GONE);
            } else {
                // Example: "PRIVATE" matches equalsIgnoreCase, so a different user viewing a
                // private class sees the message button; "public" hides it.
                if (classType.equalsIgnoreCase("private") || classType.equalsIgnoreCase("Private")){
                    messageButton.setVisibility(View.VISIBLE);
                    msgBlankLayout.setVisibility(View.VISIBLE);
                    messageButton.setOnClickListener(this);
                } else {
                    messageButton.setVisibility(View.GONE);
                    msgBlankLayout.setVisibility(View.GONE);
                }
            }
        }

        // The fetch runs on every view binding, whatever the message-button outcome.
        getMotivatorDetail(motiId);
    }

    private void getMotivatorDetail(String motiId){
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        // The motivator's id fills the user-id parameter, so the profile fetched is the
        // motivator's, not the viewer's.
        JSONObject params = customJsonParams.getUserIdParam(motiId);
        new ApiHandler(this).apiResponse(this, "Service/Getuserdata", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
        motiName = (String) getIntent().getSerializableExtra("motivator_name");
        motiId = (String) getIntent().getSerializableExtra("motivator_id");
        classType = (String) getIntent().getSerializableExtra("type");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.certi_button:
                Intent intent = new Intent(this, UploadCertificateActivity_.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isMotivator", true);
                intent.putExtra("motivator_id", motiId);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_friom_rignt_fast,R.anim.no_change);
                break;
            case R.id.msg_button:
                // No "participant" extra is sent, so MessageActivity runs in its motivator mode
                // and posts to "Service/AddMotivatorMsg" with this motiId.
                Intent messageIntent = new Intent(this, MessageActivity_.class);
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                messageIntent.putExtra("type", classType);
                messageIntent.putExtra("motiId", motiId);
                startActivity(messageIntent);
                break;
            case R.id.review_button:
                Intent review = new Intent(this, ReviewActivity_.class);
                // The review screen receives the motivator's id under the "user_id" key.
                review.putExtra("user_id", motiId);
                review.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(review);
                overridePendingTransition(R.anim.enter_friom_rignt_fast,R.anim.no_change);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
        // The loader is fetched again on resume as well as in setData, so it is set before any
        // profile reply arrives.
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            new CustomCrouton(this,getString(R.string.no_connection),errorLayout).setInAnimation();
        }
    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (jsonObject != null){
            Gson gson = new Gson();
            // This local userBean shadows the field, so the signed-in user held in the field is
            // not replaced by the fetched profile.
            UserBean userBean = gson.fromJson(jsonObject.toString(), UserBean.class);
            // A reply without user_id leaves every profile field at its layout default.
            if (userBean.getUser_id() != null){
                setUserData(userBean);
            }
        }
    }

    private void setUserData(UserBean userBean) {
        userName.setText(userBean.getFull_name());
        // The URL and placeholder ids are set only when a picture URL exists; otherwise the image
        // view keeps what the layout gives it.
        if (userBean.getProfile_pic() != null) {
            userImage.setImageUrl(userBean.getProfile_pic(), imageLoader);
            userImage.setDefaultImageResId(R.drawable.user_placeholder);
            userImage.setErrorImageResId(R.drawable.user_placeholder);
        }
        // Only "YES", in any letter case, counts as verified; any other value, e.g. "no", shows
        // the not-verified icon.
        if (userBean.getAdmin_verify().equalsIgnoreCase("YES")){
            userVerifiedImg.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_verified));
        }else {
            userVerifiedImg.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_not_verified));
        }
        userEmail.setText(userBean.getEmail());
        userAbout.setText(userBean.getAbout_me());
        userAddress.setText(userBean.getAddress());
        // RatingBar takes a float, so the stored rating is cast before display.
        ratingBar.setRating((float) userBean.getUserrating());
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // A server-supplied "error" string takes priority; otherwise ErrorHelper turns the
        // VolleyError into text for the dialog.
        if (map.containsKey("error")) {
            cDialog.successShowActivityDismiss(this,"Error!",(String)map.get("error"), "Ok", false);
        } else {
            VolleyError err = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShowActivityDismiss(this,"Error!", ErrorHelper.getErrorResponse(err), "Ok", false);
        }
    }
}
