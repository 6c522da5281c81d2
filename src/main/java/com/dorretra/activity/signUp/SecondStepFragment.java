/*
 * Collects the second sign-up step: phone number, gender from a spinner, and date of birth from a
 * date picker dialog. The UserBean carried over from step one arrives in the arguments and must be
 * non-null. When the bean already has a phone number, the fields are refilled from it. Next maps
 * the spinner choice to a gender string and validates through the hosting SignUpFormActivity; on a
 * false result it stores phone, gender and birth date in the bean before asking for step 3. Back
 * asks for step 1 with the bean left unchanged.
 */
package com.dorretra.activity.signUp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.adapter.CustomSpinnerAdapter;
import com.dorretra.beans.UserBean;
import com.dorretra.utils.Global;
import com.dorretra.utils.NougatDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SecondStepFragment extends Fragment implements View.OnClickListener {

    private View view;
    private EditText phoneNumber;
    private TextView nextButton, backButton, dob;
    private ViewGroup viewGroup;
    private SignUpFormActivity activity;
    private LinearLayout dobLayout;
    private Spinner genderSpinner;
    private UserBean userBean;
    private CustomSpinnerAdapter genderAdapter;
    /**
     * Last picked date; month is zero-based as Calendar uses it.
     */
    private int year, month, day;
    static final int DATE_PICKER_ID = 1111;
    /**
     * Birth date as a yyyy-MM-dd string. It stays null until a date is picked or loaded from the
     * bean, and it is passed to validation as is.
     */
    private String dateOfBirth;
    private String gender;

    /**
     * The picker's month is zero-based, as Calendar.set expects, so picking 5 March 1990 gives
     * selectedMonth 2 and the formatter writes 1990-03-05; that same string is shown and kept for
     * saving.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = sdf.format(calendar.getTime());
            dob.setText(formattedDate);
            dateOfBirth = formattedDate;

        }
    };

    /**
     * Only the bean is passed, because the user type was already stored on it in step one.
     */
    public static SecondStepFragment getInstance(UserBean userBean) {
        SecondStepFragment secondStepFragment = new SecondStepFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", userBean);
        secondStepFragment.setArguments(bundle);
        return secondStepFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SignUpFormActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.second_step_layout, container, false);
        userBean = (UserBean) getArguments().getSerializable("user");
        // This changes the activity's window, not just this view, so the keyboard stays hidden
        // when this step opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        viewGroup = (ViewGroup) view.findViewById(R.id.second_step_layout);
        dob = view.findViewById(R.id.dob);
        phoneNumber = view.findViewById(R.id.edit_phone_number);
        dobLayout = view.findViewById(R.id.dob_layout);
        genderSpinner = view.findViewById(R.id.gender_spinner);

        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup, activity);
        nextButton = view.findViewById(R.id.next_button);
        backButton = view.findViewById(R.id.back_button);
        // The list order from getGenders fixes the spinner positions that setUserData selects by
        // index.
        genderAdapter = new CustomSpinnerAdapter(activity, getGenders(), false);
        genderSpinner.setAdapter(genderAdapter);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        dobLayout.setOnClickListener(this);
        // A saved phone number marks that this step was filled before, for example after coming
        // back from step 3; the bean's birth date and gender are then loaded as well.
        if (userBean.getPhoneNo() != null) {
            setUserData();
        }
        return view;
    }

    private void setUserData() {
        dob.setText(userBean.getDob());
        dateOfBirth = userBean.getDob();
        phoneNumber.setText(userBean.getPhoneNo());

        // Positions 1 to 3 match Male, Female and Other in getGenders; any other value selects the
        // placeholder at position 0.
        if (userBean.getGender().equalsIgnoreCase("Male")) {
            genderSpinner.setSelection(1);
        } else if (userBean.getGender().equalsIgnoreCase("Female")) {
            genderSpinner.setSelection(2);
        } else if (userBean.getGender().equalsIgnoreCase("Other")) {
            genderSpinner.setSelection(3);
        } else {
            genderSpinner.setSelection(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dob_layout:
                // The method shows the dialog itself, so the returned dialog is not needed here.
                onCreateDialog(DATE_PICKER_ID);
                break;

            case R.id.next_button:
                String phone = phoneNumber.getText().toString();

                // Choosing the placeholder leaves gender null, so validation receives null when no
                // gender was chosen.
                if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase("Male")) {
                    gender = "Male";
                } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase("Female")) {
                    gender = "Female";
                } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase("Other")) {
                    gender = "Other";
                } else {
                    gender = null;
                }
                boolean check = activity.secondCheckValidation(phone, gender, dateOfBirth);
                if (!check) {
                    userBean.setGender(gender);
                    userBean.setPhoneNo(phone);
                    userBean.setDob(dateOfBirth);
                    activity.changeStepFragment(3, true, userBean);
                }
                break;
            case R.id.back_button:
                // The bean goes back without this screen's edits, because the setters run only
                // after a successful Next; step one then refills its fields from the bean.
                activity.changeStepFragment(1, false, userBean);
                break;
        }
    }

    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dpd = null;
        switch (id) {
            case DATE_PICKER_ID:

                // open datepicker dialog.
                // set date picker for current date
                // add pickerListener listner to date picker
                final Calendar calendar = Calendar.getInstance();
                // Only API level 24 uses NougatDatePicker; both branches otherwise build the
                // dialog with the same theme, listener and starting date of today.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    dpd = new NougatDatePicker(new android.view.ContextThemeWrapper(activity, R.style.DateTimePicker), pickerListener,
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    // The maximum date is one second before now, so no future birth date can be
                    // chosen.
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                    dpd.show();

                } else {
                    dpd = new DatePickerDialog(new android.view.ContextThemeWrapper(activity, R.style.DateTimePicker), pickerListener,
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                    dpd.show();

                }

        }
        // This is null for any id other than DATE_PICKER_ID.
        return dpd;
    }

    /**
     * The placeholder must stay at index 0 and the options at 1 to 3, since setUserData selects
     * them by position.
     */
    public List<String> getGenders() {
        List<String> genderList = new ArrayList<>();
        genderList.add("Gender*");
        genderList.add("Male");
        genderList.add("Female");
        genderList.add("Other");
        return genderList;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
