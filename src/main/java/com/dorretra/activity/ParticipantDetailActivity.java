/*
 * Loads and shows the participants booked on one class, using the class id, booking date and
 * history flag passed in the launching intent. onCreate reads the extras, and setData styles the
 * screen and posts the request through ApiHandler. The response comes back to onSuccess or
 * onFailure on this activity. onSuccess parses it with Gson into a Classes object and fills the
 * RecyclerView. Outside history mode it also shows the bottom layout, whose message button sends
 * the participants without a refund to MessageActivity_.
 */
package com.dorretra.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dorretra.adapter.ParticipantAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.Classes;
import com.dorretra.beans.ParticipantBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.ErrorHelper;
import com.dorretra.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * This activity use to get Class user which is request for class
 */
@EActivity(R.layout.activity_participant_detail)
public class ParticipantDetailActivity extends AppCompatActivity implements DataHandlerCallback, ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener {

    @ViewById(R.id.activity_participant_detail)
    ViewGroup viewGroup;

    @ViewById(R.id.participants_list)
    RecyclerView participantsList;

    @ViewById(R.id.back_button)
    ImageView backButton;

    @ViewById(R.id.progress)
    ProgressBar progressBar;

    @ViewById(R.id.bottom_layout)
    LinearLayout bottomLayout;

    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;

    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewById(R.id.message_button)
    TextView messageButton;

    private ParticipantAdapter participantsListAdapter;
    /**
     * Set only when the response holds at least one participant; the message button filters this
     * same list to pick the recipients.
     */
    private ArrayList<ParticipantBean> participants;

    /**
     * Both come from the launching intent and go into the request body; a missing extra leaves the
     * value null.
     */
    private String classId, bookingDate;
    /**
     * Stays false unless the intent supplies it; when true the bottom layout with the message
     * button stays hidden after loading.
     */
    private boolean isHistory = false;

    /**
     * One dialog helper is reused for both the empty-recipient message and request errors.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);

        // Set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // let the window draw the system bar background
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // update the status bar color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // The title is set in code with the same typeface helper used for the rest of the layout.
        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Participants"));

        backButton.setOnClickListener(this);

        // Runs last, after the views are bound, because the request toggles the progress bar and
        // main layout.
        getParticipantDetailList();
    }

    /**
     * This method use to get Participant detail
     * for which class user request for sign up.
     */
    private void getParticipantDetailList() {
        // Progress shows and the content hides until onSuccess or onFailure swaps them back.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getClassDetail(classId,bookingDate);
        // The handler is given this activity as its callback, so the reply lands in onSuccess or
        // onFailure.
        ApiHandler handler = new ApiHandler(this);
        handler.apiResponse(this, "Service/GetUserbookedlist", params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setData sends these values, so they are read here from the intent; absent extras keep
        // their defaults.
        if (getIntent().hasExtra("class_id")) { classId = getIntent().getStringExtra("class_id"); }
        if (getIntent().hasExtra("booking_date")) { bookingDate = getIntent().getStringExtra("booking_date"); }
        // The extra is cast to Boolean, so the sender must store a boolean under this key.
        if (getIntent().hasExtra("is_history")) { isHistory = (Boolean) getIntent().getSerializableExtra("is_history"); }
    }

    @Override
    protected void onResume() {
        // Registering on every resume points the shared AppController listener at this screen
        // while it is in front.
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported, as a crouton in the error layout; regaining the
        // connection does not reload the list.
        if (!isConnected) {
            // Internet connection is not present
            // Ask user to connect to Internet
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This listener is attached only after a non-empty list has loaded outside history
            // mode, so participants is set when this branch runs.
            case R.id.message_button:
                // Keeps only participants whose refund status is "0", compared ignoring case; for
                // example statuses 0, 1 and 0 give a list of two.
                ArrayList<ParticipantBean> finalPart = new ArrayList<>();
                for (int i = 0; i < participants.size(); i++) {
                    if (participants.get(i).getRefund_status().equalsIgnoreCase("0")) {
                        finalPart.add(participants.get(i));
                    }
                }
                if (finalPart.size() > 0) {
                    Intent intent = new Intent(ParticipantDetailActivity.this, MessageActivity_.class);
                    // NEW_TASK together with CLEAR_TOP starts the message screen and clears any
                    // activities above an existing copy of it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("participant",finalPart);
                    startActivity(intent);
                } else {
                    // When every participant has a refund status other than "0", the user gets a
                    // dialog instead of the message screen.
                    cDialog.successShow(this,"Error!","There is no signup participant(s).","Ok",false);
                }
                break;

            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onSuccess(final HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        // Content is shown before parsing, so a null or unusable body leaves a visible but empty
        // list.
        mainLayout.setVisibility(View.VISIBLE);

        // The handler puts the parsed body under "POST_JSON_RESPONSE"; other keys are not read
        // here.
        JSONObject jsonObject = (JSONObject) result.get("POST_JSON_RESPONSE");
        if (jsonObject != null) {
            // Any exception from Gson or from filling the list is printed and leaves the screen
            // without rows.
            try {
                Gson gson = new Gson();
                Classes classBean = gson.fromJson(jsonObject.toString(), Classes.class);
                getParticipantDetail(classBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method use to show the Participant list
     * @param classBean passing participant parameter object
     */
    private void getParticipantDetail(Classes classBean) {
        // An empty list leaves participants null, sets no adapter and leaves the bottom layout
        // as it was.
        if (classBean.getParticipantuser().size() > 0) {
            // The same list object backs both the adapter and the message-button filter.
            participants = classBean.getParticipantuser();
            participantsListAdapter = new ParticipantAdapter(this, this, classBean.getParticipantuser());
            participantsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            participantsList.setAdapter(participantsListAdapter);

            // History mode hides the bottom layout and never attaches the message listener, so the
            // button cannot fire there.
            if (isHistory) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                messageButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onFailure(final HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        // Unlike onSuccess, the content stays hidden; the dialog carries the only feedback.
        mainLayout.setVisibility(View.GONE);
        // A server message under "error" is shown as given; otherwise the VolleyError under
        // "VOLLEY_ERROR" is turned into text by ErrorHelper and shown through
        // successShowActivityDismiss.
        if (result.containsKey("error")) {
            cDialog.successShowActivityDismiss(this, "Error!", (String) result.get("error"), "Ok", false);
        } else {
            VolleyError volleyError = (VolleyError) result.get("VOLLEY_ERROR");
            cDialog.successShowActivityDismiss(this, "Error!", ErrorHelper.getErrorResponse(volleyError), "Ok", false);
        }
    }
}
