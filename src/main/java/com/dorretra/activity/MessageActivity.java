/*
 * Composes and sends one message in one of two modes, chosen by the launching Intent. With a
 * "participant" list, it sends to the participants picked through AddParticipantActivity_. Without
 * one, it sends to the motivator named by the "motiId" extra. onCreate reads the extras and the
 * stored user, setData binds the views and shows the participant panel only in the first mode, and
 * onClick validates the input and posts it through ApiHandler. While a request runs, the form is
 * hidden behind the progress bar until onSuccess or onFailure restores it and shows a dialog.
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
import com.dorretra.beans.ParticipantBean;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_message)
public class MessageActivity extends AppCompatActivity implements DataHandlerCallback,
        ConnectivityReceiver.ConnectivityReceiverListener,View.OnClickListener{
    @ViewById(R.id.heading_part)
    TextView partHeading;
    @ViewById(R.id.part_layout)
    LinearLayout partLayout;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.message_send_button)
    TextView messageSendButton;
    @ViewById(R.id.edit_msg)
    EditText editMsg;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @ViewById(R.id.select_participants)
    LinearLayout selectParticipants;
    @ViewById(R.id.activity_message)
    ViewGroup viewGroup;
    /**
     * Stored user from UserPref; its user id is the sender in both request bodies.
     */
    private UserBean userBean;
    /**
     * Non-null only when the launching Intent or the picker supplied a list; this null check alone
     * decides the mode in both setData and onClick.
     */
    private ArrayList<ParticipantBean> participants;
    /**
     * Starts empty whatever selection flags the incoming list carries, so until the picker
     * returns, a send in participant mode fails validation with the select-participants message.
     */
    private ArrayList<ParticipantBean> selectedParticipants = new ArrayList<>();
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    private String classType;
    /**
     * Recipient of the motivator-mode request; MotivatorProfileActivity supplies it along with
     * "type" and no participant list.
     */
    private String motiId;

    /**
     * Runs once the views are bound, after onCreate has read the extras, so participants
     * already decides whether the participant panel shows.
     */
    @AfterViews
    public void setData(){
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup,this);
        // Colouring the status bar needs API 21 (Lollipop); older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Message"));
        backButton.setOnClickListener(this);
        messageSendButton.setOnClickListener(this);
        selectParticipants.setOnClickListener(this);
        if (participants != null){
            partLayout.setVisibility(View.VISIBLE);
        } else {
            partLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before the views bind, so userBean is ready for any send.
        userBean = UserPref.getUser(this);
        // Both extras are optional; a missing "participant" extra leaves participants null, which
        // selects the motivator mode.
        if (getIntent().hasExtra("participant")){
            participants = (ArrayList<ParticipantBean>) getIntent().getSerializableExtra("participant");
        }
        if (getIntent().hasExtra("type")){
            classType = (String) getIntent().getSerializableExtra("type");
        }
        // Read without a hasExtra check; getSerializableExtra returns null when the extra is
        // absent.
        motiId = (String) getIntent().getSerializableExtra("motiId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the connectivity listener each time it resumes, including after
        // the participant picker closes.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            new CustomCrouton(this,getString(R.string.no_connection),errorLayout).setInAnimation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 1 matches the participant picker started from onClick.
            case 1:
                // A cancelled picker or missing data leaves the previous selection untouched.
                if (resultCode == RESULT_OK && data!= null){
                    // The returned list replaces the old one entirely and selectedParticipants is
                    // rebuilt from scratch, so deselected entries drop out. Example: 5 entries
                    // returned with 2 flagged gives the heading "Selected participant(2)".
                    participants = (ArrayList<ParticipantBean>) data.getSerializableExtra("data");
                    selectedParticipants = new ArrayList<>();
                    for (int i = 0;i<participants.size();i++){
                        if (participants.get(i).isSelected()){
                            selectedParticipants.add(participants.get(i));
                        }
                    }
                    if (selectedParticipants.size() > 0){
                        partHeading.setText("Selected participant("+selectedParticipants.size()+")");
                    } else {
                        partHeading.setText("Select your participants");
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.select_participants:
                // The current list, with its selection flags, goes to the picker; its answer comes
                // back to onActivityResult under request code 1 in the "data" extra.
                Intent intent = new Intent(this, AddParticipantActivity_.class);
                intent.putExtra("participant",participants);
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.enter_friom_rignt_fast,R.anim.no_change);
                break;
            case R.id.message_send_button:
                // Only a fully empty string is rejected, so text made only of spaces passes
                // validation and is sent as typed.
                String msg = editMsg.getText().toString();
                if (participants != null){
                    // validation returns true when the input is bad, so the request goes out only
                    // on false.
                    boolean check = validation(msg,selectedParticipants);
                    if (!check){
                        // The form and bottom bar stay hidden until onSuccess or onFailure makes
                        // them visible again.
                        progressBar.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        CustomJsonParams customJsonParams = new CustomJsonParams();
                        JSONObject params = customJsonParams.sendMessage(userBean.getUser_id(),msg,selectedParticipants);
                        new ApiHandler(this).apiResponse(this, "Service/Sendmessage", params);
                    }
                } else {
                    boolean check = validationMsg(msg);
                    if (!check){
                        progressBar.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        CustomJsonParams customJsonParams = new CustomJsonParams();
                        JSONObject params = customJsonParams.sendMotiMessage(userBean.getUser_id(),motiId,msg);
                        // Motivator mode posts through apiResponseVerify rather than the
                        // apiResponse call used for participants.
                        new ApiHandler(this).apiResponseVerify(this, "Service/AddMotivatorMsg", params);
                    }
                }

                break;
        }
    }

    /**
     * Returns true, after showing a crouton, only when msg is empty; the motivator mode has no
     * recipient to check.
     */
    private boolean validationMsg(String msg) {
        boolean error = false;
        if (msg.isEmpty()){
            error = true;
            new CustomCrouton(this,"Enter your message content.",errorLayout).setInAnimation();
        }
        return error;
    }

    /**
     * Stops at the first problem and shows a single crouton, and an empty message is reported
     * before an empty selection. Example: empty text with no participants shows only the
     * message-content prompt.
     */
    private boolean validation(String msg, ArrayList<ParticipantBean> selectedParticipants) {
        boolean error = false;
        if (msg.isEmpty()){
            error = true;
            new CustomCrouton(this,"Enter your message content.",errorLayout).setInAnimation();
        } else if (selectedParticipants.size()<=0){
            error = true;
            new CustomCrouton(this,"Select your participant(s).",errorLayout).setInAnimation();
        }
        return error;
    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // The two response keys are checked independently. Whichever holds a JSON object has its
        // "msg" field shown in the success dialog. A response without "msg" is only logged.
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (jsonObject != null){
            try {
                cDialog.successShowActivityDismiss(this,"Congratulations!",jsonObject.getString("msg"), "Ok", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject object = (JSONObject) map.get("VERIFY_EMAIL_JSON_RESPONSE");
        if (object != null){
            try {
                cDialog.successShowActivityDismiss(this,"Congratulations!",object.getString("msg"), "Ok", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // A server-supplied "error" string takes priority; otherwise ErrorHelper turns the
        // VolleyError into text. The form is already visible again, so the user can retry.
        if (map.containsKey("error")) {
            cDialog.successShow(this,"Error!",(String)map.get("error"), "Ok", false);
        } else {
            VolleyError err = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShow(this,"Error!", ErrorHelper.getErrorResponse(err), "Ok", false);
        }
    }
}
