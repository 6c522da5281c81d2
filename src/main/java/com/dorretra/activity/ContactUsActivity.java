/*
 * Shows a contact form together with the contact email, phone number and social links returned by
 * the server. Once the annotated views are bound, setData styles the screen, prefills and locks
 * name, email and phone for a stored user, and requests the contact details. The send button
 * checks the four fields and posts them. Both requests report back to onSuccess or onFailure,
 * which restore the form; onSuccess tells the two replies apart by which map key holds a JSON
 * object. The contact reply fills the two labels and decides which social icons appear, and only
 * those icons get a click handler.
 */
package com.dorretra.activity;

import android.content.ActivityNotFoundException;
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
import com.dorretra.beans.ContactBean;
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

/**
 * The layout is set by the generated ContactUsActivity_ subclass, which is the class other screens
 * start, as HelpActivity does.
 */
@EActivity(R.layout.activity_contact_us)
public class ContactUsActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    @ViewById(R.id.activity_contact_us)
    ViewGroup viewGroup;
    /**
     * progressBar and mainLayout are switched together: the bar shows while a request is pending
     * and the form shows once onSuccess or onFailure runs.
     */
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.save_button)
    TextView sendButton;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.back_button)
    ImageView backButton;
    /**
     * Container that every CustomCrouton message on this screen is shown in, for both validation
     * and connectivity messages.
     */
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.edit_full_name)
    EditText editName;
    @ViewById(R.id.edit_email_address)
    EditText editEmail;
    @ViewById(R.id.edit_contact_number)
    EditText editMobile;
    @ViewById(R.id.edit_msg)
    EditText editMsg;
    /**
     * Both this label and number are filled from the contact reply in onSuccess and stay as the
     * layout has them until it arrives.
     */
    @ViewById(R.id.contact_detail)
    TextView contactDetail;
    @ViewById(R.id.number)
    TextView number;
    /**
     * Hidden when all three social links are null; otherwise shown, with each icon shown or hidden
     * on its own.
     */
    @ViewById(R.id.social_layout)
    LinearLayout socialLayout;
    @ViewById(R.id.facebook)
    ImageView facebook;
    @ViewById(R.id.instagram)
    ImageView instagram;
    @ViewById(R.id.twitter)
    ImageView twitter;

    /**
     * Loaded in onCreate; a non-null user id means the identity fields are prefilled from it and
     * disabled.
     */
    private UserBean userBean;
    /**
     * One dialog helper reused for every success and error message on this screen.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * Null until the contact reply is parsed in onSuccess; the social icon clicks read their links
     * from it.
     */
    private ContactBean contactBean;
    @AfterViews
    public void setData(){

        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup, this);
        // setStatusBarColor exists only from API 21, hence the version check; older devices keep
        // the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Contact Us"));

        Global.setCustomFont(Global.sigBold,findViewById(R.id.get_in_touch));

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // userBean is already set here because onCreate runs before the annotated view setup calls
        // this method.
        if (userBean.getUser_id()!= null) {

            editName.setText(userBean.getFull_name());
            editEmail.setText(userBean.getEmail());
            editMobile.setText(userBean.getPhoneNo());

            // Locked so a stored user's name, email and phone are sent as loaded; only the message
            // field stays editable.
            editName.setEnabled(false);
            editEmail.setEnabled(false);
            editMobile.setEnabled(false);
        }
        else {
            editName.setEnabled(true);
            editEmail.setEnabled(true);
            editMobile.setEnabled(true);
        }

        // Runs on every view setup, so the form stays hidden behind the progress bar until the
        // reply or a failure arrives.
        getContactDetail();

    }

    /**
     * Hides the form, then sends the contact request with no parameters through apiResponseVerify;
     * onSuccess parses the details from its VERIFY_EMAIL_JSON_RESPONSE entry, and onFailure shows
     * an error.
     */
    private void getContactDetail() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        new ApiHandler(this).apiResponseVerify(this, "Service/GetContactDetail", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must stay in onCreate: setData reads userBean, and the annotated setup calls setData
        // only after this method has run.
        userBean = UserPref.getUser(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume, not onCreate, so the listener is set again each time this screen comes
        // back to the front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.save_button:

                String name = editName.getText().toString();
                String email = editEmail.getText().toString();
                String mobile = editMobile.getText().toString();
                String message = editMsg.getText().toString();

                // validate returns true when a field is missing, so a true check means nothing is
                // sent; e.g. name "Ann" with an empty email shows the email message and stops
                // here.
                boolean check = validate(name, email, mobile, message);

                if (!check) {

                    // The form stays hidden until onSuccess or onFailure shows it again.
                    progressBar.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);

                    CustomJsonParams customJsonParams = new CustomJsonParams();
                    JSONObject params = customJsonParams.getContactUs(name, email, mobile, message);
                    // onSuccess shows the msg field of the POST_JSON_RESPONSE entry in a dialog;
                    // failures go to onFailure.
                    new ApiHandler(this).apiResponse(this, "Service/contactus", params);

                }

                break;

            // These icons get this listener only in onSuccess, and only when their link is
            // non-null. So contactBean and the URL are both set when these cases run. A link that
            // no app can open (empty, or without a scheme) leaves the screen as it is.
            case R.id.facebook:
                String facebookUrl = contactBean.getFacebook_link();
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse(facebookUrl));
                try {
                    startActivity(facebookIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.twitter:
                String twitterUrl = contactBean.getTwitter_link();
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
                twitterIntent.setData(Uri.parse(twitterUrl));
                try {
                    startActivity(twitterIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.instagram:
                String instagramUrl = contactBean.getInstagram_link();
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW);
                instagramIntent.setData(Uri.parse(instagramUrl));
                try {
                    startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Checks the fields in form order and reports only the first empty one, returning true when
     * there is an error. Only empty text fails: a message made of a single space counts as filled
     * and passes.
     */
    private boolean validate(String name, String email, String mobile, String message) {

        boolean error = false;

        if (name.isEmpty()) {
            error = true;
            new CustomCrouton(this, "Enter your full name.", errorLayout).setInAnimation();
        } else if (email.isEmpty()) {
            error = true;
            new CustomCrouton(this, "Enter your email address.", errorLayout).setInAnimation();
        } else if (mobile.isEmpty()) {
            error = true;
            new CustomCrouton(this, "Enter your phone number.", errorLayout).setInAnimation();
        } else if (message.isEmpty()) {
            error = true;
            new CustomCrouton(this, "Enter your message content.", errorLayout).setInAnimation();
        }

        return error;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection shows a message; getting the connection back shows nothing.
        if (!isConnected)
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();

    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {

        // Both requests end here, so the form is restored first, whichever reply this is.
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (jsonObject != null) {
            try {
                // A reply without msg throws JSONException, which is only logged, so no dialog
                // appears and the form simply stays on screen.
                cDialog.successShowActivityDismiss(this, "Congratulations!", jsonObject.getString("msg"), "Ok", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject object = (JSONObject) map.get("VERIFY_EMAIL_JSON_RESPONSE");

        // Only the contact-detail reply carries this entry, so a send reply skips this block.
        if (object!= null)
        {
            try {
                Gson gson = new Gson();
                // Gson maps the reply's fields onto ContactBean; a field missing from the JSON
                // stays null, and those nulls drive the social icon checks below.
                contactBean = gson.fromJson(object.toString(), ContactBean.class);
                contactDetail.setText(contactBean.getContact_email());
                number.setText(contactBean.getContact_contact_no());
                // Example: with only a Facebook link present, the layout is shown with the
                // Facebook icon, and the Instagram and Twitter icons are hidden.
                if (contactBean.getFacebook_link() == null && contactBean.getInstagram_link()== null && contactBean.getTwitter_link()== null)
                {
                    socialLayout.setVisibility(View.GONE);
                }
                else
                {
                    socialLayout.setVisibility(View.VISIBLE);
                    if (contactBean.getFacebook_link() != null)
                    {
                        facebook.setVisibility(View.VISIBLE);
                        facebook.setOnClickListener(this);
                    }
                    else
                    {
                        facebook.setVisibility(View.GONE);
                    }
                    if (contactBean.getInstagram_link() != null)
                    {
                        instagram.setVisibility(View.VISIBLE);
                        instagram.setOnClickListener(this);
                    }
                    else
                    {
                        instagram.setVisibility(View.GONE);
                    }
                    if (contactBean.getTwitter_link() != null)
                    {
                        twitter.setVisibility(View.VISIBLE);
                        twitter.setOnClickListener(this);
                    }
                    else
                    {
                        twitter.setVisibility(View.GONE);
                    }
                }

            }
            catch (Exception e)
            {
                // Any failure while parsing or filling views is only logged; labels set before the
                // failure keep their new values.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);

        // A message stored under error is shown as it is; otherwise the Volley error is turned
        // into text by ErrorHelper.
        if (map.containsKey("error")) {
            cDialog.successShowActivityDismiss(this, "Error!", (String) map.get("error"), "Ok", false);
        } else {
            VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShowActivityDismiss(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
        }
    }
}
