/*
 * Shows the signed-in user's stored profile in an edit form and sends the changes to the server.
 * onCreate loads the user and the city lists from UserPref. setData wires the listeners and
 * adapters once the views are bound, and the first onResume fills the form through setUserData. A
 * save click reads and validates the form. It then either posts Service/EditProfile at once or,
 * when a new photo was picked, posts Service/UploadProfile first and sends the EditProfile request
 * from onSuccess. Both steps read the same form fields, which the save click stores. Every request
 * hides mainLayout behind the progress bar, and onSuccess or onFailure shows it again.
 */
package com.dorretra.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.ui.NetworkImageView;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.activity.motivator.UploadCertificateActivity_;
import com.dorretra.adapter.CitySpinnerAdapter;
import com.dorretra.adapter.CustomSpinnerAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.CityBean;
import com.dorretra.beans.UserBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.dialog.DialogUploadPhoto;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.interfaces.MediaHandler;
import com.dorretra.interfaces.UploadPhotoRemoveHandler;
import com.dorretra.prefrences.UserPref;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.ui.OpenCamera;
import com.dorretra.ui.OpenFileManager;
import com.dorretra.ui.OpenGallery;
import com.dorretra.utils.AccountChecker;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.ErrorHelper;
import com.dorretra.utils.Global;
import com.dorretra.utils.NougatDatePicker;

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

@EActivity(R.layout.activity_edit_profile)
public class EditProfileActivity extends AppCompatActivity implements TextWatcher, DataHandlerCallback,
        MediaHandler, UploadPhotoRemoveHandler, View.OnClickListener,
        ConnectivityReceiver.ConnectivityReceiverListener {

    // Gallery intent id
    private static int RESULT_LOAD_IMAGE = 1;

    /**
     * Compared against requestCode in onActivityResult to recognise a camera result.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Request code used when write-storage permission is asked for again, together with a "camera"
     * marker or another permission name. onRequestPermissionsResult reads that name to choose
     * between camera and gallery.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Handled first in onRequestPermissionsResult. A grant there leads to a write-storage check
     * before the photo is taken.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CAMERA = 1;
    /**
     * Loaded from UserPref in onCreate. onSuccess replaces it with the server's reply after a
     * profile save.
     */
    private UserBean userBean;
    @ViewById(R.id.user_image)
    NetworkImageView userImage;
    @ViewById(R.id.open_gallery_button)
    TextView openGalleryTxt;
    @ViewById(R.id.edit_first_name)
    EditText editFirstName;
    @ViewById(R.id.edit_last_name)
    EditText editLastName;
    @ViewById(R.id.edit_phone_number)
    EditText editPhoneNumber;
    @ViewById(R.id.edit_email_address)
    EditText editEmailAddress;
    @ViewById(R.id.is_email_verified_img)
    ImageView isEmailVerified;
    @ViewById(R.id.edit_about_me)
    EditText editAboutMe;
    @ViewById(R.id.edit_address)
    EditText editAddress;
    @ViewById(R.id.edit_postal_code)
    EditText editPostalCode;
    @ViewById(R.id.dob_layout)
    LinearLayout dobLayout;
    @ViewById(R.id.dob_txt)
    TextView dobText;
    @ViewById(R.id.gender_spinner)
    Spinner genderSpinner;
    @ViewById(R.id.city_spinner)
    Spinner citySpinner;
    private CustomSpinnerAdapter genderAdapter;
    private CitySpinnerAdapter cityAdapter;
    @ViewById(R.id.receive_email_check)
    CheckBox receiveEmailCheck;
    @ViewById(R.id.become_motivator)
    CheckBox becomeMotivator;
    @ViewById(R.id.verify_email)
    TextView verifyEmail;
    @ViewById(R.id.upload_certi)
    TextView uploadCertificate;
    @ViewById(R.id.activity_edit_profile)
    ViewGroup viewGroup;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.save_button)
    TextView saveButton;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    /**
     * Certificate upload row, visible only while the motivator box is ticked.
     */
    @ViewById(R.id.motivator_certi)
    LinearLayout certiLayout;
    /**
     * Shows the selected city's province name, or the stored street when setUserData matches the
     * user's city.
     */
    @ViewById(R.id.edit_street)
    TextView editStreet;
    /**
     * Container that every CustomCrouton message in this screen is shown in.
     */
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    /**
     * Shared dialog helper for success and error popups.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * Both lists come from separate UserPref.getCityArray calls with the same city name. Both go
     * to CitySpinnerAdapter, and setUserData searches cityList to find the spinner position of the
     * stored city.
     */
    private ArrayList<CityBean> cityList = new ArrayList<>(), mainList = new ArrayList<>();
    /**
     * Set by the spinner selection listener and by setUserData. onSuccess reads its name when it
     * sends EditProfile after a photo upload.
     */
    private CityBean city;
    /**
     * Handed over through setOpenCamera. It must be set before a camera result or a camera
     * permission result arrives, because both call it.
     */
    private OpenCamera openCamera;
    /**
     * Handed over through setOpenGallery. onActivityResult and the permission handling use it to
     * read the picked image.
     */
    private OpenGallery openGallery;
    /**
     * Last date picked in the dialog. month is zero-based, as Calendar uses it.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Attached only to receiveEmailCheck. Ticking sets emailPer to "YES", and unticking sets it to
     * "NO" whatever the view id is.
     */
    View.OnClickListener checkEmailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean check = ((CheckBox) v).isChecked();

            if (check) {
                switch (v.getId()) {
                    case R.id.receive_email_check:
                        checkEPer = true;
                        emailPer = "YES";
                        break;
                }
            } else {
                checkEPer = false;
                emailPer = "NO";

            }
        }
    };
    /**
     * Motivator choice made in this session. onResume checks it first, so a tick survives a trip
     * to the certificate screen before saving.
     */
    private String isMotivate = "NO";
    private boolean checkEPer;
    private boolean checkM;
    /**
     * Attached only to becomeMotivator. It keeps isMotivate, motivatorPer and the certificate row
     * in step with the box.
     */
    View.OnClickListener checkMotivator = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean check = ((CheckBox) v).isChecked();

            if (check) {
                switch (v.getId()) {
                    case R.id.become_motivator:
                        checkM = true;
                        isMotivate ="YES";
                        motivatorPer = "YES";
                        certiLayout.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                checkM = false;
                isMotivate ="NO";
                motivatorPer = "NO";
                certiLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * "YES" or "NO" as sent in the EditProfile request. setUserData or checkEmailListener sets it.
     */
    private String emailPer;
    /**
     * Every branch of onResume sets it, so it is non-null by the time a save click reads it.
     */
    private String motivatorPer;
    /**
     * Fetched in onResume before setUserData passes it to setImageUrl.
     */
    private SimpleImageLoader imageLoader;
    /**
     * The form values below are captured on a save click and kept as fields. onSuccess needs them
     * again to send EditProfile once the photo upload has answered.
     */
    private String phoneNumber;
    private String firstName;
    private String lastName;
    private String email;
    private String aboutMe;
    private String address;
    private String postalCode;
    private String street;
    private String dateOfBirth;
    // Base64 encoded profile photo picked by the user
    private String profileImg;
    private String gender;
    /**
     * True once setUserData has filled the form. It blocks a refill on later resumes.
     */
    private boolean isUserDataSet;

    // DatePicker dialog callback listener
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // Initialize DatePickerDialog date values
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // Builds the date from the picked parts. For example, picking 5 March 1990 gives month
            // 2 and produces the text "1990-03-05".
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = sdf.format(c.getTime());
            dobText.setText(formattedDate);
            // This string, not the label text, is what validation checks and what the update
            // request sends.
            dateOfBirth = formattedDate;
        }
    };

    /**
     * Runs after the views are bound. The photo, date and email actions, the checkboxes and both
     * spinners get their listeners here.
     */
    @AfterViews
    public void setData() {
        // Font Set
        Global.setFont(viewGroup, Global.sigRegular);
        //Set up touch listener for non-text box views to hide keyboard.
        Global.setupUI(viewGroup, EditProfileActivity.this);


        // setStatusBarColor exists from API 21, so older versions keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Edit Profile"));
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        dobLayout.setOnClickListener(this);
        openGalleryTxt.setOnClickListener(this);
        verifyEmail.setOnClickListener(this);
        uploadCertificate.setOnClickListener(this);
        receiveEmailCheck.setOnClickListener(checkEmailListener);
        becomeMotivator.setOnClickListener(checkMotivator);

        // The order of getGenders fixes the spinner positions that setUserData selects: 0 is the
        // "Gender*" placeholder, and 1 to 3 are Male, Female and Other.
        genderAdapter = new CustomSpinnerAdapter(this, getGenders(), true);
        genderSpinner.setAdapter(genderAdapter);

        // mainList is filled in onCreate. When it is empty, no city adapter is set and the spinner
        // stays empty, so a save reports that a city must be chosen.
        if (mainList.size()>0){
            cityAdapter = new CitySpinnerAdapter(this, mainList,cityList, true);
            citySpinner.setAdapter(cityAdapter);
        }
        // Each selection stores the chosen CityBean and shows its province name in the street
        // field.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                city = (CityBean) parent.getItemAtPosition(position);
                editStreet.setText(city.getCity_province_name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies the stored user into the form and into the mirror fields: gender, dateOfBirth,
     * emailPer, checkEPer, motivatorPer and checkM. A save sends those fields without the user
     * touching the controls.
     */
    private void setUserData() {
        dobText.setText(userBean.getDob());
        editPhoneNumber.setText(userBean.getPhoneNo());

        // Any gender other than Male, Female or Other selects the placeholder and leaves gender
        // null, which validation rejects on save.
        if (userBean.getGender().equalsIgnoreCase("Male")) {
            genderSpinner.setSelection(1);
            gender = "Male";
        } else if (userBean.getGender().equalsIgnoreCase("Female")) {
            genderSpinner.setSelection(2);
            gender = "Female";
        } else if (userBean.getGender().equalsIgnoreCase("Other")) {
            genderSpinner.setSelection(3);
            gender = "Other";
        } else {
            genderSpinner.setSelection(0);
            gender = null;
        }

        // Split Full user name to first and last name
        String nameParts[] = userBean.getFull_name().split(" ");
        // Only the first and last words are kept. "Ana Maria Lopez" gives "Ana" and "Lopez", and a
        // single word leaves the last name empty. An empty full name splits to one empty string,
        // so index 0 always exists.
        if (nameParts.length > 1) {
            editFirstName.setText(nameParts[0]);
            editLastName.setText(nameParts[nameParts.length - 1]);
        } else {
            editFirstName.setText(nameParts[0]);
            editLastName.setText("");
        }

        editAddress.setText(userBean.getAddress());
        editPostalCode.setText(userBean.getPostalCode());

        editPhoneNumber.setText(userBean.getPhoneNo());
        editEmailAddress.setText(userBean.getEmail());

        dobText.setText(userBean.getDob());
        dateOfBirth = userBean.getDob();

        // A verified address is locked and greyed and the verify action is hidden. An unverified
        // one stays editable and shows the verify action.
        if (userBean.getIs_email_verified().equalsIgnoreCase("YES")) {
            isEmailVerified.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_verified));
            verifyEmail.setVisibility(View.GONE);

            editEmailAddress.setEnabled(false);
            editEmailAddress.setTextColor(getResources().getColor(R.color.icon_color));

        } else {
            isEmailVerified.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_not_verified));
            verifyEmail.setVisibility(View.VISIBLE);

            editEmailAddress.setEnabled(true);
            editEmailAddress.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        if (userBean.getReade_email().equalsIgnoreCase("YES")){
            receiveEmailCheck.setChecked(true);
            emailPer = "YES";
            checkEPer = true;
        }else{
            receiveEmailCheck.setChecked(false);
            emailPer = "NO";
            checkEPer = false;
        }
        // An admin-verified motivator cannot untick the box. An unverified one can still withdraw.
        if (userBean.getIs_motivator().equalsIgnoreCase("YES")){
            if (userBean.getAdmin_verify().equalsIgnoreCase("YES")){
                becomeMotivator.setEnabled(false);
            }else{
                becomeMotivator.setEnabled(true);
            }
            becomeMotivator.setChecked(true);
            motivatorPer = "YES";
            checkM = true;
            certiLayout.setVisibility(View.VISIBLE);
        }else{
            becomeMotivator.setChecked(false);
            motivatorPer = "NO";
            checkM = false;
            certiLayout.setVisibility(View.GONE);
        }

        // The placeholder images are set only when a picture URL exists. With no URL the view
        // keeps what the layout gives it.
        if (userBean.getProfile_pic()!=null) {
            userImage.setImageUrl(userBean.getProfile_pic(), imageLoader);
            userImage.setDefaultImageResId(R.drawable.profile_place_holder);
            userImage.setErrorImageResId(R.drawable.profile_place_holder);
        }

        if (userBean.getAbout_me()!=null){
            editAboutMe.setText(userBean.getAbout_me());
        }
        // Match City
        for(int i=0; i < cityList.size(); i++){
            if (userBean.getCity().equalsIgnoreCase(cityList.get(i).getCity_name())){
                citySpinner.setSelection(i);
                city = new CityBean();
                city.setCity_name(userBean.getCity());
                editStreet.setText(userBean.getStreet());
                break;
            }
        }
    }

    /**
     * Runs before the views are bound, so the user and both city lists are ready when setData and
     * onResume read them. With no stored city name the lists stay empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);

        String city = UserPref.getCityName(this);
        if (city!=null){
            cityList = UserPref.getCityArray(this,city);
            mainList = UserPref.getCityArray(this,city);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
        imageLoader = AppController.getInstance().getImageLoader();

        // The stored profile fills the form on the first resume only, so values typed but not yet
        // saved, and a newly picked photo, stay when the screen returns from the camera, gallery or
        // certificate screen.
        if (userBean.getUser_id() != null && !isUserDataSet) {
            setUserData();
            isUserDataSet = true;
        }

        // isMotivate restores a choice made in this session and not yet saved, such as after
        // returning from the certificate upload screen.
        if (isMotivate.equalsIgnoreCase("YES")){
            checkM = true;
            becomeMotivator.setChecked(true);
            motivatorPer = "YES";
            isMotivate = "YES";
            certiLayout.setVisibility(View.VISIBLE);
        }else if (userBean.getIs_motivator().equalsIgnoreCase("YES")){
            if (userBean.getAdmin_verify().equalsIgnoreCase("YES")){
                becomeMotivator.setEnabled(false);
            }else{
                becomeMotivator.setEnabled(true);
            }
            becomeMotivator.setChecked(true);
            motivatorPer = "YES";
            checkM = true;
            certiLayout.setVisibility(View.VISIBLE);
        }else{
            checkM = false;
            becomeMotivator.setChecked(false);
            motivatorPer = "NO";
            isMotivate = "NO";
            certiLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection shows a message. Regaining one does nothing.
        if (!isConnected) {
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout)
                    .setInAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:

                // Stored in fields rather than locals because onSuccess reuses them for the
                // EditProfile request that follows a photo upload.
                firstName = editFirstName.getText().toString();
                lastName = editLastName.getText().toString();
                address = editAddress.getText().toString();
                postalCode = editPostalCode.getText().toString();
                email = editEmailAddress.getText().toString();
                street = editStreet.getText().toString();
                phoneNumber = editPhoneNumber.getText().toString();
                aboutMe = editAboutMe.getText().toString();

                // The spinner's current item, which is null when the spinner has no adapter or no
                // items. validation reports that case.
                CityBean city = (CityBean) citySpinner.getSelectedItem();


                // The placeholder "Gender*" matches none of the names, so gender becomes null and
                // validation rejects it.
                if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase("Male")) {
                    gender = "Male";
                } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase("Female")) {
                    gender = "Female";
                } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase("Other")) {
                    gender = "Other";
                } else {
                    gender = null;
                }

                // validation returns true when it found and showed a problem, so !check means
                // every check passed.
                boolean check =validation(firstName, lastName, address,postalCode, city, phoneNumber, dateOfBirth, gender, email);

                if (!check){
                    // With no new photo, a motivator needs a stored picture and a non-empty About
                    // me. Only an empty string or a single space counts as empty. The profile is
                    // then sent straight to EditProfile.
                    if (profileImg == null) {
                        if (motivatorPer.equalsIgnoreCase("YES")) {
                            if (userBean.getProfile_pic() == null) {
                                new CustomCrouton(EditProfileActivity.this, "Profile picture is mandatory for a motivator.", errorLayout).setInAnimation();
                            } else if (motivatorPer.equalsIgnoreCase("YES")) {
                                if (aboutMe.equalsIgnoreCase("") || aboutMe.equalsIgnoreCase(" ")) {
                                    new CustomCrouton(EditProfileActivity.this, "About me is mandatory for a motivator.", errorLayout).setInAnimation();
                                } else {
                                    // The form stays hidden until onSuccess or onFailure shows it
                                    // again.
                                    progressBar.setVisibility(View.VISIBLE);
                                    mainLayout.setVisibility(View.GONE);
                                    // Put data in json object
                                    CustomJsonParams customJsonParams = new CustomJsonParams();
                                    JSONObject params = customJsonParams.getUpdateProfile(userBean.getType(),userBean.getUser_id(),firstName,lastName,address,postalCode,street,city.getCity_name(),phoneNumber,dateOfBirth,gender,aboutMe,emailPer,email,motivatorPer);

                                    new ApiHandler(this).apiResponse(this, "Service/EditProfile", params);
                                }
                            }
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);
                            // Put data in json object
                            CustomJsonParams customJsonParams = new CustomJsonParams();
                            JSONObject params = customJsonParams.getUpdateProfile(userBean.getType(),userBean.getUser_id(),firstName,lastName,address,postalCode,street,city.getCity_name(),phoneNumber,dateOfBirth,gender,aboutMe,emailPer,email,motivatorPer);

                            new ApiHandler(this).apiResponse(this, "Service/EditProfile", params);
                        }
                    } else {
                        if (motivatorPer.equalsIgnoreCase("YES")) {
                            if (aboutMe.equalsIgnoreCase("") || aboutMe.equalsIgnoreCase(" ")) {
                                new CustomCrouton(EditProfileActivity.this, "About me is mandatory for a motivator.", errorLayout).setInAnimation();
                            } else {

                                progressBar.setVisibility(View.VISIBLE);
                                mainLayout.setVisibility(View.GONE);
                                // Put data in json object
                                CustomJsonParams customJsonParams = new CustomJsonParams();
                                JSONObject params = customJsonParams.getUpdateProfilePic(userBean.getUser_id(), profileImg);

                                new ApiHandler(this).apiResponseProfilePic(this, "Service/UploadProfile", params);
                            }
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);
                            // Put data in json object
                            CustomJsonParams customJsonParams = new CustomJsonParams();
                            JSONObject params = customJsonParams.getUpdateProfilePic(userBean.getUser_id(), profileImg);

                            new ApiHandler(this).apiResponseProfilePic(this, "Service/UploadProfile", params);
                        }
                    }
                }

                break;
            case R.id.open_gallery_button:
                // This activity is passed in both handler positions. The dialog gets back the
                // camera and gallery helpers through setOpenCamera and setOpenGallery.
                DialogUploadPhoto dialogUploadPhoto = DialogUploadPhoto.getInstance(this, this, null, "Profile Photo");
                dialogUploadPhoto.show(getSupportFragmentManager(), dialogUploadPhoto.getTag());
                break;
            case R.id.verify_email:
                progressBar.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                // Put data in json object
                CustomJsonParams customJsonParams = new CustomJsonParams();
                // Uses the email stored in userBean, not the text currently in the email field.
                JSONObject params = customJsonParams.getEmailVerify(userBean.getUser_id(), userBean.getEmail());

                new ApiHandler(this).apiResponseVerify(this, "Service/ResendVerifyEmail", params);
                break;
            case R.id.dob_layout:
                // onCreateDialog builds the picker. As a managed Activity dialog it is created
                // once and reused, so later openings keep the last picked date.
                showDialog(DATE_PICKER_ID);
                break;
            case R.id.upload_certi:
                // Returning from the certificate screen runs onResume again. isMotivate then keeps
                // the unsaved motivator tick.
                Intent intent = new Intent(this, UploadCertificateActivity_.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Returns true when any problem was found. When a field is missing, only the first one in the
     * message order gets a message: first name, last name, address, city, postal code, phone,
     * email, gender, date of birth. For example, an empty first name and an empty email show only
     * "First name is required.". The AccountChecker format checks run only after every field is
     * present, and again only the first failure in the order phone, email, date of birth is shown.
     */
    private boolean validation(String firstName, String lastName, String address, String postalCode, CityBean city, String phoneNumber, String dateOfBirth, String gender, String email) {
        boolean error = false;

        if (firstName.isEmpty() || lastName.isEmpty() || address.isEmpty() || postalCode.isEmpty() || city == null || phoneNumber.isEmpty() || dateOfBirth == null || gender == null || email.isEmpty()) {
            error = true;
            if (firstName.isEmpty())
                new CustomCrouton(this, "First name is required.", errorLayout).setInAnimation();
            else if (lastName.isEmpty())
                new CustomCrouton(this, "Last name is required.", errorLayout).setInAnimation();
            else if (address.isEmpty())
                new CustomCrouton(this, "Full address is required.", errorLayout).setInAnimation();
            else if (city == null)
                new CustomCrouton(this, "Must choose a city from the given list.", errorLayout).setInAnimation();
            else if (postalCode.isEmpty())
                new CustomCrouton(this, "Postal code is required.", errorLayout).setInAnimation();
            else if (phoneNumber.isEmpty())
                new CustomCrouton(this, "Phone number is required.", errorLayout).setInAnimation();
            else if (email.isEmpty())
                new CustomCrouton(this, "Email address is required.", errorLayout).setInAnimation();
            else if (gender == null)
                new CustomCrouton(this, "Select your gender.", errorLayout).setInAnimation();
            else if (dateOfBirth == null)
                new CustomCrouton(this, "Date of birth is required.", errorLayout).setInAnimation();

        } else {

            boolean checkNumber = AccountChecker.checkPhoneNumber(phoneNumber);
            boolean checkDOB = AccountChecker.dobDateValidate(dateOfBirth);
            boolean checkEmail = AccountChecker.checkEmail(email);

            if (!checkNumber) {
                error = true;
                new CustomCrouton(this, "Enter valid phone number.", errorLayout).setInAnimation();
            } else if (!checkEmail) {
                error = true;
                new CustomCrouton(this, "Enter valid email address.", errorLayout).setInAnimation();
            } else if (!checkDOB) {
                error = true;
                new CustomCrouton(this, "You must be 18+ years to register.", errorLayout).setInAnimation();
            }
        }
        return error;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the activity finishes.
        this.overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);
    }

    /**
     * Dialog id that onClick passes to showDialog and that onCreateDialog matches.
     */
    static final int DATE_PICKER_ID = 1111;

    // Function for init Date picker dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dpd = null;
        switch (id) {
            case DATE_PICKER_ID:
                // Get current date by calender
                final Calendar c = Calendar.getInstance();

                // Custom date picker for Android Nougat
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
                    dpd = new NougatDatePicker(new ContextThemeWrapper(this,R.style.DateTimePicker),pickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis()-1000);
                }
                else{
                    dpd = new DatePickerDialog(new ContextThemeWrapper(this,R.style.DateTimePicker),pickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis()-1000);
                }
                break;
        }
        return dpd;
    }

    /**
     * Builds a new list on each call. The positions matter because setUserData selects by index.
     */
    public List<String> getGenders() {
        List<String> genders = new ArrayList<String>();
        genders.add("Gender*");
        genders.add("Male");
        genders.add("Female");
        genders.add("Other");
        return genders;
    }

    /**
     * Kept so that onActivityResult and onRequestPermissionsResult can reach the camera helper.
     */
    @Override
    public void setOpenCamera(OpenCamera openCamera) {
        this.openCamera = openCamera;
    }

    @Override
    public void setOpenGallery(OpenGallery openGallery) {
        this.openGallery = openGallery;
    }

    /**
     * The file-manager helper is ignored, and removePhoto below does nothing.
     */
    @Override
    public void setOpenFileManager(OpenFileManager openFileManager) {

    }

    @Override
    public void removePhoto() {

    }

    /**
     * Returns false for the remove button, true for the camera button and false for the file
     * button.
     */
    @Override
    public boolean setRemoveButton() {
        return false;
    }

    @Override
    public boolean setCameraButton() {
        return true;
    }

    @Override
    public boolean setFileButton() {
        return false;
    }

    /**
     * A gallery or camera result shows the image at once and keeps its Base64 form in profileImg.
     * The save click uploads it from there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an Image is picked
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            userImage.setVisibility(View.VISIBLE);
            userImage.setImageBitmap(openGallery.getPhotoGallery(data));
            profileImg = openGallery.getBase64Image();

        }
        // The else below belongs to this camera check, so every other request code, the gallery
        // code included, is only logged.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                userImage.setVisibility(View.VISIBLE);
                userImage.setImageBitmap(openCamera.previewCapturedImage());
                profileImg = openCamera.getBase64Image();

            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();

            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }

        }else {
            Log.d("result code", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        }
    }

    // Override Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A refused camera permission falls through to the break with no message.
            case MY_PERMISSIONS_REQUEST_READ_CAMERA: {
                // If permission granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Check Write permission
                    int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (writePermission == PackageManager.PERMISSION_GRANTED) {
                        openCamera.getPhoto();
                    } else {
                        // Request permission
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, "camera"},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }

                }
            }
            break;
            // On a grant, the permission name chooses the action. The second name is read when
            // there are two, the first otherwise. For example, {WRITE_EXTERNAL_STORAGE, "camera"}
            // opens the camera, while a lone WRITE_EXTERNAL_STORAGE, which has no "camera" in its
            // name, opens the gallery.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If permission granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions.length > 1) {
                        if (permissions[1].toLowerCase().contains("camera")) {
                            openCamera.getCamera();
                        } else {
                            openGallery.getPhotoGalleryPermission();
                        }
                    } else {
                        if (permissions[0].toLowerCase().contains("camera")) {
                            openCamera.getCamera();
                        } else {
                            openGallery.getPhotoGalleryPermission();
                        }
                    }

                } else if (permissions.length > 0
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // Not granted, and the system still asks the user: asked again. A cancelled
                    // request, or a refusal the system no longer asks about, ends here.
                    String permission = permissions[0];
                    // A camera name is asked for again with the "camera" marker, so a later grant
                    // still leads to the camera. Any other name is asked for alongside write
                    // storage.
                    if (permission.contains("CAMERA")) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, "camera"},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, permission},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                }
            }
        }
    }

    /**
     * Each of the three reply keys is checked on its own, and any that is present is handled.
     */
    @Override
    public void onSuccess(HashMap<String, Object> map) {
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (jsonObject != null) {
            progressBar.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            Gson gson = new Gson();
            // Gson builds a fresh bean from the whole reply. A field that the reply lacks keeps
            // its Java default rather than the previous value.
            userBean = gson.fromJson(jsonObject.toString(), UserBean.class);

            UserPref.saveUser(this,userBean);

            try {
                cDialog.successShowActivityDismiss(this,"Congratulations!",jsonObject.getString("msg"),"Ok", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The photo upload succeeded. The new picture URL is stored, then the form fields captured
        // at save time are sent to EditProfile. The progress bar stays up until that second reply.
        JSONObject picObject = (JSONObject) map.get("UPDATE_PROFILE_PIC");
        if (picObject != null) {
            try {
                userBean.setProfile_pic(picObject.getString("profile_pic"));

                UserPref.saveUser(this,userBean);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Put data in json object
            CustomJsonParams customJsonParams = new CustomJsonParams();
            // Reads the city field, not the local chosen in onClick. The field holds the last
            // spinner selection or the bean built by setUserData.
            JSONObject params = customJsonParams.getUpdateProfile(userBean.getType(),userBean.getUser_id(),firstName,lastName,address,postalCode,street,city.getCity_name(),phoneNumber,dateOfBirth,gender,aboutMe,emailPer,email,motivatorPer);

            new ApiHandler(this).apiResponse(this, "Service/EditProfile", params);
        }

        JSONObject verifyObject = (JSONObject) map.get("VERIFY_EMAIL_JSON_RESPONSE");
        if (verifyObject != null) {
            progressBar.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            try {

                cDialog.successShowActivityDismiss(this,"Successfully!",verifyObject.getString("msg"),"Ok", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failed request shows the form again. When the photo upload fails, the chained
     * EditProfile request is never sent.
     */
    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);

        // A server-side "error" message is shown as is. Otherwise the Volley error is turned into
        // text by ErrorHelper.
        if (map.containsKey("error")) {
            cDialog.successShow(this,"Error!", (String)map.get("error"),"Ok",false);
        } else {
            VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
            String errorResponse = ErrorHelper.getErrorResponse(error);
            cDialog.successShow(this,"Error!",errorResponse,"Ok", false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String text = charSequence.toString();
        cityAdapter.getFilter().filter(text);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
