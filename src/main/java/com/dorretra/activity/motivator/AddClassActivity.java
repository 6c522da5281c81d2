/*
 * Builds a form screen that creates a class listing or edits an existing one, then posts it to the
 * server. onCreate loads the signed-in user, an optional class to edit with its list position and
 * lock flag, and the stored categories, group types and cities. setData runs after the views are
 * bound; it fills the spinners, wires the listeners and, when a class was passed, prefills the
 * form through setClassData. The date and time pickers write formatted strings into shared fields.
 * onClick reads those fields, checks them with validation and sends them as JSON, and onSuccess or
 * onFailure restores the form and shows the outcome. onCreate must therefore run before setData,
 * because the lists it loads are read there.
 */
package com.dorretra.activity.motivator;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.adapter.CitySpinnerAdapter;
import com.dorretra.adapter.GroupSpinnerAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.CityBean;
import com.dorretra.beans.Classes;
import com.dorretra.beans.GroupType;
import com.dorretra.beans.UserBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.prefrences.UserPref;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.utils.AccountChecker;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.ErrorHelper;
import com.dorretra.utils.Global;
import com.dorretra.utils.NougatDatePicker;
import com.dorretra.utils.NougatTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_add_class)
public class AddClassActivity extends AppCompatActivity implements TextWatcher, DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.activity_add_class)
    ViewGroup viewGroup;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.edit_class_name)
    EditText editClassName;
    @ViewById(R.id.edit_class_address)
    EditText editClassAddress;
    @ViewById(R.id.edit_cost)
    EditText editCost;
    @ViewById(R.id.edit_part_number)
    EditText editPartNumb;
    @ViewById(R.id.edit_description)
    EditText editDescription;
    @ViewById(R.id.edit_class_location)
    EditText editClassLocation;
    @ViewById(R.id.add_class_button)
    TextView addClassButton;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.class_date_text)
    TextView classDate;
    @ViewById(R.id.end_time_txt)
    TextView endTimeTxt;
    @ViewById(R.id.start_time_txt)
    TextView startTimeTxt;
    @ViewById(R.id.class_type_spinner)
    Spinner classTypeSpinner;
    @ViewById(R.id.city_spinner)
    Spinner citySpinner;
    @ViewById(R.id.class_category_spinner)
    Spinner classCategorySpinner;
    @ViewById(R.id.class_frequency_spinner)
    Spinner classFrequencySpinner;
    @ViewById(R.id.class_start_time)
    LinearLayout classStartTimeLayout;
    @ViewById(R.id.class_end_time)
    LinearLayout classEndTimeLayout;
    @ViewById(R.id.max_people_layout)
    LinearLayout maxPeopleLayout;
    @ViewById(R.id.class_date)
    LinearLayout classDateLayout;
    @ViewById(R.id.class_end_date)
    LinearLayout classEndDateLayout;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.class_end_date_text)
    TextView classEndDate;
    @ViewById(R.id.heading_txt)
    TextView headingMaxPeople;
    @ViewById(R.id.headingEndDate)
    TextView headingEndDate;
    @ViewById(R.id.headingTime2)
    TextView headingTime2;
    @ViewById(R.id.headingTime1)
    TextView headingTime1;
    @ViewById(R.id.tool_bar)
    Toolbar toolbar;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    /**
     * Loaded in onCreate; its id goes into every request, and its user category is appended to the
     * category list.
     */
    private UserBean userBean;
    /**
     * This Calendar is shared by all four pickers; each date picker sets it from now again, so
     * opening one does not move the other's minimum.
     */
    private Calendar c = Calendar.getInstance();
    /**
     * date holds "yyyy-MM-dd" and the times hold "HH:mm:00"; null means the user has not picked a
     * value yet. For a private group type the times are set to "" so they pass the null checks in
     * validation. groupTypeStr is the chosen group type name, which validation compares with
     * "private".
     */
    private String date, groupTypeStr, startTime, endTime, groupPeopleNumber;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    private CustomDateTime customDateTime = new CustomDateTime();
    /**
     * All four lists come from preferences in onCreate. cityList and mainList are filled by two
     * separate reads of the same stored value and are both handed to CitySpinnerAdapter.
     */
    private ArrayList<GroupType> groupTypes;
    private ArrayList<GroupType> classType;
    private ArrayList<CityBean> cityList;
    private ArrayList<CityBean> mainList;
    private GroupSpinnerAdapter groupTypeAdapter;
    private GroupSpinnerAdapter classTypeAdapter;
    private CitySpinnerAdapter cityAdapter;
    private GroupSpinnerAdapter classFrequencyAdapter;
    /**
     * When true, setClassData locks the cost field, every date and time picker, and both type
     * spinners.
     */
    private boolean isEdit = false;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog; they only need to differ from
     * one another.
     */
    static final int DATE_PICKER_END_ID = 1110;
    static final int DATE_PICKER_START_ID = 1111;
    static final int TIME_PICKER_END_ID = 1113;
    static final int TIME_PICKER_START_ID = 1112;
    /**
     * Class passed in for editing; null means a new class is being added. position travels back to
     * the caller in the success dialog.
     */
    private Classes classBean;
    /**
     * year, month and day are scratch values shared by the pickers and their listeners. limitPart
     * is the participant limit of the chosen group type and is set by the group type spinner
     * listener.
     */
    private int position, year, month, day, limitPart;
    private GroupType classCategory;
    private String classId, endDate, partNumb;
    /**
     * Set by the city spinner and by setClassData. onClick reads the spinner into a local variable
     * of the same name, and validation receives that local.
     */
    private CityBean selectedCity;

    @AfterViews
    public void setData() {
        // The bound view fields are valid from here on, so all view setup lives in this method and
        // not in onCreate.
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup, this);
        // setStatusBarColor exists from API 21. The window must also draw the system bar
        // backgrounds, or the colour is not applied.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // The title depends on whether a class was passed, not on isEdit. An unlocked prefilled
        // form still reads "Edit Class".
        if (classBean == null) {
            toolbarTitle.setText(Global.typeface(Global.sigRegular, "Add Class"));
        } else {
            toolbarTitle.setText(Global.typeface(Global.sigRegular, "Edit Class"));
        }
        setSupportActionBar(toolbar);

        backButton.setOnClickListener(this);
        addClassButton.setOnClickListener(this);
        classStartTimeLayout.setOnClickListener(this);
        classEndTimeLayout.setOnClickListener(this);
        classDateLayout.setOnClickListener(this);
        classEndDateLayout.setOnClickListener(this);
        // The frequency list is fixed in code, so this spinner always has an adapter, unlike the
        // three below.
        classFrequencyAdapter = new GroupSpinnerAdapter(this, getClassFrequency(), true);
        classFrequencySpinner.setAdapter(classFrequencyAdapter);
        // An adapter is set only when the list has entries. A spinner without an adapter returns
        // null from getSelectedItem, and for the city spinner that leads validation to ask for a
        // city.
        if (classType.size() > 0) {
            classTypeAdapter = new GroupSpinnerAdapter(this, classType, true);
            classCategorySpinner.setAdapter(classTypeAdapter);
        }
        if (groupTypes.size() > 0) {
            groupTypeAdapter = new GroupSpinnerAdapter(this, groupTypes, true);
            classTypeSpinner.setAdapter(groupTypeAdapter);
        }

        if (mainList.size() > 0) {
            cityAdapter = new CitySpinnerAdapter(this, mainList, cityList, true);
            citySpinner.setAdapter(cityAdapter);
        }
        // Keeps the chosen CityBean in the field. setClassData can also set it.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedCity = (CityBean) adapterView.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Spinners report their selection after layout, so this listener also runs once when the
        // screen opens, for whichever item is selected at that point. That includes the one
        // setClassData chose.
        classTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GroupType item = (GroupType) adapterView.getSelectedItem();
                // The group type's people value must be a whole number; it becomes the upper limit
                // that validation checks. For example, "10" accepts 1 to 10 participants.
                limitPart = Integer.parseInt(item.getPeople());
                // For a private type the participant count is forced to the type's limit and the
                // time rows are hidden. The times become "" so validation's null checks pass and
                // its time comparison is skipped.
                if (item.getName().equalsIgnoreCase("private")) {
                    groupTypeStr = item.getName();
                    editPartNumb.setText(item.getPeople());
                    headingTime1.setVisibility(View.GONE);
                    headingTime2.setVisibility(View.GONE);
                    headingMaxPeople.setVisibility(View.GONE);
                    classEndTimeLayout.setVisibility(View.GONE);
                    maxPeopleLayout.setVisibility(View.GONE);
                    classStartTimeLayout.setVisibility(View.GONE);
                    startTime = "";
                    endTime = "";
                } else {
                    groupTypeStr = item.getName();
                    groupPeopleNumber = item.getPeople();
                    headingTime1.setVisibility(View.VISIBLE);
                    headingTime2.setVisibility(View.VISIBLE);
                    headingMaxPeople.setVisibility(View.VISIBLE);
                    maxPeopleLayout.setVisibility(View.VISIBLE);
                    classEndTimeLayout.setVisibility(View.VISIBLE);
                    classStartTimeLayout.setVisibility(View.VISIBLE);
                    // When editing, switching to a non-private type restores the stored times,
                    // unless the stored class was private. A stored private class has no times to
                    // restore, so they return to null and the user must pick them.
                    if (classBean != null) {
                        if (classBean.getGroup_type().contains("private")) {
                            startTime = null;
                            endTime = null;
                            editPartNumb.setText(classBean.getClass_participant());
                            startTimeTxt.setText("");
                            endTimeTxt.setText("");
                        } else {
                            // changeTime extracts the time part of the stored start and end
                            // values, and the same strings fill both the labels and the fields
                            // sent on submit.
                            startTimeTxt.setText(customDateTime.changeTime(classBean.getClass_datetime()));
                            endTimeTxt.setText(customDateTime.changeTime(classBean.getClass_datetime_end()));
                            startTime = customDateTime.changeTime(classBean.getClass_datetime());
                            endTime = customDateTime.changeTime(classBean.getClass_datetime_end());
                            editPartNumb.setText(classBean.getClass_participant());
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Matches on the id, not the label. "onetime" hides the end date row; any other frequency
        // shows it. endDate keeps any earlier value, but validation ignores it for one-time
        // classes.
        classFrequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GroupType item = (GroupType) adapterView.getSelectedItem();
                if (item.getId().equalsIgnoreCase("onetime")) {
                    classEndDateLayout.setVisibility(View.GONE);
                    headingEndDate.setVisibility(View.GONE);
                } else {
                    classEndDateLayout.setVisibility(View.VISIBLE);
                    headingEndDate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Prefill runs last, after the adapters and listeners are in place, so the setSelection
        // calls inside it refer to populated spinners.
        if (classBean != null) {
            setClassData();
        }
    }

    /**
     * Each call builds a new list in the same order, label first and id second. The ids are
     * matched against the stored reoccur value and sent in the request, and the order fixes the
     * spinner positions that setClassData looks up.
     */
    public List<GroupType> getClassFrequency() {
        List<GroupType> classFreq = new ArrayList<>();
        classFreq.add(new GroupType("One Time", "onetime"));
        classFreq.add(new GroupType("Daily", "daily"));
        classFreq.add(new GroupType("Weekly", "weekly"));
        classFreq.add(new GroupType("Monthly", "monthly"));

        return classFreq;
    }

    /**
     * Copies the passed class into the form. Each spinner is chosen by a case-insensitive name
     * match, and the first match wins. With no match, the spinner keeps its default position 0.
     */
    private void setClassData() {
        classId = classBean.getClass_id();
        editClassName.setText(classBean.getClass_name());
        editCost.setText(classBean.getClass_cost());
        editClassAddress.setText(classBean.getClass_address());
        editDescription.setText(classBean.getClass_discription());
        // changeDate turns the stored values into display text. The values actually sent are set
        // further down with sendDateFormat.
        classDate.setText(customDateTime.changeDate(classBean.getClass_datetime()));
        classEndDate.setText(customDateTime.changeDate(classBean.getClass_end_date()));
        // The location is optional on a stored class. The field is left untouched when it is
        // absent.
        if (classBean.getClass_location() != null) {
            editClassLocation.setText(classBean.getClass_location());
        }

        for (int i = 0; i < classType.size(); i++) {
            if (classBean.getClass_type().equalsIgnoreCase(classType.get(i).getName())) {
                classCategorySpinner.setSelection(i);
                break;
            }
        }

        // Both calls rebuild the same ordered list, so index i points at the same entry in each.
        for (int i = 0; i < getClassFrequency().size(); i++) {
            if (classBean.getReoccur_value().equalsIgnoreCase(getClassFrequency().get(i).getId())) {
                classFrequencySpinner.setSelection(i);
                break;
            }
        }
        // The frequency of an existing class cannot be changed here, even when isEdit is false.
        classFrequencySpinner.setEnabled(false);

        // The city is matched by name against cityList. The field then gets a new CityBean that
        // carries only that name.
        for (int i = 0; i < cityList.size(); i++) {
            if (classBean.getClass_city().equalsIgnoreCase(cityList.get(i).getCity_name())) {
                citySpinner.setSelection(i);
                selectedCity = new CityBean();
                selectedCity.setCity_name(classBean.getClass_city());
                break;
            }
        }

        for (int i = 0; i < groupTypes.size(); i++) {
            if (classBean.getGroup_type().equalsIgnoreCase(groupTypes.get(i).getName())) {
                classTypeSpinner.setSelection(i);
                break;
            }
        }

        // Filled here so that a stored class submits its original dates even if the date pickers
        // are never opened.
        date = customDateTime.sendDateFormat(classBean.getClass_datetime());
        endDate = customDateTime.sendDateFormat(classBean.getClass_end_date());
        // In locked mode the click listeners are removed rather than the layouts disabled, so taps
        // on the date and time rows do nothing.
        if (isEdit) {
            editCost.setEnabled(false);
            classStartTimeLayout.setOnClickListener(null);
            classEndTimeLayout.setOnClickListener(null);
            classDateLayout.setOnClickListener(null);
            classEndDateLayout.setOnClickListener(null);
            classCategorySpinner.setEnabled(false);
            classTypeSpinner.setEnabled(false);
        }
    }

    /**
     * Runs before the views are bound and only prepares data; setData consumes it afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
        // The "Class" extra and its list position are present only when an existing class is
        // opened.
        if (getIntent().hasExtra("Class")) {
            classBean = (Classes) getIntent().getSerializableExtra("Class");
            position = getIntent().getExtras().getInt("position");
        }
        if (getIntent().hasExtra("isEdit")) {
            // The extra holds a Boolean, which is unboxed here.
            isEdit = (boolean) getIntent().getSerializableExtra("isEdit");
        }
        // Drops "RYU" and "Corporate" from the stored categories, ignoring case. Stepping i back
        // after a removal re-checks the item that shifted into that slot. For example, [A, RYU,
        // Corporate, B] becomes [A, B], with no item skipped.
        String classTypeName = UserPref.getClassType(this);
        if (classTypeName != null) {
            classType = UserPref.getClassTypeArray(this, classTypeName);
            for (int i = 0; i < classType.size(); i++) {
                if (classType.get(i).getName().equalsIgnoreCase("RYU") || classType.get(i).getName().equalsIgnoreCase("Corporate")) {
                    classType.remove(i);
                    i--;
                }
            }
        }
        String groupTypeName = UserPref.getGroupType(this);
        if (groupTypeName != null) {
            groupTypes = UserPref.getGroupTypeArray(this, groupTypeName);
        }
        String cityNameValue = UserPref.getCityName(this);
        if (cityNameValue != null) {
            cityList = UserPref.getCityArray(this, cityNameValue);
            mainList = UserPref.getCityArray(this, cityNameValue);
        }
        // The user's own category is appended after the filter, so it stays in the list even when
        // its name is one of the removed ones.
        if (userBean.getUsercategory() != null) {
            classType.add(userBean.getUsercategory());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so connectivity changes are reported to whichever
        // screen resumed last.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is announced; regaining it shows nothing.
        if (!isConnected) {
            CustomCrouton crouton = new CustomCrouton(this, getString(R.string.no_connection), errorLayout);
            crouton.setInAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.class_date:
                showDialog(DATE_PICKER_START_ID);
                break;
            case R.id.class_end_date:
                showDialog(DATE_PICKER_END_ID);
                break;
            case R.id.class_start_time:
                showDialog(TIME_PICKER_START_ID);
                break;
            case R.id.class_end_time:
                showDialog(TIME_PICKER_END_ID);
                break;
            // Reads every field as it stands and submits only when validation returns false,
            // meaning no error was found. For a new class, classId is still null when the request
            // is built.
            case R.id.add_class_button:
                String className = editClassName.getText().toString();
                String cost = editCost.getText().toString();
                String address = editClassAddress.getText().toString();
                String partNumb = editPartNumb.getText().toString();
                String description = editDescription.getText().toString();
                String classLoc = editClassLocation.getText().toString();
                classCategory = (GroupType) classCategorySpinner.getSelectedItem();
                GroupType classFrequency = (GroupType) classFrequencySpinner.getSelectedItem();
                CityBean selectedCity = (CityBean) citySpinner.getSelectedItem();
                boolean check = validation(className, cost, address, partNumb, startTime, endTime, date, description, selectedCity, endDate);
                if (!check) {
                    // The form is hidden and the progress bar shown until onSuccess or onFailure
                    // restores them. Both of those are reached through this activity, which is
                    // passed to apiResponse as the callback.
                    progressBar.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    CustomJsonParams customJsonParams = new CustomJsonParams();
                    JSONObject params = customJsonParams.getAddClass(userBean.getUser_id(), classId, className, classCategory.getName(), cost,
                            address, date, startTime, endTime, description, partNumb, groupTypeStr, selectedCity.getCity_name(), endDate, classFrequency.getId(), classLoc);
                    new ApiHandler(this).apiResponse(this, "Service/AddEditclass", params);
                }
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Returns true when anything is wrong. For missing input, only the first gap is reported, in
     * this order: name, cost, city, address, start date, start time, end time, participants,
     * description. The range checks in the else branch can each show their own message.
     */
    private boolean validation(String className, String cost, String address, String partNumb, String startTime,
                               String endTime, String date, String description, CityBean selectedCity, String endDate) {
        boolean error = false;
        if (className.isEmpty() || cost.isEmpty() || address.isEmpty() || partNumb.isEmpty() || startTime == null ||
                endTime == null || date == null || description.isEmpty() || selectedCity == null) {
            error = true;
            if (className.isEmpty()) {
                CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class name is required.", errorLayout);
                crouton.setInAnimation();
            } else if (cost.isEmpty()) {
                CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Cost per participant is required.", errorLayout);
                crouton.setInAnimation();
            } else if (selectedCity == null) {
                CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Must choose a city from the given list.", errorLayout);
                crouton.setInAnimation();
            } else if (address.isEmpty()) {
                CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class address is required.", errorLayout);
                crouton.setInAnimation();
            } else if (date == null) {
                CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class start date is required.", errorLayout);
                crouton.setInAnimation();
            } else if (startTime == null) {
                CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class start time is required.", errorLayout);
                crouton.setInAnimation();
            } else if (endTime == null) {
                CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class end time is required.", errorLayout);
                crouton.setInAnimation();
            } else if (partNumb.isEmpty()) {
                CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Maximum number participant is required.", errorLayout);
                crouton.setInAnimation();
            } else if (description.isEmpty()) {
                CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class description is required.", errorLayout);
                crouton.setInAnimation();
            }
        } else {
            // Reached only when the participant text is non-empty. Text that is not a whole number
            // makes parseInt throw here.
            int finalPartNum = Integer.parseInt(partNumb);
            GroupType classFreq = (GroupType) classFrequencySpinner.getSelectedItem();
            // The end-date checks apply only to recurring classes, matched on the id and not the
            // label. The two dates are compared as "yyyy-MM-dd" strings, which sort as the days do.
            if (!classFreq.getId().equalsIgnoreCase("onetime")) {
                if (endDate == null) {
                    error = true;
                    CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class end date is required.", errorLayout);
                    crouton.setInAnimation();
                } else if (date.equalsIgnoreCase(endDate)) {
                    error = true;
                    CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class start date and end date can not be same.", errorLayout);
                    crouton.setInAnimation();
                } else if (endDate.compareTo(date) < 0) {
                    error = true;
                    CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class end date can't be before start date.", errorLayout);
                    crouton.setInAnimation();
                }
            }
            // With limitPart 10, an entry of 0 gets the "more than 0" message, 11 gets "less than
            // equal to 10", and 10 passes.
            if (finalPartNum > limitPart || finalPartNum == 0) {
                error = true;
                if (finalPartNum == 0) {
                    CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Participant number should be more than 0", errorLayout);
                    crouton.setInAnimation();
                } else {
                    CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Participant number should be less than equal to " + limitPart, errorLayout);
                    crouton.setInAnimation();
                }
            }
            // Private classes have no times, so the comparison runs only for other group types.
            // AccountChecker.checkDate returning false counts as an error.
            if (!groupTypeStr.equalsIgnoreCase("private")) {
                boolean checkDate = AccountChecker.checkDate(endTime, startTime);
                if (!checkDate) {
                    error = true;
                    CustomCrouton crouton = new CustomCrouton(AddClassActivity.this, "Class end time can't be before start time.", errorLayout);
                    crouton.setInAnimation();
                }
            }
        }
        return error;
    }

    /**
     * Handles the start date. The month is 0-based, as in Calendar, so month index 2, day 5 shows
     * as "05-03-" plus the year and is sent as the year followed by "-03-05". The local Calendar
     * shadows the shared field c, so c is left unchanged.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = sdf.format(c.getTime());
            classDate.setText(formattedDate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf1.format(c.getTime());
        }
    };
    /**
     * Same as the start listener, but fills the end date label and endDate.
     */
    private DatePickerDialog.OnDateSetListener pickerEndListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = sdf.format(c.getTime());
            classEndDate.setText(formattedDate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            endDate = sdf1.format(c.getTime());
        }
    };

    /**
     * Called through showDialog. The Activity keeps each dialog it creates and shows it again on
     * later calls with the same id, so the bounds and starting values below are computed only on
     * the first open.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_PICKER_START_ID:
                // Added one day on current day for the date picker
                c = Calendar.getInstance();
                c.add(Calendar.DATE, 1);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                c.set(year, month, day);
                // API 24 alone gets the NougatDatePicker class; every other level gets the
                // platform dialog. Both receive the same bounds.
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    NougatDatePicker dpd = new NougatDatePicker(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerListener, year, month, day);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, 1);
                    // The latest choice is one year from now minus one second; the earliest is
                    // tomorrow, from c.
                    dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis()-1000);
                    dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                    dialog = dpd;
                } else {
                    DatePickerDialog dpd = new DatePickerDialog(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerListener, year, month, day);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, 1);
                    dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis()-1000);
                    dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                    dialog = dpd;
                }
                break;
            case DATE_PICKER_END_ID:
                // Added two day on current day for the date picker
                c = Calendar.getInstance();
                // The end date range is two days to two years ahead. Its default is the earliest
                // day, which is one day after the start picker's earliest.
                c.add(Calendar.DATE, 2);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                c.set(year, month, day);
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    NougatDatePicker dpd = new NougatDatePicker(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerEndListener, year, month, day);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, 2);
                    dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis()-1000);
                    dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                    dialog = dpd;
                } else {
                    DatePickerDialog dpd = new DatePickerDialog(new ContextThemeWrapper(this, R.style.DateTimePicker), pickerEndListener, year, month, day);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, 2);
                    dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis()-1000);
                    dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                    dialog = dpd;
                }
                break;
            // The time pickers start at c's hour and minute in 24-hour mode. c holds the current
            // clock time, or the time left by the last date picker that was created, and because
            // dialogs are reused the start value is fixed at the first open.
            case TIME_PICKER_START_ID:
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    NougatTimePicker tps = new NougatTimePicker(new ContextThemeWrapper(this, R.style.timePicker), timeStartSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                    dialog = tps;
                } else {
                    TimePickerDialog tps = new TimePickerDialog(new ContextThemeWrapper(this, R.style.timePicker), timeStartSetListener, c.get(Calendar.HOUR_OF_DAY),
                            c.get(Calendar.MINUTE), true);
                    dialog = tps;
                }
                break;
            case TIME_PICKER_END_ID:
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    NougatTimePicker tpe = new NougatTimePicker(new ContextThemeWrapper(this, R.style.timePicker), timeEndSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                    dialog = tpe;
                } else {
                    TimePickerDialog tpe = new TimePickerDialog(new ContextThemeWrapper(this, R.style.timePicker), timeEndSetListener, c.get(Calendar.HOUR_OF_DAY),
                            c.get(Calendar.MINUTE), true);
                    dialog = tpe;
                }
                break;
        }
        return dialog;
    }

    /**
     * Zero-pads both parts and always appends ":00" seconds. For example, 9:05 becomes "09:05:00",
     * the same form changeTime supplies when editing.
     */
    private TimePickerDialog.OnTimeSetListener timeStartSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            String hour;
            if (hourOfDay < 10) {
                hour = "0" + hourOfDay;
            } else {
                hour = String.valueOf(hourOfDay);
            }
            String min;
            if (minute < 10) {
                min = "0" + minute;
            } else {
                min = String.valueOf(minute);
            }
            startTimeTxt.setText(hour + ":" + min+":00");
            startTime = hour + ":" + min+":00";
        }
    };
    /**
     * Same formatting as the start listener, but fills the end time label and endTime.
     */
    private TimePickerDialog.OnTimeSetListener timeEndSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            String hour;
            if (hourOfDay < 10) {
                hour = "0" + hourOfDay;
            } else {
                hour = String.valueOf(hourOfDay);
            }
            String min;
            if (minute < 10) {
                min = "0" + minute;
            } else {
                min = String.valueOf(minute);
            }
            endTimeTxt.setText(hour + ":" + min+":00");
            endTime = hour + ":" + min+":00";
        }
    };

    /**
     * Restores the form before anything else. A null response shows nothing further.
     */
    @Override
    public void onSuccess(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (jsonObject != null) {
            Gson gson = new Gson();
            try {
                // The whole response is parsed as a Classes object and handed to the result dialog
                // with its "msg" text and the list position. A missing "msg" throws JSONException,
                // which is only logged, and then no dialog appears.
                Classes classBean = gson.fromJson(jsonObject.toString(), Classes.class);
                cDialog.defaultActivityResultAlert(AddClassActivity.this, this, "Ok", "Congratulations!",
                        jsonObject.getString("msg"), classBean, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A server message under "error" is shown as is. Otherwise the VolleyError is turned into text
     * by ErrorHelper.
     */
    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        if (map.containsKey("error")) {
            cDialog.successShow(AddClassActivity.this, "Error!", (String) map.get("error"), "Ok", false);
        } else {
            VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShow(AddClassActivity.this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
        }
    }

    /**
     * Only onTextChanged does any work for this watcher; the other two callbacks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Each change passes the whole current text to the city adapter's filter, which narrows the
     * city suggestions.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        cityAdapter.getFilter().filter(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
