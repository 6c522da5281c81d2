/*
 * Lists reviews and ratings loaded from "Service/GetReviewRating" for one user. That user is the
 * id passed in the intent extra "user_id" when there is one, and the signed-in user otherwise.
 * onCreate resolves both ids, and setData styles the screen and starts the first load; the menu's
 * refresh button repeats it for the same user. onSuccess builds a ReviewAdapter over a non-empty
 * reply or shows the "No Reviews." state. onFailure shows an error dialog and, after a lost
 * connection, a no-connection message. rotation and isInternet are shared between the refresh
 * button and the two callbacks, as on the class screen.
 */
package com.dorretra.activity.motivator;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.NoConnectionError;
import com.android.volley.error.VolleyError;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.adapter.ReviewAdapter;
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

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_review)
public class ReviewActivity extends AppCompatActivity implements
        DataHandlerCallback, ConnectivityReceiver.ConnectivityReceiverListener,
        View.OnClickListener {

    @ViewById(R.id.activity_review)
    ViewGroup viewGroup;

    @ViewById(R.id.my_review)
    ShimmerRecyclerView reviewList;

    @ViewById(R.id.tool_bar)
    Toolbar toolbar;

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewById(R.id.back_button)
    ImageView backButton;

    @ViewById(R.id.heading_txt)
    TextView heading;

    @ViewById(R.id.button)
    TextView blankButton;

    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;

    @ViewById(R.id.blank_layout)
    RelativeLayout blankLayout;

    private UserBean userBean;
    /**
     * Set only when the intent carries "user_id"; null means the signed-in user's own reviews are
     * shown.
     */
    private String motiId;
    private ReviewAdapter reviewAdapter;
    private CommonList reviewListData;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    /**
     * Set false only by a NoConnectionError in onFailure and reset by onSuccess. While it is
     * false, each failure swaps the list for the no-connection text.
     */
    private boolean isInternet = true;
    /**
     * Loaded in setData; the refresh button spins with it and both reply callbacks cancel it.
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

        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Reviews"));
        setSupportActionBar(toolbar);

        backButton.setOnClickListener(this);

        // Loaded before the first request so that a reply always finds rotation set.
        rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);

        // The same choice of id is repeated by the refresh button, so a refresh reloads the same
        // person's reviews.
        if(motiId != null){
            getReviewList(motiId);
        }else{
            getReviewList(userBean.getUser_id());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
        if(getIntent().hasExtra("user_id")){
            // The extra is read as Serializable and cast; a value that is not a String would throw
            // ClassCastException here.
            motiId = (String) getIntent().getSerializableExtra("user_id");
        }
    }

    /**
     * Reuses the class screen's placeholder layout for the shimmer rows. They stay until onSuccess,
     * onFailure or blankList hides them.
     */
    private void getReviewList(String userID) {
        reviewList.showShimmerAdapter();
        reviewList.setDemoLayoutReference(R.layout.demo_class_layout);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getUserIdParam(userID);
        new ApiHandler(this).apiResponse(this, "Service/GetReviewRating", params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        ImageView refreshButton = (ImageView) menu.findItem(R.id.menuRefresh).getActionView();
        // No action view means no refresh listener, and the list then loads only once.
        if (refreshButton != null) {
            refreshButton.setImageResource(R.drawable.ic_refresh_page);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(rotation);

                    if(motiId != null){
                        getReviewList(motiId);
                    }else{
                        getReviewList(userBean.getUser_id());
                    }

                    // An infinite repeat keeps the icon spinning until onSuccess or onFailure
                    // cancels it 300 ms after the reply.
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
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onSuccess(HashMap<String, Object> successHash) {
        isInternet = true;
        Handler handler = new Handler();

        // The cancel is delayed 300 ms, so the spin runs briefly past the reply.
        handler.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);

        JSONObject listResponse = (JSONObject) successHash.get("POST_JSON_RESPONSE");
        if (listResponse != null) {
            Gson gson = new Gson();
            // Gson maps the reply onto the shared CommonList type, and only its review list is
            // read here.
            reviewListData = gson.fromJson(listResponse.toString(), CommonList.class);

            // A non-empty list gets a new adapter and layout animation on each load; an empty list
            // shows the blank state.
            if (reviewListData.getReviewList().size() > 0) {
                reviewList.hideShimmerAdapter();
                blankLayout.setVisibility(View.GONE);
                reviewList.setVisibility(View.VISIBLE);
                reviewList.setLayoutManager(new LinearLayoutManager(this));
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this,
                        R.anim.exm);
                reviewAdapter = new ReviewAdapter(this, reviewListData.getReviewList());
                reviewList.setLayoutAnimation(animation);
                reviewList.setAdapter(reviewAdapter);
            } else {
                blankList();
            }
        }
    }


    /**
     * Empty state: hides the list and placeholders and shows "No Reviews." without the
     * blank-layout button.
     */
    private void blankList() {
        reviewList.setVisibility(View.GONE);
        blankLayout.setVisibility(View.VISIBLE);
        reviewList.hideShimmerAdapter();
        heading.setText("No Reviews.");
        blankButton.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(HashMap<String, Object> errorHash) {
        // The placeholder rows go, and the list shows what it held before this request.
        reviewList.hideShimmerAdapter();
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);

        // The "error" key holds a ready message; otherwise the VolleyError is turned into text by
        // ErrorHelper, and a NoConnectionError also clears isInternet.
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

        // Because only onSuccess resets the flag, a failure after a lost connection shows this
        // message even when its own cause is different.
        if (!isInternet){
            reviewList.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            blankButton.setVisibility(View.GONE);
            heading.setText(getResources().getString(R.string.no_connection));
        }
    }
}
