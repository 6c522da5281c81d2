/*
 * Shows the signed-in user's past classes, either all of them or those for one chosen date. Once
 * the views are bound, setData styles the screen and sends a first request with no date. Picking a
 * date, tapping the refresh action or tapping the blank-state button sends the request again
 * through getHistoryList. ApiHandler reports back through onSuccess or onFailure, which fill the
 * list, show the empty state or show an error. The date, isInternet and rotation fields are shared
 * state between these paths.
 */
package com.dorretra.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.NoConnectionError;
import com.android.volley.error.VolleyError;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.adapter.ClassHistoryAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.CommonList;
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
import com.dorretra.utils.NougatDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_class_history)
public class ClassHistoryActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener,
        ConnectivityReceiver.ConnectivityReceiverListener{

    @ViewById(R.id.tool_bar)
    Toolbar toolbar;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.activity_class_history)
    ViewGroup viewGroup;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.class_history_list)
    ShimmerRecyclerView historyList;
    @ViewById(R.id.search_edit)
    TextView classDate;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.blank_layout)
    RelativeLayout blankLayout;
    @ViewById(R.id.selectDateLayout)
    LinearLayout selectDate;
    @ViewById(R.id.heading_txt)
    TextView heading;
    @ViewById(R.id.button)
    TextView blankButton;
    @ViewById(R.id.activity_class_history_layout)
    LinearLayout mainLayout;

    /**
     * Holds the last date chosen in the picker; month is zero-based, as Calendar and DatePicker
     * use it.
     */
    private int year, month, day;
    /**
     * Set to true on every success and to false on a NoConnectionError; it stays false through
     * later failures until a request succeeds, and while false, onFailure shows the offline empty
     * state.
     */
    private boolean isInternet = true;
    private UserBean userBean;
    private Animation rotation;
    /**
     * A null value means no date filter; once a date is picked it holds the yyyy-MM-dd form that
     * is sent to the server.
     */
    private String date;
    /**
     * Created once with the activity, so the picker's first date is the day this screen was built,
     * not the day the dialog opens.
     */
    private Calendar c = Calendar.getInstance();
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    /**
     * The deprecated showDialog passes this id to onCreateDialog the first time, then shows the
     * same dialog again on later calls.
     */
    static final int DATE_PICKER_ID = 1111;
    private ClassHistoryAdapter classesAdapter;

    @AfterViews
    public void setData(){
        Global.setFont(viewGroup, Global.sigRegular);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Class History"));
        setSupportActionBar(toolbar);
        backButton.setOnClickListener(this);
        selectDate.setOnClickListener(this);
        blankButton.setOnClickListener(this);
        // Loaded here because the refresh button starts this animation and both response callbacks
        // cancel it.
        rotation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotation);
        historyList.showShimmerAdapter();
        historyList.setDemoLayoutReference(R.layout.demo_class_layout);
        // The date field is still null here, so the first load asks for the whole history.
        getHistoryList(date);
    }

    /**
     * Puts placeholder rows over the list, then posts the user id and the optional date; the
     * answer comes back asynchronously to onSuccess or onFailure. It reads userBean, so it depends
     * on onCreate having loaded the user first.
     */
    private void getHistoryList(String date){
        historyList.showShimmerAdapter();
        historyList.setDemoLayoutReference(R.layout.demo_class_layout);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getHistoryList(userBean.getUser_id(), date);
        new ApiHandler(this).apiResponse(this, "Service/GetClassesHistory", params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // The menu item may have no action view; in that case no refresh listener is attached.
        ImageView refreshButton = (ImageView) menu.findItem(R.id.menuRefresh).getActionView();
        if (refreshButton != null) {
            refreshButton.setImageResource(R.drawable.ic_refresh_page);
            refreshButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Refresh drops any date filter: it requests everything, then clears the
                    // stored date and the shown text. The icon keeps spinning until a response
                    // callback cancels it.
                    view.startAnimation(rotation);
                    getHistoryList(null);
                    date = null;
                    classDate.setText("");
                    rotation.setRepeatCount(Animation.INFINITE);
                    rotation.setRepeatMode(Animation.RESTART);
                }

            });
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the stored user that every request uses for its user id.
        userBean = UserPref.getUser(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume, so this screen gets connectivity changes while it is in
        // front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is announced; getting the connection back shows nothing.
        if (!isConnected)
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selectDateLayout:
                showDialog(DATE_PICKER_ID);
                break;

            // The blank-state button reloads with no date filter, whatever date is still shown.
            case R.id.button:
                getHistoryList(null);
                break;

            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the normal back handling, so finishing the screen slides it out to the right.
        overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);
    }

    @Override
    public void onSuccess(HashMap<String, Object> response) {
        isInternet = true;
        final Handler handler = new Handler();
        // Stops the refresh spin 300 ms later instead of at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotation.cancel();
            }
        }, 300);
        // If the response has no JSON object, nothing changes and the placeholder rows stay.
        JSONObject responseObject = (JSONObject)response.get("POST_JSON_RESPONSE");
        if(responseObject != null){
            Gson gson = new Gson();
            CommonList classesList = gson.fromJson(responseObject.toString(), CommonList.class);
            // A non-empty list replaces the old one with a new layout manager and adapter; the
            // layout animation plays as the new adapter is attached.
            if(classesList.getClasses().size() > 0){
                historyList.hideShimmerAdapter();
                blankLayout.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                historyList.setLayoutManager(new LinearLayoutManager(this));
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.exm);
                classesAdapter = new ClassHistoryAdapter(this, this, classesList.getClasses());
                historyList.setLayoutAnimation(animation);
                historyList.setAdapter(classesAdapter);
            }
            else {
                // An empty result shows the "No Classes." state in place of the list.
                blankList();
            }

        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dpd = null;
        switch (id) {
            case DATE_PICKER_ID:
                // open datepicker dialog.
                // set date picker for current date
                // add pickerListener listener to date picker
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // Sets the calendar to the values just read from it, so its date does not change.
                c.set(year, month, day);
                // Only API level 24 uses NougatDatePicker. Both branches cap the picker at the
                // current time, so future dates cannot be chosen.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
                    dpd = new NougatDatePicker(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerListener, year,
                            month, day);
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
                else {
                    dpd = new DatePickerDialog(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerListener, year,
                            month, day);
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
                break;
        }
        return dpd;
    }

    /**
     * Called when the user confirms a date. It shows the date as dd-MMM-yyyy, stores it as
     * yyyy-MM-dd and requests the classes for that date.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // This local calendar hides the field c, so the picker's seed date is never updated;
            // the reused dialog keeps its own last selection.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);

            // The formatter uses the device locale, so the shortened month name follows the system
            // language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = sdf.format(c.getTime());
            classDate.setText(formattedDate);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.format(c.getTime());
            getHistoryList(date);

        }
    };
    /**
     * Shows the empty state and hides its button, so the user cannot reload from this view.
     */
    private void blankList() {
        historyList.setVisibility(View.GONE);
        blankLayout.setVisibility(View.VISIBLE);
        historyList.hideShimmerAdapter();
        heading.setText("No Classes.");
        blankButton.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(HashMap<String, Object> response) {
        // The placeholder rows go, and the list shows what it held before this request.
        historyList.hideShimmerAdapter();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotation.cancel();
            }
        }, 300);
        // A server-side message arrives under "error". Otherwise the Volley error is turned into
        // text by ErrorHelper, and a NoConnectionError marks the device as offline.
        if(response.containsKey("error")){
            cDialog.successShow(this, "Error!", (String)response.get("error"), "Ok", false);
        }
        else {

            VolleyError error = (VolleyError)response.get("VOLLEY_ERROR");
            cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
            if(error instanceof NoConnectionError)
                isInternet = false;
        }
        // While offline, the list gives way to the empty state with the no-connection text, and
        // its button stays hidden.
        if(!isInternet){
            historyList.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            blankButton.setVisibility(View.GONE);
            heading.setText(getResources().getString(R.string.no_connection));
        }
    }
}
