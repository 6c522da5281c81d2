/*
 * Shows the signed-in user's saved payment cards and lets them add or remove one. onCreate loads
 * the user from preferences, then the @AfterViews setup styles the screen and calls getSavedCards.
 * getSavedCards hides the content behind a spinner and posts the user id to the saved-cards
 * endpoint, with this activity as the callback. onSuccess parses the reply into cardListData and
 * either builds the RecyclerView adapter or shows the empty state, while onFailure restores the
 * layout and shows an error dialog. A card returned from the add-payment screen goes to the front
 * of that same list, and the refresh icon reuses getSavedCards while spinning until a callback
 * stops it.
 */
package com.dorretra.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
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

import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.adapter.CardListAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.CardBean;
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

@EActivity(R.layout.activity_card_list)
public class CardListActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Dialog that onFailure uses to report request errors.
     */
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    @ViewById(R.id.add_card) TextView addCardButton;

    @ViewById(R.id.main_layout) LinearLayout mainLayout;
    @ViewById(R.id.bottom_layout) LinearLayout bottomLayout;

    @ViewById(R.id.tool_bar) Toolbar toolbar;
    @ViewById(R.id.toolbar_title) TextView toolbarTitle;
    @ViewById(R.id.back_button) ImageView backButton;
    @ViewById(R.id.progress) ProgressBar progressBar;
    @ViewById(R.id.error_check_layout) RelativeLayout errorLayout;
    @ViewById(R.id.activity_card_list) ViewGroup viewGroup;

    @ViewById(R.id.list) RecyclerView cardList;

    @ViewById(R.id.blank_layout) RelativeLayout blankLayout;
    @ViewById(R.id.heading_txt) TextView blankText;
    @ViewById(R.id.button) TextView blankButton;

    /**
     * Loaded in onCreate; its user id goes into both requests this screen sends, the card load and
     * the card removal.
     */
    private UserBean userBean;

    /**
     * Shared by the refresh icon and both callbacks: a click starts it, and onSuccess or onFailure
     * cancel it.
     */
    private Animation rotation;

    /**
     * Stays null until a non-empty list is loaded or a card is added; onActivityResult uses that
     * null to choose between building an adapter and adding to the existing one.
     */
    private CardListAdapter cardListAdapter;

    /**
     * Last parsed server reply; onActivityResult inserts newly added cards into its card list.
     */
    private CommonList cardListData;

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        toolbarTitle.setText(Global.typeface(Global.sigRegular, "My Cards"));

        setSupportActionBar(toolbar);

        backButton.setOnClickListener(this);
        addCardButton.setOnClickListener(this);

       rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);

        getSavedCards();
    }

    /**
     * Hides the content behind the spinner until onSuccess or onFailure brings it back; the reply
     * reaches those methods because this activity is passed as the handler.
     */
    private void getSavedCards(){
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        CustomJsonParams customJsonParams = new CustomJsonParams();

        // userBean comes from onCreate, whose body runs before the view-bound setup that first
        // calls this.
        JSONObject params = customJsonParams.getUserIdParam(userBean.getUser_id());

        ApiHandler taskHandler = new ApiHandler(this);
        taskHandler.apiResponse(this, "Stripeapi/GetSavedCards" , params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        MenuItem mRefresh = menu.findItem(R.id.menuRefresh);
        // The refresh item uses an action view, and the click listener is only wired when that
        // view exists.
        ImageView refreshButton = (ImageView) mRefresh.getActionView();

        if (refreshButton != null) {
            refreshButton.setImageResource(R.drawable.ic_refresh_page);

            refreshButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(rotation);
                    getSavedCards();

                    // The repeat settings are applied to the shared animation right after it
                    // starts, so it keeps spinning until a callback cancels it 300 ms after the
                    // reply.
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

        // Read here so userBean is ready before setData calls getSavedCards.
        userBean = UserPref.getUser(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_card:
                // Request code 1 is matched in onActivityResult, which picks up the added card.
                Intent intent = new Intent(CardListActivity.this, AddPaymentActivity_.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the closing activity slides out to the right instead of using the
        // default transition.
        overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            // Only a lost connection is signalled; regaining it shows nothing.
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onSuccess(HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        // The spin is cancelled 300 ms later on the main thread, not at once.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);

        // Only the POST_JSON_RESPONSE entry is read; if it is missing, the layout reappears with
        // whatever list it showed before.
        JSONObject responseObject = (JSONObject) result.get("POST_JSON_RESPONSE");

        if (responseObject != null) {
            Gson gson = new Gson();
            cardListData = gson.fromJson(responseObject.toString(), CommonList.class);


            // With 3 cards, a fresh adapter and layout animation are built on each load, so a
            // refresh replaces the whole list; with 0 cards the empty state is shown instead.
            if (cardListData.getCardList().size() > 0) {
                blankLayout.setVisibility(View.GONE);
                cardList.setVisibility(View.VISIBLE);

                cardList.setLayoutManager(new LinearLayoutManager(this));
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.exm);
                cardListAdapter = new CardListAdapter(this, this, cardListData.getCardList(), false);
                cardList.setLayoutAnimation(animation);
                cardList.setAdapter(cardListAdapter);
            }
            else {
                blankList();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        CardBean cardBean = (CardBean) data.getSerializableExtra("data");

                        // A null adapter means no non-empty list has been shown yet, so the list
                        // views are revealed and an adapter is built from cardListData's list with
                        // the new card at index 0.
                        if (cardListAdapter == null) {

                            blankLayout.setVisibility(View.GONE);
                            cardList.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);

                            cardListData.getCardList().add(0, cardBean);

                            cardList.setLayoutManager(new LinearLayoutManager(this));
                            cardListAdapter = new CardListAdapter(this, this, cardListData.getCardList(), false);
                            cardList.setAdapter(cardListAdapter);
                        }
                        else {
                            // Otherwise the adapter adds the card itself, and an empty state left
                            // from a deletion is hidden.
                            cardListAdapter.addCard(cardBean);
                            blankLayout.setVisibility(View.GONE);
                            cardList.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sends a removal request for cardId together with the user's id through apiResponseBlank;
     * this method itself changes neither cardListData nor the adapter.
     */
    public void deleteCard(String cardId){
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.delCard(userBean.getUser_id() , cardId);

        ApiHandler taskHandler = new ApiHandler(this);
        taskHandler.apiResponseBlank(this, "Stripeapi/RemoveSavedCards", params);
    }

    /**
     * Empty state: the list is hidden and the message is shown with its action button hidden,
     * while the bottom bar stays visible.
     */
    public void blankList(){
        cardList.setVisibility(View.GONE);
        blankLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        blankText.setText("No Saved Cards, Add your new card.");
        blankButton.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);

        // A message under the "error" key is preferred; otherwise the Volley error is turned into
        // text by ErrorHelper.
        if (result.containsKey("error")) {
            cDialog.successShowActivityDismiss(this, "Error!", (String) result.get("error"), "Ok", false);
        }
        else {
            VolleyError error = (VolleyError) result.get("VOLLEY_ERROR");
            cDialog.successShowActivityDismiss(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
        }
    }
}
