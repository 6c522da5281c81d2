/*
 * Collects the first sign-up step (first and last name, email, password and its confirmation) and
 * hands it to the hosting SignUpFormActivity. getInstance packs the user type and an optional
 * UserBean into the arguments. onCreateView reads them back and, when a bean is present, refills
 * the fields so that returning to this step keeps earlier input. The Next button validates through
 * the activity, then writes the values into the bean and asks the activity for step 2.
 */
package com.dorretra.activity.signUp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.beans.UserBean;
import com.dorretra.utils.Global;

public class FirstStepFragment extends Fragment implements View.OnClickListener {

    private View view;
    private EditText firstName, lastName, email, password, confirmPassword;
    private TextView nextButton;
    private ViewGroup viewGroup;
    private String userType;
    private SignUpFormActivity activity;
    private UserBean userBean;

    /**
     * Both values are stored as Serializable arguments so they survive fragment recreation;
     * userBean may be null for a fresh sign-up.
     */
    public static FirstStepFragment getInstance(String type, UserBean userBean) {
        FirstStepFragment firstStepFragment = new FirstStepFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_type", type);
        bundle.putSerializable("user", userBean);
        firstStepFragment.setArguments(bundle);
        return firstStepFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means only SignUpFormActivity can host this fragment, because any other host
        // throws ClassCastException here; onAttach runs before onCreateView, which relies on this
        // field.
        activity = (SignUpFormActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.first_step_layout, container, false);
        userType = (String) getArguments().getSerializable("user_type");
        userBean = (UserBean) getArguments().getSerializable("user");
        viewGroup = (ViewGroup) view.findViewById(R.id.first_step_layout);
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup, activity);
        nextButton = view.findViewById(R.id.next_button);
        firstName = view.findViewById(R.id.edit_first_name);
        lastName = view.findViewById(R.id.edit_last_name);
        email = view.findViewById(R.id.edit_email);
        password = view.findViewById(R.id.edit_password);
        confirmPassword = view.findViewById(R.id.edit_confirm_pass);
        nextButton.setOnClickListener(this);
        // The bean is null on first entry, so the fields start empty; a non-null bean, such as one
        // passed back from step 2, refills every field.
        if (userBean != null) {
            setUserData(userBean);
        }
        return view;
    }

    private void setUserData(UserBean userBean) {
        firstName.setText(userBean.getFirst_name());
        lastName.setText(userBean.getLast_name());
        email.setText(userBean.getEmail());
        password.setText(userBean.getPassword());
        confirmPassword.setText(userBean.getcPassword());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                String fName = firstName.getText().toString();
                String lName = lastName.getText().toString();
                String emailStr = email.getText().toString();
                String pass = password.getText().toString();
                String cPass = confirmPassword.getText().toString();

                // Only a false result lets the step advance; otherwise nothing is stored and the
                // typed fields stay as they are.
                boolean check = activity.checkValidation(fName, lName, emailStr, pass, cPass);
                if (!check) {
                    // A bean passed in is reused rather than replaced, so values already set on
                    // later steps, such as phone or gender, are carried forward.
                    if (userBean == null)
                        userBean = new UserBean();
                    userBean.setFirst_name(fName);
                    userBean.setLast_name(lName);
                    userBean.setEmail(emailStr);
                    userBean.setPassword(pass);
                    userBean.setcPassword(cPass);
                    userBean.setType(userType);
                    // The user type from the arguments was set on the bean just above, so later
                    // steps receive it without their own argument.
                    activity.changeStepFragment(2, true, userBean);
                }
                break;
        }
    }
}
