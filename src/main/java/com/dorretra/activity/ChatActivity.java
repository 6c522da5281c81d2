/*
 * Shows one conversation and sends new messages in it. onCreate reads the group, receiver, name,
 * picture and row position from the intent. The @AfterViews setup then fills the toolbar, loads
 * the history, and leaves the send button disabled until the text watcher sees input. Both the
 * history request and the send request report to the same onSuccess, which tells them apart by the
 * result key. A history reply builds the ChatAdapter, marks the messages read and scrolls to the
 * end, while a send reply appends the returned message through displayMessage and resets the
 * input.
 */
package com.dorretra.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.toolbox.ImageLoader;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.adapter.ChatAdapter;
import com.dorretra.adapter.MessageListAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.CommonList;
import com.dorretra.beans.MessageListBean;
import com.dorretra.beans.UserBean;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.prefrences.UserPref;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_chat)
public class ChatActivity extends AppCompatActivity implements TextWatcher, DataHandlerCallback, ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener {

    @ViewById(R.id.chat_tool_bar) Toolbar toolbar;
    @ViewById(R.id.toolbar_title) TextView title;
    @ViewById(R.id.back_button) ImageView backButton;
    @ViewById(R.id.progress) ProgressBar progressBar;
    @ViewById(R.id.error_check_layout) RelativeLayout errorLayout;
    @ViewById(R.id.activity_chat) ViewGroup viewGroup;
    @ViewById(R.id.list_layout) LinearLayout listLayout;

    @ViewById(R.id.message) EditText message;
    @ViewById(R.id.messagesContainer) ListView list;

    @ViewById(R.id.send_button) ImageButton sendButton;
    @ViewById(R.id.image) CircularImageView userImage;

    @ViewById(R.id.main_layout) RelativeLayout mainLayout;

    /**
     * Taken from AppController in onCreate and used for the toolbar avatar.
     */
    private SimpleImageLoader imageLoader;

    private UserBean userBean;

    private ChatAdapter adapter;

    private Animation rotation;

    /**
     * All four come from intent extras and stay null when the intent has no group_id.
     */
    private String groupId, profilePic, userName, receiverId;

    /**
     * Row of this conversation in messageListAdapter; set to 0 after the first displayed message
     * updates that row.
     */
    private int pos;

    /**
     * Static and never assigned in this class, so it is shared across instances; displayMessage
     * only touches it when it is non-null.
     */
    public static MessageListAdapter messageListAdapter;

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.notoRegular);

        Global.setupUI(listLayout, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        if (userName != null) {
            title.setText(Global.typeface(Global.notoRegular, userName));
        }

        setSupportActionBar(toolbar);

        // The placeholder is shown when there is no picture URL, and the Volley listener also uses
        // it as both the default and the error image.
        if (profilePic != null) {
            imageLoader.get(profilePic, ImageLoader.getImageListener(userImage, R.drawable.placeholder, R.drawable.placeholder));
        }
        else {
            userImage.setImageResource(R.drawable.placeholder);
        }

        backButton.setOnClickListener(this);
        rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);

        // Called after rotation is loaded, because the callbacks this request triggers cancel that
        // animation.
        getChatHistory();

        message.addTextChangedListener(this);
        sendButton.setOnClickListener(this);

        // The button starts disabled with the outline icon; onTextChanged switches it once the
        // field has text.
        sendButton.setImageResource(R.drawable.ic_send);
        sendButton.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        MenuItem mRefresh = menu.findItem(R.id.menuRefresh);
        ImageView refreshButton = (ImageView) mRefresh.getActionView();

        if (refreshButton != null) {
            refreshButton.setImageResource(R.drawable.ic_refresh_page);

            refreshButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(rotation);
                    getChatHistory();

                    rotation.setRepeatCount(Animation.INFINITE);
                    rotation.setRepeatMode(Animation.RESTART);
                }
            });
        }

        return true;
    }

    /**
     * Hides the conversation behind the spinner until a callback restores it.
     */
    private void getChatHistory(){
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getChatDetail(userBean.getUser_id(), groupId);

        ApiHandler taskHandler = new ApiHandler(this);
        taskHandler.apiResponse(this, "Service/GetMessageDetail" , params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = AppController.getInstance().getImageLoader();

        userBean = UserPref.getUser(this);

        // Every extra is read only when group_id is present; pos is unboxed from an Integer extra.
        if (getIntent().hasExtra("group_id")) {
            groupId = (String) getIntent().getSerializableExtra("group_id");
            profilePic = (String) getIntent().getSerializableExtra("profile_pic");
            userName = (String) getIntent().getSerializableExtra("user_name");
            receiverId = (String) getIntent().getSerializableExtra("receiver_id");
            pos = (Integer) getIntent().getSerializableExtra("pos");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.send_button:
                // The text is sent exactly as typed, with no trimming; the field is cleared only
                // when onSuccess handles the send reply.
                String msg = message.getText().toString();
                sendMessage(msg);
                break;
        }
    }

    private void sendMessage(String msg) {
        CustomJsonParams customJsonParams = new CustomJsonParams();

        JSONObject params = customJsonParams.sendPMessage(userBean.getUser_id(), msg, receiverId);

        ApiHandler taskHandler = new ApiHandler(this);
        // onSuccess handles this reply in its second branch, the one that clears the input, which
        // keeps it apart from the history reply.
        taskHandler.apiResponseVerify(this, "Service/Sendmessage" , params);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            new CustomCrouton(this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    /**
     * Appends one message, copies its text and date into the conversation row at pos, which then
     * moves to the top of the list, and scrolls to it.
     */
    public void displayMessage(MessageListBean message) {
        if (messageListAdapter != null) {
            messageListAdapter.changeLastMsg(pos, message.getMessage_text(), message.getCreated_date());
            pos = 0;
        }

        // A chat without history has no adapter yet
        if (adapter == null) {
            list.setVisibility(View.VISIBLE);
            // An empty list is passed so that the add call below has a backing list.
            setAdapter(new ArrayList<MessageListBean>());
        }

        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        // Selects the last row: with 5 rows, that is index 4.
        list.setSelection(list.getCount() - 1);
    }

    @Override
    public void onSuccess(HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);

        // History reply: if the message list is empty, the list stays as it was and nothing is
        // marked read.
        JSONObject responseObject = (JSONObject) result.get("POST_JSON_RESPONSE");
        if (responseObject != null) {
            Gson gson = new Gson();
            CommonList listData = gson.fromJson(responseObject.toString(), CommonList.class);

            if (listData.getMessageList().size() > 0) {
                list.setVisibility(View.VISIBLE);

                setAdapter(listData.getMessageList());
                // The conversation is marked read only after a non-empty history arrives.
                readMessage();

                scroll();
            }
        }

        // Send reply: only the first returned message is displayed, and the input is cleared and
        // the button reset only when the reply holds at least one message.
        JSONObject verifyResponse = (JSONObject) result.get("VERIFY_EMAIL_JSON_RESPONSE");
        if (verifyResponse != null) {
            Gson gson = new Gson();

            CommonList data = gson.fromJson(verifyResponse.toString(), CommonList.class);

            if (data.getMessageList().size() > 0) {
                displayMessage(data.getMessageList().get(0));

                message.setText("");

                sendButton.setImageResource(R.drawable.ic_send);
                sendButton.setEnabled(false);
            }
        }
    }

    /**
     * Uses the same user and group parameters as the history request.
     */
    private void readMessage(){
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getChatDetail(userBean.getUser_id() , groupId);

        ApiHandler taskHandler = new ApiHandler(this);
        taskHandler.apiResponseBlankResponse(this, "Service/UpdateMsgRead", params);
    }

    /**
     * Replaces any earlier adapter, so each history reload rebuilds the list with its layout
     * animation; displayMessage depends on adapter being set here first.
     */
    private void setAdapter(ArrayList<MessageListBean> messageList) {
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.exm);
        adapter = new ChatAdapter(this, this, messageList);
        list.setLayoutAnimation(animation);
        list.setAdapter(adapter);
    }

    /**
     * The content comes back in place of the spinner, and the refresh spin is stopped.
     */
    @Override
    public void onFailure(HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // The spin stops 300 ms after the failure, and this method shows no error message.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                rotation.cancel();
            }
        }, 300);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field instead of s; text made only of spaces still counts as input and enables
        // sending.
        String msg = message.getText().toString();

        if (msg.isEmpty()) {
            sendButton.setImageResource(R.drawable.ic_send);
            sendButton.setEnabled(false);
        }
        else {
            sendButton.setImageResource(R.drawable.ic_send_fill);
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
