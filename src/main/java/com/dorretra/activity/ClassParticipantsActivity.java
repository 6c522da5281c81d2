/*
 * Shows one class's details and its list of dates, fetched from the server using the class id
 * passed in the launching intent, and lets a cancellation be posted. onCreate reads the stored
 * user and the intent extras. Once the views are bound, setData starts the detail request, and the
 * reply's POST_JSON_RESPONSE entry reaches onSuccess, which renders it through showClassDetail.
 * cancelByMotivator posts a cancellation whose CANCEL_CLASS reply triggers a reload. The
 * isFailureCancel flag, shared by cancelByMotivator, onSuccess and onFailure, picks which error
 * dialog onFailure shows.
 */
package com.dorretra.activity;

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
import com.dorretra.adapter.DateRangeAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.Classes;
import com.dorretra.beans.UserBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.prefrences.UserPref;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.ErrorHelper;
import com.dorretra.utils.Global;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates a subclass of this activity that inflates the layout and injects
 * the views, so that generated subclass is the one that gets launched.
 */
@EActivity(R.layout.activity_class_participants)
public class ClassParticipantsActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Injected fields like this one stay null until injection completes, so they are only touched
     * from setData onward.
     */
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.activity_class_participants)
    ViewGroup viewGroup;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.back_button)
    ImageView backButton;

    @ViewById(R.id.class_name)
    TextView className;
    @ViewById(R.id.date_txt)
    TextView dateText;
    @ViewById(R.id.time_txt)
    TextView timeTxt;
    @ViewById(R.id.end_date_txt)
    TextView endDateText;
    @ViewById(R.id.class_frequency)
    TextView classFrequencyText;
    @ViewById(R.id.part_type_txt)
    TextView partTypeText;
    @ViewById(R.id.fees_txt)
    TextView feesText;
    @ViewById(R.id.participants_list)
    RecyclerView dateList;
    @ViewById(R.id.end_date_layout)
    LinearLayout endDateLayout;
    @ViewById(R.id.class_frequency_layout)
    LinearLayout classFrequencyLayout;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;

    /**
     * Read once in onCreate from preferences; cancelByMotivator takes the user id from it.
     */
    private UserBean userBean;
    /**
     * Stays null when the intent has no class_id extra, and is then passed as is to the detail
     * request.
     */
    private String classId;
    private DateRangeAdapter dateRangeAdapter;
    /**
     * Handed unchanged to each DateRangeAdapter this screen builds.
     */
    private boolean isHistory = false;
    private boolean isFailureCancel = false;
    /**
     * One dialog helper reused for every success and error message.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    /**
     * Runs after onCreate, so classId and isHistory are already read when the first load starts.
     */
    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Participants"));
        backButton.setOnClickListener(this);
        getParticipantDetailList();
    }

    /**
     * Hides the content and shows the progress bar until this activity, as the
     * DataHandlerCallback, gets onSuccess or onFailure.
     */
    private void getParticipantDetailList() {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        // The detail request is built from the field classId, with an empty string as its second
        // argument.
        JSONObject params = customJsonParams.getClassDetail(classId, "");
        new ApiHandler(this).apiResponse(this, "Service/GetClassesDetail", params);
    }

    /**
     * Sets the flag so onFailure keeps this screen open; the flag is cleared by the cancel's reply,
     * so a failed reload after it is handled as a failed load.
     */
    public void cancelByMotivator(String classId, String bookingDate, String reason) {
        isFailureCancel = true;
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        // Uses the classId parameter, while the reload that follows a successful cancel uses the
        // field from the intent.
        JSONObject params = customJsonParams.delClassMotivator(userBean.getUser_id(), bookingDate, classId, reason);
        new ApiHandler(this).apiClassDel(this, "Service/Stripecancelclassmoti", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
        if (getIntent().hasExtra("class_id")) {
            classId = getIntent().getStringExtra("class_id");
        }
        if (getIntent().hasExtra("is_history")) {
            // The extra is cast to Boolean, so a non-Boolean value under this key throws
            // ClassCastException.
            isHistory = (Boolean) getIntent().getSerializableExtra("is_history");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume so connectivity changes reach this screen while it is in
        // front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            // Only a lost connection shows a message; regaining it does not retry any request.
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onSuccess(HashMap<String, Object> hashMap) {
        // The two reply keys are checked separately, so one map can drive both the detail render
        // and the cancel handling.
        JSONObject jsonObject = (JSONObject) hashMap.get("POST_JSON_RESPONSE");
        if (jsonObject != null) {
            try {
                progressBar.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                Classes classes = gson.fromJson(jsonObject.toString(), Classes.class);
                showClassDetail(classes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject cancelObject = (JSONObject) hashMap.get("CANCEL_CLASS");
        if (cancelObject != null) {
            isFailureCancel = false;
            try {
                // The dialog text is the server's msg field; a missing field throws and skips the
                // reload below.
                cDialog.successShow(this, "Congratulations!", cancelObject.getString("msg"),
                        "Ok", false);
                // Reloads the details so the date list reflects the cancellation.
                getParticipantDetailList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void showClassDetail(Classes classBean) {
        CustomDateTime customDateTime = new CustomDateTime();
        className.setText(classBean.getClass_name());
        dateText.setText(customDateTime.changeDateFormat(classBean.getClass_datetime()));
        classFrequencyText.setText(classBean.getReoccur_value());
        // Only the value onetime, in any letter case, hides the end date; any other frequency
        // shows it.
        if (classBean.getReoccur_value().equalsIgnoreCase("onetime")) {
            endDateLayout.setVisibility(View.GONE);
        } else {
            endDateLayout.setVisibility(View.VISIBLE);
            endDateText.setText(customDateTime.changeDateFormat(classBean.getClass_end_date()));
        }
        // Private groups show a placeholder instead of a start–end time range.
        if (classBean.getGroup_type().equalsIgnoreCase("private") ||
                classBean.getGroup_type().equalsIgnoreCase("Private")) {
            timeTxt.setText("--:--");
        } else {
            timeTxt.setText(customDateTime.changeTimeFormat(classBean.getClass_datetime()) + " - " +
                    customDateTime.changeTimeFormat(classBean.getClass_datetime_end()));
        }
        // For example, group type Group and participant value 10 show as "Group / 10".
        partTypeText.setText(classBean.getGroup_type() + " / " + classBean.getClass_participant());
        // For example, a cost of 25 shows as "$ 25".
        feesText.setText("$ " + classBean.getClass_cost());
        // An empty date range empties the list.
        if (classBean.getDaterangedata().size() > 0) {
            // A new adapter is built on each load, so a reload replaces the whole date list.
            dateRangeAdapter = new DateRangeAdapter(this, classBean.getDaterangedata(), this, isHistory, classId);
            dateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            dateList.setAdapter(dateRangeAdapter);
            dateList.setNestedScrollingEnabled(false);
        } else {
            dateList.setAdapter(null);
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> hashMap) {
        // A failed cancel keeps the details visible and shows a plain error dialog.
        if (isFailureCancel) {
            isFailureCancel = false;
            progressBar.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            // A server message under error takes priority; otherwise the Volley error is turned
            // into text by ErrorHelper.
            if (hashMap.containsKey("error")) {
                cDialog.successShow(this, "Error!", (String) hashMap.get("error"),
                        "Ok", false);
            } else {
                VolleyError error = (VolleyError) hashMap.get("VOLLEY_ERROR");
                cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(error),
                        "Ok", false);
            }
        } else {
            // A failed load hides both the progress bar and the empty content and uses the dialog
            // variant named for dismissing the activity.
            progressBar.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
            if (hashMap.containsKey("error")) {
                cDialog.successShowActivityDismiss(this, "Error!", (String) hashMap.get("error"),
                        "Ok", false);
            } else {
                VolleyError error = (VolleyError) hashMap.get("VOLLEY_ERROR");
                cDialog.successShowActivityDismiss(this, "Error!", ErrorHelper.getErrorResponse(error),
                        "Ok", false);
            }
        }
    }
}
