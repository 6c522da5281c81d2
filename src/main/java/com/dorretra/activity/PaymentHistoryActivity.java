/*
 * Shows the signed-in user's payment or earnings history, optionally filtered to one day picked in
 * a date dialog. onCreate loads the user from UserPref and the user type from the intent, and
 * setData sets the title and listeners and sends the first request without a date. Each request
 * shows a shimmer placeholder. ApiHandler then calls onSuccess, which fills the list or shows the
 * empty state, or onFailure, which shows a dialog and an offline layout when there is no
 * connection. The date picker, the refresh action and the blank button all send the request again
 * through getPaymentHistory.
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
import android.view.MenuItem;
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
import com.dorretra.adapter.PaymentHistoryAdapter;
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

/**
 * This Screen is use by User for Check Transaction(Payment/Earning) History
 */
@EActivity(R.layout.activity_payment_history)
public class PaymentHistoryActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    @ViewById(R.id.activity_payment_history)
    ViewGroup viewGroup;

    @ViewById(R.id.activity_payment_history_layout)
    LinearLayout mainLayout;

    @ViewById(R.id.payment_list)
    ShimmerRecyclerView paymentList;

    @ViewById(R.id.tool_bar)
    Toolbar toolbar;

    @ViewById(R.id.back_button)
    ImageView backButton;

    @ViewById(R.id.selectDateLayout)
    LinearLayout selectDate;

    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;

    @ViewById(R.id.blank_layout)
    RelativeLayout blankLayout;

    @ViewById(R.id.search_edit)
    TextView classDate;

    @ViewById(R.id.button)
    TextView blankButton;

    @ViewById(R.id.heading_txt)
    TextView heading;

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DATE_PICKER_ID = 1111;

    private PaymentHistoryAdapter paymentAdapter;

    /**
     * Read from the intent in onCreate; it picks the title, goes into each request and is handed
     * to the adapter.
     */
    private String userType;

    /**
     * Tracks whether the last failure was a NoConnectionError; it decides whether onFailure swaps
     * the list for the offline layout.
     */
    private boolean isInternet = true;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * Supplies the user id for every request, read once in onCreate.
     */
    private UserBean userBean;

    /**
     * The yyyy-MM-dd text of the picked day; null until a day is picked, and reset to null by the
     * refresh action.
     */
    private String date;

    // Variable for storing the selected date
    private int year, month, day;
    /**
     * Created once with the activity, so the picker opens on the day this field was set rather
     * than the last day picked.
     */
    private Calendar c = Calendar.getInstance();
    /**
     * Spin animation for the refresh icon; the response handlers cancel it.
     */
    private Animation rotation;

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
        // Only "MOTIVATOR", compared ignoring case, gives the Earnings title; any other value
        // gives Payment History.
        if (userType.equalsIgnoreCase("MOTIVATOR"))
        {
            toolbarTitle.setText(Global.typeface(Global.sigRegular,"Earnings"));
        }
        else
        {
            toolbarTitle.setText(Global.typeface(Global.sigRegular,"Payment History"));
        }
        setSupportActionBar(toolbar);
        backButton.setOnClickListener(this);
        selectDate.setOnClickListener(this);
        blankButton.setOnClickListener(this);

        // Loaded here so the refresh button can start it and both response handlers can cancel it.
        rotation  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);

        // The date field is still null here, so the first load carries no day filter.
        getPaymentHistory(userType, date);
    }

    private void getPaymentHistory(String userType, String date)
    {
        // The shimmer placeholder stays until onSuccess finds rows, onFailure or blankList hides it.
        paymentList.showShimmerAdapter();
        paymentList.setDemoLayoutReference(R.layout.demo_class_layout);

        CustomJsonParams customJsonParams = new CustomJsonParams();
        // The user id, user type and optional date make up the request body; a null date is passed
        // through as is.
        JSONObject params = customJsonParams.getPaymentHistory(userBean.getUser_id(),userType, date);
        ApiHandler handler = new ApiHandler(this);
        handler.apiResponse(this,"Service/GetPaymentDetail",params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        final MenuItem refreshItem = menu.findItem(R.id.menuRefresh);

        // The refresh item's action view is expected to be an ImageView; if there is none, no
        // refresh listener is attached.
        ImageView refreshButton = (ImageView) refreshItem.getActionView();
        if (refreshButton != null) {
            refreshButton.setImageResource(R.drawable.ic_refresh_page);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(rotation);
                    // The request is sent with null before the field is cleared, so it always goes
                    // out without a day filter.
                    getPaymentHistory(userType, null);
                    date = null;
                    classDate.setText("");
                    // Repeat settings take effect on the running spin; it stops only when
                    // onSuccess or onFailure cancels it.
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
        // Both values must be in place before setData, which builds the title and first request
        // from them.
        userBean = UserPref.getUser(this);
        userType = (String) getIntent().getSerializableExtra("userType");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            // Internet connection is not present
            // Ask user to connect to Internet
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectDateLayout:
                // With this managed-dialog API, onCreateDialog runs on the first call for an id
                // and the same dialog is reused afterwards.
                showDialog(DATE_PICKER_ID);
                break;

            case R.id.button:
                // The blank-state button reloads without a day filter but leaves the date field
                // and date text unchanged.
                getPaymentHistory(userType, null);
                break;

            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Define DatePickerDialog
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {

        DatePickerDialog dpd;
        switch (id) {
            // Year, month and day come from field c, so the picker opens on that day; the month
            // stays zero-based as Calendar returns it.
            case DATE_PICKER_ID:

                // open datepicker dialog.
                // set date picker for current date
                // add pickerListener listner to date picker
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                //Set default date as per current day
                c.set(year, month, day);
                // Exactly API 24 uses NougatDatePicker, and every other level uses the platform
                // dialog; both get the DateTimePicker theme.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    dpd = new NougatDatePicker(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerListener, year, month, day);
                    // Setting the maximum date to now keeps future days from being picked.
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                } else {
                    dpd = new DatePickerDialog(new ContextThemeWrapper(this, R.style.DateTimePicker),
                            pickerListener, year, month, day);
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
                return dpd;

        }
        // Ids other than DATE_PICKER_ID give no dialog.
        return null;
    }

    //Event generate when user select date
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The picked day is stored in the fields, but the managed dialog keeps the values it
            // was built with.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            //Calendar obj
            Calendar c = Calendar.getInstance();
            //Set selected as per user in calendar obj
            c.set(year, month, day);
            //Format date in required type
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            //Display date in textview
            String formattedDate = sdf.format(c.getTime());
            // dd-MMM-yyyy shows the month as a short name for the user and is not sent to the
            // server.
            classDate.setText(formattedDate);

            //Format date in required type
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // The request uses yyyy-MM-dd; selectedMonth is zero-based, so a picked month index of
            // 2 becomes 03 in this string.
            date = sdf1.format(c.getTime());
            //Load payment history for the selected day
            getPaymentHistory(userType, date);

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a quick slide to the right.
        overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);
    }

    @Override
    public void onSuccess(HashMap<String, Object> result) {
        // A success clears the offline flag, so a later failure shows the offline layout only if
        // it is itself a NoConnectionError.
        isInternet = true;
        Handler handler = new Handler();
        // The refresh icon keeps spinning for 300 ms after the response and is then cancelled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotation.cancel();
            }
        }, 300);

        JSONObject jsonObject = (JSONObject) result.get("POST_JSON_RESPONSE");
        // A null body changes nothing here, so the shimmer placeholder keeps showing.
        if (jsonObject != null) {
            Gson gson = new Gson();
            CommonList paymentData = gson.fromJson(jsonObject.toString(), CommonList.class);
            // With rows, the shimmer and empty state go away, and a new adapter with a layout
            // animation replaces any earlier one.
            if (paymentData.getPaymentList().size() > 0) {
                paymentList.hideShimmerAdapter();
                blankLayout.setVisibility(View.GONE);
                paymentList.setVisibility(View.VISIBLE);
                paymentList.setLayoutManager(new LinearLayoutManager(this));
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.exm);
                paymentAdapter = new PaymentHistoryAdapter(this, this, paymentData.getPaymentList(), userType);

                paymentList.setLayoutAnimation(animation);
                paymentList.setAdapter(paymentAdapter);
            } else {
                // Zero rows leads to the empty state instead of an empty list.
                blankList();
            }
        }
    }

    /**
     * This method use to show
     * the empty state, if history list is blank
     */
    private void blankList() {
        // The list is hidden and the shimmer removed, so neither stale rows nor placeholders show
        // behind the empty message.
        paymentList.setVisibility(View.GONE);
        blankLayout.setVisibility(View.VISIBLE);
        paymentList.hideShimmerAdapter();
        heading.setText("No Payment History.");
        // The blank button stays hidden in the empty state too.
        blankButton.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(HashMap<String, Object> result) {
        // The placeholder rows go, and the list shows what it held before this request.
        paymentList.hideShimmerAdapter();
        // Failures stop the refresh spin with the same 300 ms delay as successes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotation.cancel();
            }
        }, 300);

        // A server message under "error" is shown as given; otherwise the VolleyError is turned
        // into text by ErrorHelper.
        if (result.containsKey("error")) {
            cDialog.successShow(this, "Error!", (String) result.get("error"), "Ok", false);
        } else {
            VolleyError volleyError = (VolleyError) result.get("VOLLEY_ERROR");
            cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(volleyError), "Ok", false);
            // Only a NoConnectionError marks the screen offline; other failures leave isInternet
            // as it was, and onSuccess resets it to true.
            if (volleyError instanceof NoConnectionError) {
                isInternet = false;
            }
        }
        // When offline, the blank layout with the no-connection text replaces the list, in
        // addition to the dialog.
        if (!isInternet) {
            paymentList.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            blankButton.setVisibility(View.GONE);
            heading.setText(getResources().getString(R.string.no_connection));
        }
    }

}
