/*
 * Sign-in screen. It sends the entered email and password to "Service/SignupLogin" through
 * ApiHandler and handles the reply through its DataHandlerCallback methods. The request goes out
 * only when validate finds both fields filled. While it runs, the form is swapped for the progress
 * bar, and both onSuccess and onFailure swap it back. On success, the reply is stored as a
 * UserBean and one of two dialogs is shown, chosen by the is_book flag read in onCreate.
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
import com.google.gson.Gson;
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

@EActivity(R.layout.activity_sign_in)
public class SignInActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    @ViewById(R.id.activity_sign_in) ViewGroup viewGroup;
    @ViewById(R.id.back_button) ImageView backButton;
    @ViewById(R.id.toolbar_title) TextView toolbarTitle;
    @ViewById(R.id.edit_email) EditText editEmail;
    @ViewById(R.id.edit_password) EditText editPass;
    @ViewById(R.id.error_check_layout) RelativeLayout errorLayout;
    @ViewById(R.id.getHelp_layout) LinearLayout getHelpLayout;
    @ViewById(R.id.progress) ProgressBar progressBar;
    @ViewById(R.id.signIn_button) TextView signInButton;
    @ViewById(R.id.signUp_layout) LinearLayout signUpLayout;
    @ViewById(R.id.main_layout) LinearLayout mainLayout;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * Read from the "is_book" intent extra in onCreate and stays false when that extra is absent.
     * When true, onSuccess calls successShowActivityDismiss; when false, it calls successShowHome.
     */
    private boolean isBook = false;


    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        // Window.setStatusBarColor exists only from Lollipop (API 21), and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for that colour to be drawn.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Sign In"));
        Global.setupUI(viewGroup,this);
        Global.setCustomFont(Global.sigBold,findViewById(R.id.signUp_text),findViewById(R.id.getHelp));
        backButton.setOnClickListener(this);
        getHelpLayout.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        signUpLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read as a Serializable and cast to boolean, so it must have been put as a
        // Boolean; any other type throws ClassCastException here.
        if (getIntent().hasExtra("is_book"))
            isBook = (boolean) getIntent().getSerializableExtra("is_book");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:{
                onBackPressed();
                break;
            }
            case R.id.getHelp_layout:{
                Intent intent=new Intent(this, ForgotPasswordActivity_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.signIn_button:{
                String email=editEmail.getText().toString();
                String password=editPass.getText().toString();
                // validate returns true when a field is blank, so check being false means both
                // fields are filled and the request may be sent.
                boolean check=validate(email,password);
                if(!check){
                    progressBar.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    JSONObject post= new CustomJsonParams().getSignIn(email,password,"abcd");
                    new ApiHandler(this).apiResponse(this,"Service/SignupLogin",post);
                }
                break;
            }
            case R.id.signUp_layout:{
                Intent intent=new Intent(this, SignUpActivity_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Checks email first, then password, and shows at most one crouton, so a blank email hides any
     * password message. Returns true on error: email "" with password "x" gives true and the email
     * message, while both fields filled gives false.
     */
    private boolean validate(String email,String password){
        boolean error=false;
        if(email.isEmpty()){
            error=true;
            new CustomCrouton(this, "Email address not registered.",errorLayout).setInAnimation();
        }else if(password.isEmpty()){
            error=true;
            new CustomCrouton(this, "Password can't be blank.",errorLayout).setInAnimation();
        }

        return error;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so coming back to this screen makes it the connectivity
        // listener again.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(!isConnected)
            new CustomCrouton(this, getString(R.string.no_connection),errorLayout).setInAnimation();
    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // The reply is read from the "POST_JSON_RESPONSE" key. If it is absent, nothing is saved
        // and no dialog appears, though the form is already visible again.
        JSONObject json= (JSONObject) map.get("POST_JSON_RESPONSE");
        if(json!=null){
            Gson gson=new Gson();
            UserBean userBean=gson.fromJson(json.toString(),UserBean.class);
            UserPref.saveUser(this, userBean);
            try {
                // The dialog text is the reply's "msg" field. If that key is missing, getString
                // throws JSONException and no dialog is shown, although the user was already saved
                // on the line above.
                if(isBook)
                    cDialog.successShowActivityDismiss(this,"Congratulations!",json.getString("msg"),"Ok",false);
                else
                    cDialog.successShowHome(this,"Congratulations!",json.getString("msg"),"Ok",false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // An "error" entry holds a message string that is shown as it is. Otherwise the map is
        // expected to hold a VolleyError under "VOLLEY_ERROR", which ErrorHelper turns into text.
        if(map.containsKey("error")){
            cDialog.successShow(this,"Error!",(String) map.get("error"),"Ok",false);
        }else{
            VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(error),"Ok",false);
        }
    }
}
