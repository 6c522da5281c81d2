/*
 * Shows a participant's upcoming signed-up classes, optionally narrowed to a day chosen in a date
 * picker, and lets them cancel a booking. getSignUpClasses sends the list request through
 * ApiHandler with this activity as the callback. onSuccess or onFailure then switches between the
 * shimmer placeholder, the class list and the blank layout. Cancelling takes two requests:
 * setCancellation fetches a message that is shown in a dialog, and cancelByParticipant cancels a
 * booking, after which the list is requested again. Both hide the main and bottom layouts behind
 * the progress bar until a callback restores them.
 */
package com.dorretra.activity.participant;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.NoConnectionError;
import com.android.volley.error.VolleyError;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.activity.ClassScheduleActivity_;
import com.dorretra.activity.HomeActivity_;
import com.dorretra.adapter.SignUpAdapter;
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
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_pclasses)
public class PClassesActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * The id that onClick passes to showDialog.
     */
    static final int DATE_PICKER_ID = 1111;

    @ViewById(R.id.tool_bar)
    Toolbar toolbar;

    @ViewById(R.id.button)
    TextView blankButton;

    @ViewById(R.id.bottom_layout)
    LinearLayout bottomLayout;

    @ViewById(R.id.activity_pclasses)
    ViewGroup viewGroup;

    @ViewById(R.id.activity_pclasses_layout)
    LinearLayout mainLayout;

    @ViewById(R.id.progress)
    ProgressBar progressBar;

    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;

    @ViewById(R.id.blank_layout)
    RelativeLayout blankLayout;

    @ViewById(R.id.heading_txt)
    TextView heading;

    @ViewById(R.id.my_class_list)
    ShimmerRecyclerView classList;

    @ViewById(R.id.book_class)
    TextView bookClass;

    @ViewById(R.id.back_button)
    ImageView backButton;

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewById(R.id.selectDateLayout)
    LinearLayout selectDate;

    @ViewById(R.id.search_edit)
    TextView classDate;

    /**
     * Set to false by onFailure only for a NoConnectionError, and back to true by every onSuccess.
     * While it is false, each failure shows the no-connection blank screen.
     */
    private boolean isInternet = true;
    /**
     * Created along with the activity and read by onCreateDialog. The picker therefore opens on
     * that day and cannot go earlier than that moment.
     */
    private Calendar c = Calendar.getInstance();
    private UserBean userBean;
    /**
     * month is zero-based, as both Calendar and DatePicker use it, so no offset is applied between
     * them.
     */
    private int year,month,day;
    private SignUpAdapter classesAdapter;
    private Animation rotation;
    /**
     * Read from the launching intent in onCreate. When true, back opens home in a fresh task
     * instead of popping this screen.
     */
    private boolean isBack = false;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * The last picked day in yyyy-MM-dd form. It is null before any pick and after a refresh, and
     * it is the filter that setData and the picker pass to the list request.
     */
    private String date;

    /**
     * Runs after the views are bound, which is after onCreate, so userBean is already set for the
     * request below.
     */
    @AfterViews
    public void setData(){

        Global.setFont(viewGroup, Global.sigRegular);
        // setStatusBarColor exists only from Lollipop on, and the window needs the system-bar flag
        // before it will draw that color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Upcoming Classes"));

        setSupportActionBar(toolbar);
        backButton.setOnClickListener(this);
        blankButton .setOnClickListener(this);
        bookClass.setOnClickListener(this);
        selectDate.setOnClickListener(this);

        rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);

        // date is still null here, so the first load sends the same unfiltered request that the
        // refresh button sends.
        getSignUpClasses(date);


    }

    /**
     * The shimmer rows stay up until onSuccess or onFailure hides them. The reply arrives only
     * through those callbacks.
     */
    private void getSignUpClasses(String date){

        classList.showShimmerAdapter();
        classList.setDemoLayoutReference(R.layout.demo_class_layout);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getHistoryList(userBean.getUser_id(),date);
        new ApiHandler(this).apiResponse(this,"Service/GetSignupClasses", params);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before setData runs, because every request in this class sends the user id taken
        // from it.
        userBean = UserPref.getUser(this);
        // getSerializableExtra returns a boxed Boolean, which the cast unboxes. The extra is read
        // only when it is present, so isBack otherwise stays false.
        if(getIntent().hasExtra("isBack"))
            isBack = (boolean)getIntent().getSerializableExtra("isBack");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // getActionView is null when the item has no action view, so the listener is attached only
        // when one exists.
        ImageView refreshButton = (ImageView) menu.findItem(R.id.menuRefresh).getActionView();
        if (refreshButton != null) {
            refreshButton.setImageResource(R.drawable.ic_refresh_page);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spin runs until a callback cancels it 300 ms after the reply. Clearing
                    // date and the shown text also drops the filter from later requests.
                    view.startAnimation(rotation);
                    getSignUpClasses(null);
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
    protected void onResume() {
        super.onResume();
        // Re-registered on each resume, so this activity becomes the connectivity listener
        // whenever it returns to the front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported. Getting the connection back shows nothing and does
        // not reload the list.
        if (!isConnected){
            new CustomCrouton(this,getString(R.string.no_connection),errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.selectDateLayout:
                showDialog(DATE_PICKER_ID);
                break;

            case R.id.book_class:
                Intent intent = new Intent(this, ClassScheduleActivity_.class);
                // CLEAR_TOP reuses an existing class schedule screen in the back stack and drops
                // whatever sits above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.back_button:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onBackPressed() {

        if(isBack){
            // NEW_TASK together with CLEAR_TASK starts home as the only activity of a new task,
            // and finish() then ends this one.
            Intent intent = new Intent(this, HomeActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }else {

            // The custom transition follows the super call so that it applies to the finish that
            // call triggers.
            super.onBackPressed();
            overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);}
    }

    /**
     * Hides the list and bottom bar behind the progress bar. onSuccess restores them when the
     * message arrives, and onFailure restores them on an error.
     */
    public void setCancellation(String className){

        mainLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getCancellationMsg(userBean.getUser_id(),className);
        new ApiHandler(this).apiResponseVerify(this,"Service/Stripecancelclassmsg", params);


    }

    /**
     * Uses the same hide-and-wait pattern. On success the list is requested again with null rather
     * than the date field.
     */
    public void cancelByParticipant(String classBookingId){

        mainLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.delClassPart(userBean.getUser_id(),classBookingId);
        new ApiHandler(this).apiClassDel(this,"Service/Stripecancelclass",params);

    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {

        isInternet = true;
        Handler handler = new Handler();
        // The refresh spin is stopped 300 ms after any reply, whether or not a spin was started.
        handler.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);
        JSONObject listResponse = (JSONObject) map.get("POST_JSON_RESPONSE");
        if(listResponse!=null){
            Gson gson = new Gson();
            CommonList classesList = gson.fromJson(listResponse.toString(),CommonList.class);
            // An empty list goes to blankList. Each non-empty load sets a new layout manager and
            // adapter, so the row entry animation plays every time.
            if(classesList.getClasses().size()>0) {
                classList.hideShimmerAdapter();
                blankLayout.setVisibility(View.GONE);
                classList.setVisibility(View.VISIBLE);
                classList.setLayoutManager(new LinearLayoutManager(this));
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.exm);
                // This screen passes the activity in all three leading slots and false as the
                // flag. The history screen passes null in the second slot and true.
                classesAdapter = new SignUpAdapter(this, this, this, classesList.getClasses(),false);
                classList.setLayoutAnimation(animation);
                classList.setAdapter(classesAdapter);
            }else
                blankList();
            }

        JSONObject cancelMsgResponse = (JSONObject) map.get("VERIFY_EMAIL_JSON_RESPONSE");

        if(cancelMsgResponse!=null){
            try {
                progressBar.setVisibility(View.GONE);
                // All three of msg, pay_amount and class_booking_id must be present. A missing one
                // throws JSONException after the progress bar is already hidden, and the main and
                // bottom layouts then stay gone.
                cDialog.setCancelMsg(this,cancelMsgResponse.getString("msg"),cancelMsgResponse.getString("pay_amount"),cancelMsgResponse.getString("class_booking_id"),false);
                mainLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject cancelResponse = (JSONObject)map.get("CANCEL_CLASS");
        if(cancelResponse!=null){

            try {
                // The list request made here brings the shimmer rows back until that reply
                // arrives.
                cDialog.successShow(this,"Congratulations!",cancelResponse.getString("msg"),"Ok",false);
                getSignUpClasses(null);
                mainLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // showDialog caches the dialog for each id, so this runs only on the first opening. The
        // starting day and minimum date are fixed from c at that point.
        DatePickerDialog dpd = null;
        switch (id) {

            case DATE_PICKER_ID:

                year = c.get(Calendar.YEAR);     //return the year
                month = c.get(Calendar.MONTH);   //return the month
                day = c.get(Calendar.DAY_OF_MONTH); //return the day of the month
                c.set(year, month, day);

                // Nougat gets NougatDatePicker and every other version gets the stock dialog. Both
                // block days earlier than the time held in c.
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) { // Nougat Version
                    dpd = new NougatDatePicker(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerListener, year, month, day);
                    dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                }else
                {
                    dpd = new DatePickerDialog(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerListener, year, month, day);
                    dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                }
                break;
        }

        return dpd;
    }

    /**
     * Shows the picked day as day, short month name and year in the device locale. It then sends
     * the day as yyyy-MM-dd in English, so the request text does not depend on the locale.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {

            year  = selectedYear;
            month = selectedMonth;
            day   = selectedDay;

            // A new local Calendar is used, so the field c and the picker's minimum stay
            // unchanged. set keeps the current time of day, which neither format prints.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = sdf.format(c.getTime());
            classDate.setText(formattedDate);

            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            formattedDate = sdf.format(c.getTime());

            date = formattedDate;
            getSignUpClasses(date);

        }
    };

    /**
     * Used when a successful reply holds no classes. blankButton is hidden, so the empty state
     * offers no action.
     */
    private void blankList(){

        classList.setVisibility(View.GONE);
        blankLayout.setVisibility(View.VISIBLE);
        classList.hideShimmerAdapter();
        heading.setText("No Classes.");
        blankButton.setVisibility(View.GONE);

    }

    @Override
    public void onFailure(HashMap<String, Object> map) {
        // The placeholder rows go, and the list shows what it held before this request.
        classList.hideShimmerAdapter();

        // Restores the layouts hidden by setCancellation or cancelByParticipant. After a failed
        // list request they were never hidden, so these calls change nothing.
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);
        // An error string is shown as it is. Otherwise ErrorHelper turns the VolleyError into a
        // message, and only a NoConnectionError marks the connection as lost.
        if(map.containsKey("error"))
            cDialog.successShow(this,"Error!",(String)map.get("error"),"Ok",false);
        else {
            VolleyError error = (VolleyError)map.get("VOLLEY_ERROR");
            cDialog.successShow(this,"Error!",ErrorHelper.getErrorResponse(error),"Ok",false);
            if(error instanceof NoConnectionError){
                isInternet = false;
            }
        }
        // Other failures do not reset isInternet, so once it is false every failure shows this
        // state until a success arrives.
        if(!isInternet){
            classList.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            blankButton.setVisibility(View.GONE);
            heading.setText(getResources().getString(R.string.no_connection));
        }
    }
}
