/*
 * Shows the about page by asking the server for a content page and loading the URL it returns into
 * a WebView. Once views are bound, setData applies fonts and the title, sets the status and index
 * fields inherited from MainActivity, hides the back button and sends a "Service/GetContentPages"
 * request for the key "aboutus", passing itself as the callback. getWebView shows the progress bar
 * and hides the content until onSuccess swaps them back and loads the page.
 */
package com.dorretra.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.Global;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_about)
public class AboutActivity extends MainActivity implements DataHandlerCallback{
    @ViewById(R.id.activity_about)
    ViewGroup viewGroup;
    @ViewById(R.id.text_content)
    WebView webView;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.progress)
    ProgressBar progressBar;

    /**
     * Runs after the annotated views are bound, so progressBar, mainLayout and webView are
     * non-null by the time getWebView uses them.
     */
    @AfterViews
    public void setData(){
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setCustomFont(Global.notoRegular, findViewById(R.id.text1), findViewById(R.id.text2), findViewById(R.id.text3));
        toolbarTitle.setText(Global.typeface(Global.sigRegular,"About Us"));
        status="ABOUT_TAB";
        index=2;
        backButton.setVisibility(View.GONE);
        getWebView("aboutus");
    }

    /**
     * Showing the spinner and hiding mainLayout here is undone only in onSuccess.
     */
    private void getWebView(String aboutKey) {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getWebContent(aboutKey);
        new ApiHandler(this).apiResponse(this, "Service/GetContentPages", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSuccess(HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // The parsed body arrives under "POST_JSON_RESPONSE". When it is null the layout still
        // becomes visible but nothing is loaded. A missing "pageurl" throws JSONException, which
        // is only printed.
        JSONObject responseObject = (JSONObject) result.get("POST_JSON_RESPONSE");
        if(responseObject != null) {
            try {
                webView.loadUrl(responseObject.getString("pageurl"));
            } catch (JSONException j) {
                j.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> result) {

    }
}
