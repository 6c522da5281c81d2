/*
 * Lists the signed-in user's messages and filters them as the user types. setData fetches the list
 * from "Service/GetMessageList" as soon as the views bind, with the progress bar covering the
 * content. onSuccess parses the reply with Gson into CommonList and either builds a
 * MessageListAdapter or shows the empty state. Each edit of the search box passes lowercased text
 * to the adapter's filter. The filter receives this activity, so it can call setLayout to switch
 * between the list and a no-result view.
 */
package com.dorretra.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.dorretra.adapter.MessageListAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.CommonList;
import com.dorretra.beans.MessageListBean;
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
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_message_list)
public class MessageListActivity extends AppCompatActivity implements TextWatcher,
        DataHandlerCallback, ConnectivityReceiver.ConnectivityReceiverListener,
        View.OnClickListener{
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.search_edit)
    TextView searchEdit;
    @ViewById(R.id.list)
    RecyclerView list;
    @ViewById(R.id.blank_layout)
    RelativeLayout blankLayout;
    @ViewById(R.id.heading_txt)
    TextView heading;
    @ViewById(R.id.button)
    TextView blankButton;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    @ViewById(R.id.activity_message_list)
    ViewGroup viewGroup;
    /**
     * Created only after a load that returned at least one message, so it stays null until then.
     */
    private MessageListAdapter adapter;
    private UserBean userBean;
    /**
     * Separate copy of the loaded messages, passed to the adapter alongside the shown list. It
     * stays null when the load fails or returns nothing, which keeps search inert.
     */
    private ArrayList<MessageListBean> mainList;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    @AfterViews
    public void setData(){
        Global.setFont(viewGroup, Global.sigRegular);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Message"));
        Global.setupUI(viewGroup,this);
        backButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        // The request reads userBean, so onCreate must have loaded it before the views bind.
        getMessageList();
    }

    private void getMessageList(){
        // The whole main layout is hidden while loading and shown again by either callback.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getUserIdParam(userBean.getUser_id());
        new ApiHandler(this).apiResponse(this, "Service/GetMessageList", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the connectivity listener each time it resumes, so offline
        // warnings appear in its own error layout.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            new CustomCrouton(this,getString(R.string.no_connection),errorLayout).setInAnimation();
        }
    }

    @Override
    public void onSuccess(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        JSONObject jsonObject = (JSONObject) map.get("POST_JSON_RESPONSE");
        if (jsonObject != null){
            Gson gson = new Gson();
            // The reply is turned back into a string so Gson can map it onto CommonList.
            CommonList listData = gson.fromJson(jsonObject.toString(),CommonList.class);
            // An empty message list shows the blank state with the "No messages yet!" heading
            // instead of an empty RecyclerView.
            if (listData.getMessageList().size() > 0){
                list.setVisibility(View.VISIBLE);
                blankLayout.setVisibility(View.GONE);
                setAdapter(listData.getMessageList());
            } else {
                blankList();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Reads the box itself rather than charSequence and lowercases it with the default locale
        // before filtering, e.g. "ANN" becomes "ann".
        String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
        // Filtering runs only after a non-empty load, when both adapter and mainList exist; typing
        // before then does nothing.
        if (mainList != null){
            if (mainList.size() > 0){
                adapter.filter(text,this);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void setAdapter(ArrayList<MessageListBean> listData) {
        // The adapter gets two lists with the same items: listData as given and the separate copy
        // in mainList.
        mainList = new ArrayList<>();
        mainList.addAll(listData);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The layout animation is attached before the adapter so the first rows animate in.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.exm);
        adapter = new MessageListAdapter(this,this,listData,mainList);
        list.setLayoutAnimation(animation);
        list.setAdapter(adapter);
    }


    private void blankList() {
        list.setVisibility(View.GONE);
        blankLayout.setVisibility(View.VISIBLE);
        heading.setText("No messages yet!");
        blankButton.setVisibility(View.GONE);
    }


    /**
     * Public so the adapter, which gets this activity in filter, can toggle the no-result view.
     * true hides the list and shows "No result found!". false shows the list and hides the blank
     * layout without resetting its heading.
     */
    public void setLayout(boolean noResult) {
        if (noResult){
            blankLayout.setVisibility(View.VISIBLE);
            heading.setText("No result found!");
            blankButton.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        } else {
            blankLayout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        if (map.containsKey("error")) {
            // A server-supplied "error" string takes priority; otherwise ErrorHelper turns the
            // VolleyError into text for the dialog.
            cDialog.successShowActivityDismiss(this,"Error!",(String)map.get("error"), "Ok", false);
        } else {
            VolleyError err = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShowActivityDismiss(this,"Error!", ErrorHelper.getErrorResponse(err), "Ok", false);
        }
    }
}
