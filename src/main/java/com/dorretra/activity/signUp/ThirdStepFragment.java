/*
 * Runs the third sign-up step inside SignUpFormActivity, collecting address, city, street, postal
 * code, the terms and waiver consents and an email choice. getInstance stores the user bean and
 * waiver text as arguments. onAttach caches the host activity. onCreateView reads the arguments,
 * binds the views, loads cities from UserPref and restores saved values. The checkbox listeners
 * keep consent flags and the email string in fields that the submit branch of onClick reads later.
 * Submit asks the activity to validate, then writes the values into the same bean and starts
 * sign-up; back returns to step 2 with that bean.
 */
package com.dorretra.activity.signUp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.activity.WebActivity_;
import com.dorretra.adapter.CitySpinnerAdapter;
import com.dorretra.beans.CityBean;
import com.dorretra.beans.UserBean;
import com.dorretra.prefrences.UserPref;
import com.dorretra.utils.Global;

import java.util.ArrayList;

public class ThirdStepFragment extends Fragment implements OnClickListener,
        TextWatcher {


    private View view;
    private SignUpFormActivity activity;
    private TextView submitButton, backButton;
    private EditText address, postalCode;
    private Spinner citySpinner;
    private ViewGroup viewGroup;
    /**
     * Starts as an empty list so the size check in onCreateView still works when no city name is
     * stored; otherwise it is replaced by the list from UserPref.
     */
    private ArrayList<CityBean> cityList = new ArrayList<>();
    private CitySpinnerAdapter cityAdapter;
    private TextView street;
    private TextView tSTxt, waiverTxt;
    /**
     * Set either by a spinner selection (the full bean) or by setUserData (a bean holding only the
     * name); submit passes it to validation and reads its name.
     */
    private CityBean selectedCity;
    private CheckBox checkBoxEmail, checkBoxTS, checkBoxWaiver;
    /**
     * Each flag mirrors its checkbox after a click; submit passes checkWaiver and checkTS to
     * validation.
     */
    private boolean checkTS = false, checkWaiver = false, checkEPer = false;
    /**
     * "NO" until the email box is checked, "YES" while it stays checked; this string, not
     * checkEPer, is what submit sends to setSignUpProcess.
     */
    private String emailPer = "NO";
    private UserBean userBean;
    /**
     * mainList and cityList are filled by two separate UserPref calls for the same city name, and
     * both go to the adapter.
     */
    private ArrayList<CityBean> regionList, mainList;
    private TextView dummy;
    private String waiverData;
    private LinearLayout waiverTxtLayout;


    /**
     * Both values are stored as Serializable under "user" and "waiver", the keys onCreateView
     * reads back, so the fragment must be built here rather than with a bare constructor.
     */
    public static ThirdStepFragment getInstance(UserBean userBean, String waiverTxt) {
        ThirdStepFragment thirdStepFragment = new ThirdStepFragment();
        Bundle b = new Bundle();
        b.putSerializable("user", userBean);
        b.putSerializable("waiver", waiverTxt);
        thirdStepFragment.setArguments(b);
        return thirdStepFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SignUpFormActivity; any other host makes this cast throw.
        activity = (SignUpFormActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.third_step_layout, container, false);
        // Reads the bean given to getInstance; later steps fill and hand on this same object, not
        // a copy.
        userBean = (UserBean) getArguments().getSerializable("user");
        waiverData = (String) getArguments().getSerializable("waiver");
        // Keeps the soft keyboard hidden when this step opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        viewGroup = (ViewGroup) view.findViewById(R.id.third_step_layout);
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup, activity);
        submitButton = (TextView) view.findViewById(R.id.submit_button);
        backButton = (TextView) view.findViewById(R.id.back_button);
        address = (EditText) view.findViewById(R.id.edit_address);
        citySpinner = (Spinner) view.findViewById(R.id.city_spinner);
        street = (TextView) view.findViewById(R.id.edit_street);
        postalCode = (EditText) view.findViewById(R.id.edit_postal_code);
        tSTxt = (TextView) view.findViewById(R.id.terms_service_txt);
        dummy = (TextView) view.findViewById(R.id.dummy);
        waiverTxtLayout = (LinearLayout) view.findViewById(R.id.waiver_condition_txt_layout);
        waiverTxt = (TextView) view.findViewById(R.id.waiver_condition_txt);
        checkBoxWaiver = (CheckBox) view.findViewById(R.id.waiver_condition);
        checkBoxEmail = (CheckBox) view.findViewById(R.id.receive_email_check);
        checkBoxTS = (CheckBox) view.findViewById(R.id.terms_service);

        // The two labels are underlined so they read as links; clicks on tSTxt and on the waiver
        // layout open web pages in onClick.
        SpannableString termsLabel = new SpannableString("Terms and Conditions");
        termsLabel.setSpan(new UnderlineSpan(), 0, termsLabel.length(), 0);

        tSTxt.setText(termsLabel);

        SpannableString waiverLabel = new SpannableString("Liability Waiver.");
        waiverLabel.setSpan(new UnderlineSpan(), 0, waiverLabel.length(), 0);

        waiverTxt.setText(waiverLabel);

        // The city list is keyed by the stored city name. With no stored name, cityList stays
        // empty, mainList stays null and no adapter is attached below.
        String cityName = UserPref.getCityName(activity);
        if(cityName != null) {
            cityList = UserPref.getCityArray(activity, cityName);
            mainList = UserPref.getCityArray(activity, cityName);
        }
        // The adapter is attached only when cities exist. Without it the spinner stays empty, and
        // selectedCity stays null unless setUserData matched a city.
        if(cityList.size() > 0) {
            cityAdapter = new CitySpinnerAdapter(activity, mainList, cityList, false);
            citySpinner.setAdapter(cityAdapter);
        }

        // The fragment's own onClick handles both buttons and both links; each checkbox has its
        // own listener.
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        waiverTxtLayout.setOnClickListener(this);
        tSTxt.setOnClickListener(this);
        checkBoxEmail.setOnClickListener(checkEmailListner);
        checkBoxTS.setOnClickListener(checkTSListner);
        checkBoxWaiver.setOnClickListener(checkWaiverListner);
        // Saved values are restored only when the bean already has an address.
        if(userBean.getAddress() != null) {
            setUserData();
        }
        // The waiver text is followed by a bold "show more" and rendered as HTML in the dummy
        // view.
        String text = waiverData+"<b>show more</b> ";
        dummy.setText(Html.fromHtml(text));

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // A selection replaces selectedCity with the adapter's bean and overwrites the street
                // field with that city's province name.
                selectedCity = (CityBean) adapterView.getItemAtPosition(i);
                street.setText(selectedCity.getCity_province_name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }


    /**
     * Restores saved values. The city is matched to a spinner entry case-insensitively. selectedCity
     * then holds only the name, which is the only part submit reads. If no entry matches, the
     * selection, selectedCity and street keep their previous values.
     */
    private void setUserData() {
        address.setText(userBean.getAddress());
        if(userBean.getPostalCode() != null) {
            postalCode.setText(userBean.getPostalCode());
        }
        if(userBean.getCity()!= null ) {
            for (int i = 0; i < cityList.size(); i++) {
                if (userBean.getCity().equalsIgnoreCase(cityList.get(i).getCity_name())) {
                    citySpinner.setSelection(i);
                    selectedCity = new CityBean();
                    selectedCity.setCity_name(userBean.getCity());
                    street.setText(userBean.getStreet());
                    return;
                }
            }
        }
    }

    /**
     * Only a checked box goes through the id switch; unchecking resets both fields to false and
     * "NO" whatever the id.
     */
    OnClickListener checkEmailListner = new OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean checked = ((CheckBox) v).isChecked();
            if (checked) {
                switch (v.getId()) {
                    case R.id.receive_email_check:
                        checkEPer = true;
                        emailPer = "YES";
                        break;
                    default:
                        break;
                }
            } else {
                checkEPer = false;
                emailPer = "NO";

            }
        }
    };
    /**
     * checkWaiver follows the waiver box and is passed to validation on submit.
     */
    OnClickListener checkWaiverListner = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean checked = ((CheckBox) v).isChecked();
            if (checked) {
                switch (v.getId()) {
                    case R.id.waiver_condition:
                        checkWaiver = true;
                        break;
                    default:
                        break;
                }
            } else
                checkWaiver = false;
        }
    };

    /**
     * checkTS follows the terms box and is passed to validation on submit.
     */
    OnClickListener checkTSListner = new OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean checked = ((CheckBox) v).isChecked();
            if (checked) {
                switch (v.getId()) {
                    case R.id.terms_service:
                        checkTS = true;
                        break;
                    default:
                        break;
                }
            } else
                checkTS = false;


        }
    };

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.submit_button:
                String addressStr = address.getText().toString();
                // The street is read from the TextView, which holds either the restored street or
                // the province name of the last selected city.
                String streetStr = street.getText().toString();
                String postStr = postalCode.getText().toString();
                // The bean is updated and sign-up started only when this call returns false;
                // selectedCity is read for its name only in that branch.
                boolean check = activity.thirdCheckValidation(addressStr, selectedCity, postStr, checkWaiver, checkTS);
                    if(!check) {
                        userBean.setAddress(addressStr);
                        userBean.setCity(selectedCity.getCity_name());
                        userBean.setStreet(streetStr);
                        userBean.setPostalCode(postStr);
                        activity.setSignUpProcess(userBean, emailPer);
                    }
                break;
            case R.id.back_button:
                // Values typed on this step are not copied into the bean before going back; only
                // what the bean already holds is kept.
                activity.changeStepFragment(2, false, userBean);
                break;
            case R.id.waiver_condition_txt_layout:
                // Both links open WebActivity_ and differ only in the "type" extra, here "WAIVER";
                // the new screen slides in from the bottom.
                intent = new Intent(activity, WebActivity_.class);
                intent.putExtra("type", "WAIVER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.terms_service_txt:
                intent = new Intent(activity, WebActivity_.class);
                // Same as the waiver link, but with type "T_C" for the terms page.
                intent.putExtra("type", "T_C");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Each change filters the city adapter with the full current text.
        cityAdapter.getFilter().filter(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
