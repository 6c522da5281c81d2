/*
 * Shows the signed-in user's classes in a list loaded from "Service/GetClasses", and lets the user
 * add or edit a class through AddClassActivity_ and delete one through deleteClass. onCreate loads
 * userBean from UserPref, and setData then builds the toolbar and starts the first load; the
 * refresh button in the menu repeats that load. The list and delete requests both answer through
 * onSuccess and onFailure. onSuccess tells them apart by the key in the hash: "POST_JSON_RESPONSE"
 * for the list and "CANCEL_CLASS" for a delete. classesList, classesAdapter, isRYU and isInternet
 * carry state between these callbacks and onActivityResult, which merges a class returned by the
 * add screen into the shown list.
 */
package com.dorretra.activity.motivator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import com.dorretra.adapter.ClassListAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.Classes;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_mclasses)
public class MClassesActivity extends AppCompatActivity implements
        DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {


    @ViewById(R.id.activity_mclasses)
    ViewGroup viewGroup;
    @ViewById(R.id.tool_bar)
    Toolbar toolbar;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.add_classes)
    TextView addClasses;
    @ViewById(R.id.my_class_list)
    ShimmerRecyclerView classList;
    @ViewById(R.id.activity_mclasses_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.blank_layout)
    RelativeLayout blankLayout;
    @ViewById(R.id.heading_txt)
    TextView heading;
    @ViewById(R.id.button)
    TextView blankButton;

    /**
     * Loaded in onCreate; getClassList, deleteClass and the add-class profile check all read it.
     */
    private UserBean userBean;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * Parsed list reply. The adapter is built on its getClasses() list, so onActivityResult
     * inserts into that list and searches it for duplicates.
     */
    private CommonList classesList;
    /**
     * Null until a non-empty list or a first added class is shown; onActivityResult uses the null
     * to decide between building the list and updating rows.
     */
    private ClassListAdapter classesAdapter;
    /**
     * Set false only by a NoConnectionError in onFailure, and back to true by onSuccess. While it
     * is false, onFailure swaps the list for the no-connection message.
     */
    private boolean isInternet = true;
    /**
     * Flag from the list reply, passed to every ClassListAdapter built here, including the one
     * onActivityResult creates.
     */
    private boolean isRYU = false;
    /**
     * Spin for the refresh button, loaded in setData; onSuccess and onFailure cancel it.
     */
    private Animation rotation;

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Status bar color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }


        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Classes"));
        setSupportActionBar(toolbar);
        backButton.setOnClickListener(this);
        addClasses.setOnClickListener(this);
        rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);
        // Runs after rotation is loaded, because both reply callbacks cancel rotation.
        getClassList();
    }

    /**
     * Placeholder shimmer rows stay visible until onSuccess, onFailure or blankList hides them.
     * The reply arrives in onSuccess or onFailure.
     */
    private void getClassList(){
        classList.showShimmerAdapter();
        classList.setDemoLayoutReference(R.layout.demo_class_layout);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getUserIdParam(userBean.getUser_id());
        new ApiHandler(this).apiResponse(this, "Service/GetClasses", params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // The action view may be absent, in which case no refresh listener is set.
        ImageView refreshButton = (ImageView) menu.findItem(R.id.menuRefresh).getActionView();
        if (refreshButton != null) {
            refreshButton.setImageResource(R.drawable.ic_refresh_page);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(rotation);
                    getClassList();

                    // With an infinite repeat the icon keeps spinning until a reply cancels the
                    // animation.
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
        userBean = UserPref.getUser(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_classes:

                // Adding needs a non-empty About Me and a non-null profile picture; otherwise only
                // the alert dialog appears. An About Me of null would throw here.
                if(!userBean.getAbout_me().equalsIgnoreCase("") && userBean.getProfile_pic() != null ) {
                    Intent intent = new Intent(this, AddClassActivity_.class);
                    // Request code 1 is the only case onActivityResult handles.
                    startActivityForResult(intent, 1);
                }else {
                    cDialog.updateProfile(this
                            , "Alert!"
                            , "Please update your Profile Picture & About Me section in Profile"
                            , "OK"
                            , false);
                }

                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);
    }

    @Override
    public void onSuccess(HashMap<String, Object> successHash) {
        isInternet = true;
        Handler handler = new Handler();

        // The spin stops 300 ms after the reply, not at once.
        handler.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);
        // Present only for a deleteClass reply. The server's "msg" is shown, the list is reloaded,
        // and the content hidden by deleteClass comes back.
        JSONObject cancelResponse = (JSONObject) successHash.get("CANCEL_CLASS");
        if (cancelResponse != null) {
            try {
                cDialog.successShow(this
                        , "Congratulations!"
                        , cancelResponse.getString("msg")
                        , "Ok"
                        , false);
                getClassList();
                mainLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // List reply: Gson maps it onto CommonList. A non-empty class list gets a new adapter and
        // layout animation; an empty one shows the blank state.
        JSONObject listResponse = (JSONObject) successHash.get("POST_JSON_RESPONSE");
        if (listResponse != null) {
            Gson gson = new Gson();
            classesList = gson.fromJson(listResponse.toString(), CommonList.class);
            isRYU = classesList.isRYU();

            if(classesList.getClasses().size() > 0){
                classList.hideShimmerAdapter();
                blankLayout.setVisibility(View.GONE);
                classList.setVisibility(View.VISIBLE);
                classList.setLayoutManager(new LinearLayoutManager(this));
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this,
                        R.anim.exm);
                classesAdapter = new ClassListAdapter
                        (this
                                , this
                                , classesList.getClasses()
                                , isRYU);
                classList.setLayoutAnimation(animation);
                classList.setAdapter(classesAdapter);
            }else{
                blankList();
            }
        }
    }

    /**
     * Empty-list state: hides the list and placeholders and shows the "Add your classes." heading
     * without its button.
     */
    public void blankList(){
        classList.setVisibility(View.GONE);
        blankLayout.setVisibility(View.VISIBLE);
        classList.hideShimmerAdapter();
        heading.setText("Add your classes.");
        blankButton.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(HashMap<String, Object> errorHash) {
        // The placeholder rows go, and the list shows what it held before this request. A failed
        // delete also undoes the progress state that deleteClass set.
        classList.hideShimmerAdapter();
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);


        // The "error" key carries a ready message string; otherwise the VolleyError is turned into
        // text by ErrorHelper.
        if (errorHash.containsKey("error")) {
            cDialog.successShow(this
                    , "Error!"
                    , (String) errorHash.get("error")
                    , "Ok"
                    , false);
        } else {

            VolleyError error = (VolleyError) errorHash.get("VOLLEY_ERROR");
            cDialog.successShow(this
                    , "Error!"
                    , ErrorHelper.getErrorResponse(error)
                    , "Ok"
                    , false);
            if (error instanceof NoConnectionError) {
                isInternet = false;
            }
        }


        // isInternet is only reset by a success. So after a NoConnectionError, a later failure of
        // any kind still shows the no-connection text.
        if (!isInternet){
            classList.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            blankButton.setVisibility(View.GONE);
            heading.setText(getResources().getString(R.string.no_connection));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if(resultCode == RESULT_OK && data != null){
                    // The add screen returns the class as the Serializable "data" extra and its
                    // row index as "position".
                    Classes classesBean = (Classes) data.getSerializableExtra("data");
                    int position = data.getExtras().getInt("position");

                    // No adapter means no list has been shown yet. A list is built here with the
                    // new class as its first row; after a failed first load there is no list either.
                    if(classesAdapter == null){
                        if (classesList == null) {
                            classesList = new CommonList();
                            classesList.setClasses(new ArrayList<Classes>());
                        }
                        classList.hideShimmerAdapter();
                        blankLayout.setVisibility(View.GONE);
                        classList.setVisibility(View.VISIBLE);
                        classesList.getClasses().add(0,classesBean);
                        classList.setLayoutManager(new LinearLayoutManager(this));

                        classesAdapter = new ClassListAdapter
                                (this
                                        , this
                                        , classesList.getClasses()
                                        , isRYU);
                        classList.setAdapter(classesAdapter);
                    }else{
                        // Case-insensitive match on class_id. For example, if the list holds ids
                        // "12" and "15" and the result has "15", the row at the returned position
                        // is updated; an id not in the list is appended through addClass.
                        boolean alreadyListed = false;
                        for(int i = 0; i < classesList.getClasses().size() ; i++){
                            if(classesList.getClasses()
                                    .get(i)
                                    .getClass_id()
                                    .equalsIgnoreCase(classesBean.getClass_id())){

                                alreadyListed = true;

                                break;
                            }
                        }
                        if(alreadyListed){
                            classesAdapter.update(classesBean,position);
                        }else{
                            classesAdapter.addClass(classesBean);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Hides the content behind the progress bar. onSuccess restores both when the CANCEL_CLASS
     * reply arrives, and onFailure when the delete fails.
     */
    public void deleteClass(String class_id){
        // Hides the content behind the progress bar. onSuccess restores both when the CANCEL_CLASS
        // reply arrives, and onFailure does so when the delete fails.
        mainLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.delClass(userBean.getUser_id()
                , class_id);
        new ApiHandler(this).apiClassDel(this, "Service/DeleteClass", params);
    }
}
