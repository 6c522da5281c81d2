/*
 * Sign-up entry screen. Either of two buttons fetches the "waiver" content page from
 * "Service/GetContentPages" and, on success, opens SignUpFormActivity_ with the page text and a
 * user type. Both buttons share getData and differ only in the isParticipant flag they set.
 * onSuccess reads that flag to send "participant" or "motivator" as the user_type extra. While the
 * request runs, the form is hidden behind the progress bar, and onSuccess shows it again.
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

import com.dorretra.R;
import com.dorretra.activity.signUp.SignUpFormActivity_;
import com.dorretra.application.AppController;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.utils.Config;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.Global;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_sign_up)
public class SignUpActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    @ViewById(R.id.activity_sign_up) ViewGroup viewGroup;
    @ViewById(R.id.back_button) ImageView backButton;
    @ViewById(R.id.toolbar_title) TextView toolbarTitle;
    @ViewById(R.id.participant_signup) LinearLayout participantSignUp;
    @ViewById(R.id.progress) ProgressBar progressBar;
    @ViewById(R.id.motivator_signup) LinearLayout motivatorSignUp;
    @ViewById(R.id.bg_image) LinearLayout bgImage;
    @ViewById(R.id.error_check_layout) RelativeLayout errorLayout;
    @ViewById(R.id.main_layout) RelativeLayout mainLayout;
    /**
     * True after the participant button and false after the motivator button; it keeps its default
     * false until either is clicked.
     */
    private boolean isParticipant;
    /**
     * Holds the "pagecontent" text of the last successful reply, which is forwarded to the form as
     * the "waiver" extra.
     */
    private String waiverTxt;


    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Sign Up"));
        // Sizes the background layout to Config.DEVICE_WIDTH by Config.DEVICE_HEIGHT, overriding
        // the size given in the layout file.
        ViewGroup.LayoutParams layoutParams=bgImage.getLayoutParams();
        layoutParams.width= Config.DEVICE_WIDTH;
        layoutParams.height=Config.DEVICE_HEIGHT;
        bgImage.setLayoutParams(layoutParams);
        backButton.setOnClickListener(this);
        participantSignUp.setOnClickListener(this);
        motivatorSignUp.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:{
                onBackPressed();
                break;
            }
            case R.id.participant_signup:{
                getData();
                isParticipant=true;
                break;
            }
            case R.id.motivator_signup:{
                getData();
                isParticipant=false;
                break;
            }
        }
    }

    /**
     * Shared by both sign-up buttons. It swaps the form for the progress bar and requests the
     * content page named "waiver", passing this activity as the callback for the reply.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        JSONObject post=new CustomJsonParams().getWebContent("waiver");
        new ApiHandler(this).apiResponse(this,"Service/GetContentPages",post);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so after returning from another screen, connectivity
        // changes are reported to this activity.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported, as a crouton in errorLayout; a restored connection
        // shows nothing.
        if(!isConnected)
            new CustomCrouton(this, getString(R.string.no_connection),errorLayout).setInAnimation();
    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (jsonObject != null) {
            try {
                // A reply without "pagecontent" throws JSONException here, so no form is opened
                // and only the stack trace is printed.
                waiverTxt = jsonObject.getString("pagecontent");
                if(isParticipant) {
                    Intent part = new Intent(this, SignUpFormActivity_.class);
                    part.putExtra("user_type", "participant");
                    part.putExtra("waiver",waiverTxt);
                    // With CLEAR_TOP, if the form activity is already in the task, the screens
                    // above it are closed before it is brought forward.
                    part.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(part);
                }else{
                    Intent motivator=new Intent(this, SignUpFormActivity_.class);
                    motivator.putExtra("user_type","motivator");
                    motivator.putExtra("waiver",waiverTxt);
                    motivator.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(motivator);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {

    }
}
