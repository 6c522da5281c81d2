/*
 * Loads one class by id and booking date, shows it either as a bookable class or as a history
 * record, and runs the booking steps up to the payment screen. Intent extras read in onCreate
 * choose the class, the date and the history or motivator mode. setData then wires the clicks and
 * requests the class detail, and onResume loads the stored user and the image loader. Every server
 * reply arrives in onSuccess or onFailure, which branch on the keys present in the result map. A
 * class payload is parsed into classBean and drawn by setClassData; a user payload is saved and,
 * if the email is verified, leads to bookClass; the booking reply opens ConfirmPaymentActivity_.
 * classBean, userBean and bookingDate are shared across these steps, so the booking replies read
 * the classBean from the earlier class load.
 */
package com.dorretra.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.VolleyError;
import com.android.volley.ui.NetworkImageView;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.application.AppController;
import com.dorretra.beans.Classes;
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
import com.dorretra.utils.Global;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_class_detail)
public class ClassDetailActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * A single dialog helper is reused for the cost breakdown, the email alert and every error
     * message.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.heading_txt)
    TextView heading;
    @ViewById(R.id.blank_layout)
    RelativeLayout blankLayout;
    @ViewById(R.id.button)
    TextView blankButton;
    @ViewById(R.id.user_image)
    NetworkImageView userImage;
    @ViewById(R.id.instructor_name)
    TextView instructorName;
    @ViewById(R.id.class_detail_layout)
    LinearLayout classDetail;
    @ViewById(R.id.date_txt)
    TextView dateTxt;

    /**
     * Detail block for booking mode; classDetail is the history-mode block, and setClassData shows
     * exactly one of the two depending on isHistory.
     */
    @ViewById(R.id.class_detail_layout_book)
    LinearLayout bookClassDetail;
    @ViewById(R.id.start_date_text)
    TextView startDateText;
    @ViewById(R.id.class_frequency_layout)
    LinearLayout classFrequencyLayout;
    @ViewById(R.id.end_date_layout)
    LinearLayout endDateLayout;
    @ViewById(R.id.end_date_txt)
    TextView endDateTxt;

    @ViewById(R.id.fees_txt)
    TextView feesTxt;
    @ViewById(R.id.category_txt)
    TextView categoryTxt;
    @ViewById(R.id.address_txt)
    TextView addressTxt;
    @ViewById(R.id.city_txt)
    TextView cityTxt;
    @ViewById(R.id.time_txt)
    TextView timeTxt;
    @ViewById(R.id.instructor_layout)
    LinearLayout instructorLayout;
    @ViewById(R.id.book_now_button)
    TextView bookNowButton;
    @ViewById(R.id.part_type_txt)
    TextView partTypeTxt;
    @ViewById(R.id.description)
    TextView descriptionTxt;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.inst_name)
    TextView instName;
    @ViewById(R.id.location_layout)
    LinearLayout locLayout;
    @ViewById(R.id.class_frequency)
    TextView classFreq;
    @ViewById(R.id.activity_class_detail)
    ViewGroup viewGroup;

    /**
     * Stays null when the booking_date extra is absent. It is sent with the detail request, shown
     * in both date fields, matched against the class date ranges to detect a full class, sent with
     * the booking, and forwarded to payment.
     */
    private String bookingDate;

    @ViewById(R.id.cost_layout)
    LinearLayout costLayout;
    @ViewById(R.id.cost_split)
    ImageView costSplit;
    @ViewById(R.id.bottom_layout)
    LinearLayout bottomLayout;

    /**
     * Last parsed class detail, null until a load succeeds; onResume redraws from it, and the
     * click handlers and booking replies read it.
     */
    private Classes classBean;
    private SimpleImageLoader imageLoader;
    private UserBean userBean;
    private String classId;
    /**
     * isInternet turns false on a NoConnectionError and returns to true only in onSuccess. The
     * other three flags come from intent extras and default to false.
     */
    private boolean isInternet = true, isHistory = false, isPHistory = false, byMotivator = false;

    /**
     * These second copies of the date, time, address, city, category, fee and instructor views
     * receive the same values as the first set. costLayout2 is the cost row that setClassData
     * keeps clickable in booking mode.
     */
    @ViewById(R.id.cost_layout_2)
    LinearLayout costLayout2;

    @ViewById(R.id.date_txt_2)
    TextView dateTxt2;
    @ViewById(R.id.time_txt_2)
    TextView timeTxt2;
    @ViewById(R.id.address_txt_2)
    TextView addressTxt2;
    @ViewById(R.id.cost_split_2)
    ImageView costSplit2;
    @ViewById(R.id.location_layout2)
    LinearLayout locLayout2;
    @ViewById(R.id.city_txt_2)
    TextView cityTxt2;
    @ViewById(R.id.category_txt_2)
    TextView categoryTxt2;
    @ViewById(R.id.fees_txt_2)
    TextView feesTxt2;
    @ViewById(R.id.instructor_name_2)
    TextView instructorName2;
    @ViewById(R.id.full_class_layout)
    LinearLayout fullClassLayout;

    /**
     * Runs once the views are injected: it applies fonts, colours the status bar, and registers
     * this activity as the click listener. It loads data only when a class_id was supplied;
     * otherwise the layout stays in its initial state.
     */
    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setCustomFont(Global.sigBold, findViewById(R.id.instructor_name), findViewById(R.id.instructor_name_2));
        // Setting the status bar colour is only available from Lollipop onward, so older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        backButton.setOnClickListener(this);
        blankButton.setOnClickListener(this);
        bookNowButton.setOnClickListener(this);
        instructorName.setOnClickListener(this);
        instructorName2.setOnClickListener(this);
        instructorLayout.setOnClickListener(this);

        costLayout2.setOnClickListener(this);

        if (classId != null)
            getClassData(classId);
    }

    /**
     * Shows the spinner and hides both content and the blank layout before the request; onSuccess
     * or onFailure restores them. It is also the retry action behind the blank layout's button.
     */
    private void getClassData(String classId) {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        blankLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getClassDetail(classId, bookingDate);
        new ApiHandler(this).apiResponse(this, "Service/GetClassesDetail", params);
    }

    /**
     * Requires userBean to be non-null, which onResume ensures. It first decides whether
     * bottomLayout, the booking bar, is visible, and then fills every text field in both view
     * sets.
     */
    private void setClassData(Classes classBean) {
        // A signed-in user never sees the booking bar on their own class or on a class with no
        // owner id. When the user is signed out, this block leaves visibility untouched.
        if (userBean.getUser_id() != null) {
            if (classBean.getUser_id() != null) {
                if (userBean.getUser_id().equalsIgnoreCase(classBean.getUser_id())) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }

        toolbarTitle.setText(Global.typeface(Global.sigRegular, classBean.getClass_name()));

        CustomDateTime customDateTime = new CustomDateTime();

        // History mode shows classDetail, hides the booking bar and cost split, and disables
        // costLayout. The date label depends on whether the record is a participant history.
        if (isHistory) {
            bookClassDetail.setVisibility(View.GONE);
            classDetail.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            costSplit.setVisibility(View.GONE);
            costLayout.setEnabled(false);

            if (isPHistory)
                startDateText.setText("Booked Date");
            else
                startDateText.setText("Booking Date");

            // For a motivator's history the frequency row is shown, the instructor row is hidden,
            // and the label is overwritten to "Start Date".
            if (byMotivator) {
                classFrequencyLayout.setVisibility(View.VISIBLE);
                // A recurrence value of "onetime", in any case, hides the end date; any other
                // value shows it, formatted by changeDateFormat.
                if (classBean.getReoccur_value().equalsIgnoreCase("onetime")) {
                    endDateLayout.setVisibility(View.GONE);
                } else {
                    endDateLayout.setVisibility(View.VISIBLE);
                    endDateTxt.setText(customDateTime.changeDateFormat(classBean.getClass_end_date()));
                }
                startDateText.setText("Start Date");
                instructorLayout.setVisibility(View.GONE);
            } else {
                classFrequencyLayout.setVisibility(View.GONE);
                endDateLayout.setVisibility(View.GONE);
            }
        } else {
            // Booking mode shows the booking block and re-enables costLayout2 so the cost
            // breakdown can be opened.
            bookClassDetail.setVisibility(View.VISIBLE);
            classDetail.setVisibility(View.GONE);
            costSplit.setVisibility(View.VISIBLE);
            costLayout2.setEnabled(true);
            costLayout2.setOnClickListener(this);

            if (classBean.getReoccur_value().equalsIgnoreCase("onetime")) {
                endDateLayout.setVisibility(View.GONE);
            } else {
                endDateLayout.setVisibility(View.VISIBLE);
                endDateTxt.setText(customDateTime.changeDateFormat(classBean.getClass_end_date()));
            }

            if (userBean.getUser_id() != null) {
                // A null class owner id makes equalsIgnoreCase return false, so this case falls
                // through to the date check and can show the bar that the first block hid.
                if (userBean.getUser_id().equalsIgnoreCase(classBean.getUser_id())) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    // Looks for the date-range entry whose day matches the booking day and stops
                    // at the first match. For example, participants "10" with 10 booked gives
                    // String.valueOf(10) = "10", so the class is full: the bar is hidden and
                    // fullClassLayout is shown. If no entry matches, the bar ends up visible; an
                    // empty list leaves the earlier setting in place.
                    String bookingDay = customDateTime.changeDate(bookingDate);
                    for (int i = 0; i < classBean.getDaterangedata().size(); i++) {
                        String rangeDay = customDateTime.changeDate(classBean.getDaterangedata().get(i).getClass_date());
                        if (bookingDay.equalsIgnoreCase(rangeDay)) {
                            if (classBean.getClass_participant().equalsIgnoreCase(String.valueOf(classBean.getDaterangedata().get(i).getClass_booked_num()))) {
                                bottomLayout.setVisibility(View.GONE);
                                fullClassLayout.setVisibility(View.VISIBLE);
                            } else {
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else
                bottomLayout.setVisibility(View.VISIBLE);
        }

        instructorName.setText(classBean.getInstructor_name());
        instructorName2.setText(classBean.getInstructor_name());

        dateTxt.setText(customDateTime.changeDateFormat(bookingDate));
        dateTxt2.setText(customDateTime.changeDateFormat(bookingDate));

        Global.addReadMore(this, classBean.getClass_discription(), descriptionTxt);

        // Private classes show "--:--" instead of a time range; equalsIgnoreCase already matches
        // both spellings.
        if (classBean.getGroup_type().equalsIgnoreCase("private") || classBean.getGroup_type().equalsIgnoreCase("Private")) {
            timeTxt.setText("--:--");
            timeTxt2.setText("--:--");
        } else {
            // Shows the start and end times joined as "start - end", each formatted by
            // changeTimeFormat.
            timeTxt.setText(customDateTime.changeTimeFormat(classBean.getClass_datetime()) + " - " + customDateTime.changeTimeFormat(classBean.getClass_datetime_end()));
            timeTxt2.setText(customDateTime.changeTimeFormat(classBean.getClass_datetime()) + " - " + customDateTime.changeTimeFormat(classBean.getClass_datetime_end()));
        }

        // Shows the group type and participant count, for example "Group / 10".
        partTypeTxt.setText(classBean.getGroup_type() + " / " + classBean.getClass_participant());

        addressTxt.setText(classBean.getClass_address());
        addressTxt2.setText(classBean.getClass_address());

        // An empty location hides both location rows; otherwise both city fields are filled and
        // the rows keep their current visibility.
        if (classBean.getClass_location().equalsIgnoreCase("")) {
            locLayout.setVisibility(View.GONE);
            locLayout2.setVisibility(View.GONE);
        } else {
            cityTxt.setText(classBean.getClass_location());
            cityTxt2.setText(classBean.getClass_location());
        }

        categoryTxt.setText(classBean.getClass_type());
        categoryTxt2.setText(classBean.getClass_type());

        // The cost string is prefixed as-is, so a cost of "25" shows as "$ 25".
        feesTxt.setText("$ " + classBean.getClass_cost());
        feesTxt2.setText("$ " + classBean.getClass_cost());

        // "onetime" is displayed as "one time"; any other recurrence value is shown unchanged.
        if (classBean.getReoccur_value().equalsIgnoreCase("onetime"))
            classFreq.setText("one time");
        else
            classFreq.setText(classBean.getReoccur_value());

        instName.setText(classBean.getInstructor_name());

        // The image and its placeholders are set only when a picture URL exists; the placeholder
        // covers both loading and load errors.
        if (classBean.getInstructor_pic() != null) {
            userImage.setImageUrl(classBean.getInstructor_pic(), imageLoader);
            userImage.setDefaultImageResId(R.drawable.user_placeholder);
            userImage.setErrorImageResId(R.drawable.user_placeholder);
        }
    }

    /**
     * Reads the extras that setData and setClassData depend on. The boolean extras are unboxed by
     * the cast, and a missing extra keeps the field default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("class_id"))
            classId = getIntent().getStringExtra("class_id");

        if (getIntent().hasExtra("booking_date"))
            bookingDate = getIntent().getStringExtra("booking_date");

        if (getIntent().hasExtra("is_history"))
            isHistory = (boolean) getIntent().getSerializableExtra("is_history");

        if (getIntent().hasExtra("is_p_history"))
            isPHistory = (boolean) getIntent().getSerializableExtra("is_p_history");

        if (getIntent().hasExtra("by_motivator"))
            byMotivator = (boolean) getIntent().getSerializableExtra("by_motivator");
    }

    /**
     * Refreshes the image loader and the stored user on each resume, so returning from sign-in
     * picks up the new user and redraws the cached class. It also re-registers this activity for
     * connectivity changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imageLoader = AppController.getInstance().getImageLoader();
        userBean = UserPref.getUser(this);

        if (classBean != null)
            setClassData(classBean);

        AppController.getInstance().setConnectivityListener(this);
    }

    /**
     * Only a lost connection is announced, as a crouton inside errorLayout; regaining the
     * connection shows nothing.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            // display crouton message
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            // All three instructor targets open the same profile screen with the instructor's
            // name, id and the class group type.
            case R.id.instructor_name:
                intent = new Intent(this, MotivatorProfileActivity_.class);
                intent.putExtra("motivator_name", classBean.getInstructor_name());
                intent.putExtra("motivator_id", classBean.getInstructor_id());
                intent.putExtra("type", classBean.getGroup_type());
                startActivity(intent);
                break;

            case R.id.instructor_layout:
                intent = new Intent(this, MotivatorProfileActivity_.class);
                intent.putExtra("motivator_name", classBean.getInstructor_name());
                intent.putExtra("motivator_id", classBean.getInstructor_id());
                intent.putExtra("type", classBean.getGroup_type());
                startActivity(intent);
                break;

            case R.id.instructor_name_2:
                intent = new Intent(this, MotivatorProfileActivity_.class);
                intent.putExtra("motivator_name", classBean.getInstructor_name());
                intent.putExtra("motivator_id", classBean.getInstructor_id());
                intent.putExtra("type", classBean.getGroup_type());
                startActivity(intent);
                break;

            // Both cost rows open the breakdown dialog with the frequency, class count, total,
            // unit cost, participant fee and tax.
            case R.id.cost_layout_2:
                cDialog.costLayout(ClassDetailActivity.this, classBean.getReoccur_value(), classBean.getNum_classes(), classBean.getClass_cost_total(), classBean.getClass_cost(),
                        classBean.getClass_cost_participant_fees(), classBean.getClass_cost_govtax());
                break;

            case R.id.cost_layout:
                cDialog.costLayout(ClassDetailActivity.this, classBean.getReoccur_value(), classBean.getNum_classes(), classBean.getClass_cost_total(), classBean.getClass_cost(),
                        classBean.getClass_cost_participant_fees(), classBean.getClass_cost_govtax());
                break;

            // A signed-in user starts the booking steps; a signed-out user is sent to sign-in with
            // is_book set.
            case R.id.book_now_button:
                if (userBean.getUser_id() != null)
                    getUserData();
                else {
                    Intent signInIntent = new Intent(this, SignInActivity_.class);
                    signInIntent.putExtra("is_book", true);
                    startActivity(signInIntent);
                }
                break;
            // The blank layout's retry button reloads the class with the same id.
            case R.id.button:
                getClassData(classId);
                break;
        }
    }

    /**
     * First booking step: fetches the user's current record so that email verification can be
     * checked. It shows the spinner and hides the booking bar, the full-class notice and the
     * content while the request runs.
     */
    private void getUserData() {
        progressBar.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        fullClassLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        blankLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getUserIdParam(userBean.getUser_id());
        new ApiHandler(this).apiClassDel(this, "Service/Getuserdata", params);
    }

    /**
     * Second booking step: sends the class owner id, user id, class id and booking date. The
     * spinner shown by getUserData stays up until the reply arrives.
     */
    private void bookClass(String classUserId, String userId, String classId) {
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getBookClass(classUserId, userId, classId, bookingDate);
        new ApiHandler(this).apiResponseVerify(this, "Service/BookClass", params);
    }

    /**
     * Checks three result keys independently and in order, so a single map can trigger more than
     * one branch. Any success resets isInternet.
     */
    @Override
    public void onSuccess(HashMap<String, Object> map) {
        isInternet = true;
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (jsonObject != null) {
            progressBar.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            blankLayout.setVisibility(View.GONE);
            Gson gson = new Gson();
            classBean = gson.fromJson(jsonObject.toString(), Classes.class);
            // A payload without a class_id replaces the content with the blank layout, the
            // no-connection text and no retry button.
            if (classBean.getClass_id() != null) {
                setClassData(classBean);
            } else {
                mainLayout.setVisibility(View.GONE);
                blankLayout.setVisibility(View.VISIBLE);
                blankButton.setVisibility(View.GONE);
                heading.setText(getResources().getString(R.string.no_connection));
            }
        }

        // A booking reply restores the content and opens payment with classBean's cost fields plus
        // bookingDate; exceptions are only printed.
        jsonObject = (JSONObject) map.get("VERIFY_EMAIL_JSON_RESPONSE");
        if (jsonObject != null) {
            try {
                progressBar.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                blankLayout.setVisibility(View.GONE);

                Intent intent = new Intent(ClassDetailActivity.this, ConfirmPaymentActivity_.class);
                intent.putExtra("amount", classBean.getClass_cost_total());
                intent.putExtra("classId", classBean.getClass_id());
                intent.putExtra("merchant", classBean.getUser_id());
                intent.putExtra("handling", classBean.getClass_cost_participant_fees());
                intent.putExtra("province", classBean.getClass_cost_govtax());
                intent.putExtra("classCost", classBean.getClass_cost());
                intent.putExtra("total_class", classBean.getNum_classes());
                intent.putExtra("frequency", classBean.getReoccur_value());
                intent.putExtra("booking_date", bookingDate);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The user payload is saved through UserPref before the check, so other screens see the
        // refreshed record. A value of "YES", in any case, proceeds to bookClass; otherwise the
        // content and booking bar return and an alert asks for email verification.
        jsonObject = (JSONObject) map.get("CANCEL_CLASS");
        if (jsonObject != null) {
            try {
                Gson gson = new Gson();
                userBean = gson.fromJson(jsonObject.toString(), UserBean.class);
                UserPref.saveUser(ClassDetailActivity.this, userBean);

                if (userBean.getIs_email_verified().equalsIgnoreCase("YES")) {
                    bookClass(classBean.getUser_id(), userBean.getUser_id(), classId);
                } else {
                    progressBar.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    blankLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    cDialog.successShow(ClassDetailActivity.this, "Alert!", "Please verify your registered email address.", "OK", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the spinner and shows the content, then reports either the server's error string or
     * the text ErrorHelper derives from the VolleyError.
     */
    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        if (map.containsKey("error"))
            cDialog.successShow(ClassDetailActivity.this, "Error!", (String) map.get("error"), "Ok", false);
        else {
            VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShow(ClassDetailActivity.this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
            if (error instanceof NoConnectionError)
                isInternet = false;
        }

        // Because isInternet is reset only by onSuccess, any later failure without a success in
        // between also lands on the blank layout, with no retry button.
        if (!isInternet) {
            mainLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            blankButton.setVisibility(View.GONE);
            heading.setText(getResources().getString(R.string.no_connection));
        }
    }
}
