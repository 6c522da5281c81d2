/*
 * Shows a paged list of scheduled classes for one city and one date range, with the class type and
 * the private flag taken from the launching intent. onCreate loads the stored user and city lists,
 * then setData binds the views, works out the first range from today and picks the starting city,
 * each path ending in getClassData, which posts the request with this activity as callback.
 * Replies land in onSuccess or onFailure, which swap the progress, shimmer, list and empty views.
 * The spinner, the arrows, the refresh button and a location lookup on each resume all go back
 * through getClassData, while city, startDateString and endDateString hold the page being paged.
 */
package com.dorretra.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.error.NoConnectionError;
import com.android.volley.error.VolleyError;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.adapter.CitySpinnerAdapter;
import com.dorretra.adapter.ClassScheduleAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.CityBean;
import com.dorretra.beans.CommonList;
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
import com.dorretra.utils.GPSTracker;
import com.dorretra.utils.Global;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_class_schedule)
public class ClassScheduleActivity extends AppCompatActivity implements TextWatcher, DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Request code sent with the location permission request in checkLocationPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int REQUEST_LOCATION = 199;
    @ViewById(R.id.button)
    TextView blankButton;
    @ViewById(R.id.heading_txt)
    TextView heading;
    @ViewById(R.id.blank_layout)
    RelativeLayout blankLayout;
    @ViewById(R.id.tool_bar)
    Toolbar toolbar;
    @ViewById(R.id.class_list)
    ShimmerRecyclerView classList;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.date_range)
    TextView dateRange;
    @ViewById(R.id.back_arrow)
    LinearLayout backArrowLayout;
    @ViewById(R.id.forward_arrow)
    LinearLayout forwardArrowLayout;
    @ViewById(R.id.activity_class_schedule)
    ViewGroup viewGroup;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.city_spinner)
    Spinner citySpinner;
    @ViewById(R.id.private_text)
    TextView privateText;
    @ViewById(R.id.back_button)
    ImageView backButton;

    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    /**
     * Last parsed schedule reply, replaced on each onSuccess that carries a JSON body.
     */
    private CommonList classesList;
    /**
     * Class type from the "class_type" extra; it stays null when the extra is absent, which gives
     * the default toolbar title and is passed as is into the request params.
     */
    private String type;
    private boolean isPrivate;
    private UserBean userBean;
    private ClassScheduleAdapter classScheduleAdapter;
    private Animation rotation;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * Start of the first range, set once in setData; the back arrow refuses to page to a start
     * earlier than this one.
     */
    private String currentDateString;
    /**
     * Range last requested; getClassData writes both fields and the arrows step from them.
     */
    private String startDateString;
    private String endDateString;
    /**
     * End of the first range; spinner picks and the refresh button use it with currentDateString
     * to jump back to the first page.
     */
    private String currentendDateString;
    private CustomDateTime customDateTime = new CustomDateTime();
    /**
     * Both lists are read from the user preferences by separate calls; the spinner adapter takes
     * both, and every city lookup below searches cityList.
     */
    private ArrayList<CityBean> cityList = new ArrayList<>();
    private ArrayList<CityBean> mainList = new ArrayList<>();
    /**
     * City the arrows page; it stays null until a start city, a spinner pick or the location
     * lookup sets it.
     */
    private CityBean city;
    /**
     * Cleared by a NoConnectionError in onFailure and set again only by onSuccess.
     */
    private boolean isInternet = true;
    private CitySpinnerAdapter cityAdapter;
    /**
     * Set once the location permission has been asked for, so a refusal is not asked again on
     * every resume.
     */
    private boolean isLocationAsked;

    /**
     * Runs after the views are bound and reads userBean, type and isPrivate, which onCreate has
     * already set.
     */
    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup, ClassScheduleActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ClassScheduleActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(ClassScheduleActivity.this, R.color.colorPrimaryDark));
        }

        if (type == null) {
            toolbarTitle.setText(Global.typeface(Global.sigRegular, "Class Schedule"));
        } else {
            toolbarTitle.setText(Global.typeface(Global.sigRegular, type));
        }

        // With no stored cities the spinner gets no adapter and cityAdapter stays null.
        if (mainList.size() > 0) {
            cityAdapter = new CitySpinnerAdapter(ClassScheduleActivity.this, mainList, cityList, true);
            citySpinner.setAdapter(cityAdapter);
        }
        setSupportActionBar(toolbar);

        rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);
        backArrowLayout.setOnClickListener(this);
        forwardArrowLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Today is formatted with English month names whatever the device locale, then sendFormat
        // turns it into the form the range fields use.
        SimpleDateFormat format = new SimpleDateFormat("MMM d,yyyy HH:mm:ss", Locale.ENGLISH);
        String date = format.format(new Date());
        currentDateString = customDateTime.sendFormat(date);
        startDateString = currentDateString;
        endDateString = customDateTime.addDays(currentDateString);
        currentendDateString = customDateTime.addDays(currentDateString);

        // Neither shimmer nor empty view shows until the first fetch starts.
        classList.hideShimmerAdapter();
        blankLayout.setVisibility(View.GONE);

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Any pick refetches from the first range, not from the page currently shown.
                city = (CityBean) adapterView.getItemAtPosition(position);
                getClassData(currentDateString, currentendDateString, city.getCity_name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A non-null user id means a logged-in user, whose stored city is preselected. A guest
        // starts on "Toronto"; the arrows then page the city chosen last.
        if (userBean.getUser_id() != null) {
            // If no entry matches the stored city, no request is sent and city stays null.
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getCity_name().equalsIgnoreCase(userBean.getCity())) {
                    citySpinner.setSelection(i);
                    // Here city is a new bean holding only the name, whereas the guest branch
                    // keeps the list entry itself.
                    city = new CityBean();
                    city.setCity_name(userBean.getCity());
                    getClassData(currentDateString, currentendDateString, userBean.getCity());
                    break;
                }
            }
        } else {
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getCity_name().equalsIgnoreCase("Toronto")) {
                    citySpinner.setSelection(i);
                    city = cityList.get(i);
                    getClassData(currentDateString, currentendDateString, "Toronto");
                    break;
                }
            }
        }

        // The private note follows the "group_type" extra read in onCreate.
        if (isPrivate) {
            privateText.setVisibility(View.VISIBLE);
        } else {
            privateText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading state, records the range and posts it; the reply comes back to onSuccess
     * or onFailure, so overlapping calls each produce their own callback.
     */
    private void getClassData(String startDate, String endDate, String cityName) {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        // Placeholder rows stand in for the list while the request runs; onSuccess and onFailure
        // hide them.
        classList.showShimmerAdapter();
        classList.setDemoLayoutReference(R.layout.demo_class_layout);

        // The header shows both ends of the range reformatted by changeDayMonthFormat.
        dateRange.setText(customDateTime.changeDayMonthFormat(startDate) + " - " + customDateTime.changeDayMonthFormat(endDate));  //setting date format

        startDateString = startDate;
        endDateString = endDate;

        CustomJsonParams customJsonParams = new CustomJsonParams();
        // type and isPrivate are sent on every request, so each page keeps the filter the screen
        // was opened with.
        JSONObject params = customJsonParams.getClassSchedule(startDate, endDate, type, cityName, isPrivate);
        ApiHandler apiHandler = new ApiHandler(this);
        apiHandler.apiResponse(this, "Service/GetClassesSchedule", params);
    }

    /**
     * Method to fetch location and convert location into cityname.
     */
    private void getCurrentLocation() {
        // The geocoder lookup below may wait on the network, so it runs on its own thread. The
        // matched city is applied back on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Nothing happens when the tracker cannot get a location: no city change and no
                // fetch.
                GPSTracker gpsTracker = new GPSTracker(ClassScheduleActivity.this);

                if (gpsTracker.canGetLocation()) {
                    gpsTracker.getLocation();

                    //Location point to decodes to address
                    try {
                        String cityName = null;
                        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                        List<Address> addresses;
                        try {
                            // At most one address is asked for; a failed lookup or an empty result
                            // leaves cityName null.
                            addresses = geocoder.getFromLocation(gpsTracker.getLatitude(),
                                    gpsTracker.getLongitude(), 1);
                            if (addresses.size() > 0) {
                                System.out.println(addresses.get(0).getLocality());
                                cityName = addresses.get(0).getLocality();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Final copy so the UI runnable can read the result.
                        final String foundCity = cityName;
                        // Spinner and view changes must run on the main thread, hence the hop
                        // back.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (foundCity != null) {
                                    for (int i = 0; i < cityList.size(); i++) {
                                        if (cityList.get(i).getCity_name().equalsIgnoreCase(foundCity)) {
                                            citySpinner.setSelection(i);
                                            city = new CityBean();
                                            city.setCity_name(cityList.get(i).getCity_name());
                                            // Reloads the page already shown rather than the first
                                            // range, and only when the found locality matches a
                                            // listed city.
                                            getClassData(startDateString, endDateString, cityList.get(i).getCity_name());
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are bound, since setData depends on userBean.
        userBean = UserPref.getUser(ClassScheduleActivity.this);
        String cityName = UserPref.getCityName(ClassScheduleActivity.this);
        // The lists are loaded only when a city name is stored. Otherwise cityList and mainList
        // stay empty.
        if (cityName != null) {
            cityList = UserPref.getCityArray(ClassScheduleActivity.this, cityName);
            mainList = UserPref.getCityArray(ClassScheduleActivity.this, cityName);

        }

        // Both extras are optional; without them type stays null and isPrivate stays false.
        if (getIntent().hasExtra("class_type")) {
            type = getIntent().getStringExtra("class_type");
        }

        if (getIntent().hasExtra("group_type")) {
            isPrivate = getIntent().getBooleanExtra("group_type", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // The refresh item uses an ImageView action view, so its click is handled here rather than
        // in onOptionsItemSelected.
        ImageView refreshButton = (ImageView) menu.findItem(R.id.menuRefresh).getActionView();
        if (null != refreshButton) {
            refreshButton.setImageResource(R.drawable.ic_refresh_page);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(rotation);
                    // Refresh returns to the first range and to the stored city, or Toronto for a
                    // guest, not to the spinner's current pick; the city field is left unchanged,
                    // so the arrows still page the earlier choice.
                    if (userBean.getUser_id() != null) {
                        for (int i = 0; i < cityList.size(); i++) {
                            if (cityList.get(i).getCity_name().equalsIgnoreCase(userBean.getCity())) {
                                citySpinner.setSelection(i);
                                getClassData(currentDateString, currentendDateString, userBean.getCity());
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < cityList.size(); i++) {
                            if (cityList.get(i).getCity_name().equalsIgnoreCase("Toronto")) {
                                citySpinner.setSelection(i);
                                getClassData(currentDateString, currentendDateString, "Toronto");
                                break;
                            }
                        }
                    }
                    // Repeat is set after the spin starts; onSuccess and onFailure cancel it 300
                    // ms after the reply.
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
        // Called on every resume, so with permission granted the location lookup and possible
        // reload repeat each time the screen comes back.
        checkLocationPermission();
        /**
         * set listener for internet on/off check.
         */
        AppController.getInstance().setConnectivityListener(ClassScheduleActivity.this);
    }

    /**
     * Method to check whether the location permission is granted; fetches the current location if so, otherwise requests it the first time.
     */
    private void checkLocationPermission() {
        int locationCheck = ContextCompat.checkSelfPermission(
                ClassScheduleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

        /**  check if perrmission is already given or not.
         *   if given than get current location to set city
         *   else request for location permission.
         */
        if (locationCheck == PackageManager.PERMISSION_GRANTED) {
            try {
                getCurrentLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!isLocationAsked) {
            isLocationAsked = true;
            ActivityCompat.requestPermissions(ClassScheduleActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only losing the connection is reported; getting it back starts no request, so the list
        // reloads only on a later fetch.
        if (!isConnected) {
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_arrow:
                // On the first page the start equals currentDateString and the press does nothing,
                // which keeps the schedule from going before today.
                if (!startDateString.equalsIgnoreCase(currentDateString)) {
                    // Both ends move back before the city lookup, so they shift even if city is
                    // not found in cityList.
                    startDateString = customDateTime.subDays(startDateString);
                    endDateString = customDateTime.subDays(endDateString);

                    // Both branches look the current city up in cityList and fetch only when it is
                    // listed, re-selecting its spinner row first.
                    if (userBean.getUser_id() != null) {
                        for (int i = 0; i < cityList.size(); i++) {
                            if (cityList.get(i).getCity_name().equalsIgnoreCase(city.getCity_name())) {
                                citySpinner.setSelection(i);
                                getClassData(startDateString, endDateString, city.getCity_name());
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < cityList.size(); i++) {
                            if (cityList.get(i).getCity_name().equalsIgnoreCase(city.getCity_name())) {
                                citySpinner.setSelection(i);
                                getClassData(startDateString, endDateString, city.getCity_name());
                                break;
                            }
                        }
                    }
                }
                break;

            case R.id.forward_arrow:
                // The next range is kept in locals; getClassData stores it only if the city is
                // found, and there is no upper limit on paging forward.
                String nextStartDate = customDateTime.addDays(startDateString);
                String nextEndDate = customDateTime.addDays(endDateString);
                if (userBean.getUser_id() != null) {
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).getCity_name().equalsIgnoreCase(city.getCity_name())) {
                            citySpinner.setSelection(i);
                            getClassData(nextStartDate, nextEndDate, city.getCity_name());
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).getCity_name().equalsIgnoreCase(city.getCity_name())) {
                            citySpinner.setSelection(i);
                            getClassData(nextStartDate, nextEndDate, city.getCity_name());
                            break;
                        }
                    }
                }
                break;

            case R.id.back_button:
                // The toolbar back icon acts like the system back key.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {
        // Any successful reply clears the offline flag left by an earlier NoConnectionError.
        isInternet = true;
        // The refresh spin is stopped 300 ms after the reply.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotation.cancel();
            }
        }, 300);

        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // The body arrives under POST_JSON_RESPONSE; when it is missing, only the progress bar is
        // hidden and the list is left as it was.
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (jsonObject != null) {
            Gson gson = new Gson();
            // Gson maps the whole reply onto CommonList; the classes list is then used for both
            // the check and the adapter.
            classesList = gson.fromJson(jsonObject.toString(), CommonList.class);
            if (classesList.getClasses().size() > 0) {


                classList.hideShimmerAdapter();
                blankLayout.setVisibility(View.GONE);
                classList.setVisibility(View.VISIBLE);


                final LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(ClassScheduleActivity.this, R.anim.exm);
                // A new layout manager and adapter are set on each success, so the layout
                // animation replays for every page.
                classList.setLayoutManager(new LinearLayoutManager(ClassScheduleActivity.this));
                classScheduleAdapter = new ClassScheduleAdapter(ClassScheduleActivity.this, ClassScheduleActivity.this, classesList.getClasses());
                classList.setLayoutAnimation(animation);
                classList.setAdapter(classScheduleAdapter);
            } else {
                // An empty page shows the blank view with a message and hides its button.
                classList.setVisibility(View.GONE);
                blankLayout.setVisibility(View.VISIBLE);
                classList.hideShimmerAdapter();
                heading.setText("No classes for these dates.");
                blankButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {
        // The placeholder rows go, and the list shows what it held before this request.
        classList.hideShimmerAdapter();
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotation.cancel();
            }
        }, 300);

        // An "error" entry holds a ready message; otherwise the Volley error is turned into text
        // by ErrorHelper.
        if (map.containsKey("error")) {
            cDialog.successShow(this, "Error!", (String) map.get("error"), "Ok", false);
        } else {
            VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
            // Only NoConnectionError marks the screen offline, and that lasts until the next
            // onSuccess, so a later failure of another kind still shows the no-connection view.
            if (error instanceof NoConnectionError) {
                isInternet = false;
            }
        }

        // Offline replaces the list with the blank view and the no-connection text; other failures
        // keep the old list on screen.
        if (!isInternet) {
            classList.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            blankButton.setVisibility(View.GONE);
            heading.setText(getResources().getString(R.string.no_connection));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        // Typed text filters the city adapter, which exists only when setData found stored cities.
        cityAdapter.getFilter().filter(text);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
