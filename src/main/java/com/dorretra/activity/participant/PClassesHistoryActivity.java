/*
 * Shows a participant's past signed-up classes, optionally narrowed to one day no later than
 * today. getSignUpClassesHistory sends the request through ApiHandler with this activity as the
 * callback. onSuccess or onFailure then replaces the shimmer placeholder with the list, the blank
 * layout or an error dialog. The day picked in the date picker is kept in date and sent with each
 * request until the refresh button clears it. This screen has no cancellation flow, and back
 * always pops it.
 */
package com.dorretra.activity.participant;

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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_pclasses_history)
public class PClassesHistoryActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * The id that onClick passes to showDialog.
     */
    static final int DATE_PICKER_ID = 1111;

    @ViewById(R.id.tool_bar)
    Toolbar toolbar;

    @ViewById(R.id.button)
    TextView blankButton;

    @ViewById(R.id.activity_pclasses_history)
    ViewGroup viewGroup;

    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;

    @ViewById(R.id.blank_layout)
    RelativeLayout blankLayout;

    @ViewById(R.id.heading_txt)
    TextView heading;

    @ViewById(R.id.my_class_list)
    ShimmerRecyclerView classList;

    @ViewById(R.id.back_button)
    ImageView backButton;

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewById(R.id.selectDateLayout)
    LinearLayout selectDate;

    @ViewById(R.id.search_edit)
    TextView classDate;

    /**
     * Set to false only by a NoConnectionError in onFailure and back to true by every onSuccess.
     * While it is false, each failure shows the no-connection blank screen.
     */
    private boolean isInternet = true;
    /**
     * Gives the picker only its starting day. The upper limit comes from the clock instead.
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
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * The last picked day in yyyy-MM-dd form. It is null before any pick and after a refresh.
     */
    private String date;

    /**
     * Runs after onCreate has loaded userBean, which the request below needs for the user id.
     */
    @AfterViews
    public void setData(){

        Global.setFont(viewGroup, Global.sigRegular);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Class History"));
        setSupportActionBar(toolbar);

        backButton.setOnClickListener(this);
        selectDate.setOnClickListener(this);

        rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);

        // date is still null here, so the first load sends the same unfiltered request that the
        // refresh button sends.
        getSignUpClassesHistory(date);


    }

    /**
     * The shimmer rows stay up until onSuccess or onFailure hides them. The reply arrives only
     * through those callbacks.
     */
    private void getSignUpClassesHistory(String date){

        classList.showShimmerAdapter();
        classList.setDemoLayoutReference(R.layout.demo_class_layout);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getHistoryList(userBean.getUser_id(),date);
        new ApiHandler(this).apiResponse(this,"Service/GetSignedupClassesHistory", params);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userBean = UserPref.getUser(this);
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
                    // date and the shown text drops the filter from later requests.
                    view.startAnimation(rotation);
                    getSignUpClassesHistory(null);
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
        // Only a lost connection is reported. Getting it back shows nothing and does not reload
        // the list.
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

            case R.id.back_button:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onBackPressed() {

        // The custom transition follows the super call so that it applies to the finish that call
        // triggers.
        super.onBackPressed();
        overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);

    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {

        // Only the list key is handled here. Any other key in the map is ignored.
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
            // adapter, so the row entry animation replays.
            if(classesList.getClasses().size()>0) {
                classList.hideShimmerAdapter();
                blankLayout.setVisibility(View.GONE);
                classList.setVisibility(View.VISIBLE);
                classList.setLayoutManager(new LinearLayoutManager(this));
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.exm);
                // Passes null in the second slot and true as the flag, where the upcoming-classes
                // screen passes the activity and false.
                classesAdapter = new SignUpAdapter(this, null, this, classesList.getClasses(),true);
                classList.setLayoutAnimation(animation);
                classList.setAdapter(classesAdapter);
            }else
                blankList();
            }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // showDialog caches the dialog for each id, so this runs only on the first opening. The
        // starting day and the maximum date are fixed at that moment.
        DatePickerDialog dpd = null;
        switch (id) {

            case DATE_PICKER_ID:

                year = c.get(Calendar.YEAR);     //return the year
                month = c.get(Calendar.MONTH);   //return the month
                day = c.get(Calendar.DAY_OF_MONTH); //return the day of the month
                c.set(year, month, day);

                // Nougat gets NougatDatePicker and every other version gets the stock dialog. Both
                // block days after the current time.
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) { // Nougat Version
                    dpd = new NougatDatePicker(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerListener, year, month, day);
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                }else
                {
                    dpd = new DatePickerDialog(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerListener, year, month, day);
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
                break;
        }

        return dpd;
    }

    /**
     * Shows the picked day as day, short month name and year, then sends it as yyyy-MM-dd. Neither
     * format is given a locale, so both use the device's default locale.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {

            year  = selectedYear;
            month = selectedMonth;
            day   = selectedDay;

            // A new local Calendar is used, so the field c keeps the picker's starting day. set
            // keeps the current time of day, which neither format prints.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = sdf.format(c.getTime());
            classDate.setText(formattedDate);

            sdf = new SimpleDateFormat("yyyy-MM-dd");
            formattedDate = sdf.format(c.getTime());

            date = formattedDate;
            getSignUpClassesHistory(date);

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

        // This screen has no progress bar or hidden layouts to restore.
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
