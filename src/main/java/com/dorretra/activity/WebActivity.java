/*
 * Loads one of three content pages by asking the server for the page's URL and opening that URL in
 * a WebView. onCreate reads the "type" extra before setData runs. setData maps the type to a
 * toolbar title and a page key, and getWebView posts that key to Service/GetContentPages. The
 * reply comes back to onSuccess, which loads the returned URL, or to onFailure, which shows an
 * error dialog. Both callbacks first bring the content back in place of the spinner.
 */
package com.dorretra.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.dorretra.R;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.ErrorHelper;
import com.dorretra.utils.Global;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one content page: the waiver, the terms and conditions or the privacy policy. The "type"
 * extra picks it: WAIVER, T_C or P_P. The page is loaded the way AboutActivity loads "aboutus".
 */
@EActivity(R.layout.activity_web)
public class WebActivity extends AppCompatActivity implements DataHandlerCallback, View.OnClickListener {
    @ViewById(R.id.activity_web)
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
     * Null when the extra is absent. It is set in onCreate, which runs before the generated
     * subclass calls setData.
     */
    private String type;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        backButton.setOnClickListener(this);

        // An unknown or missing type falls back to the terms and conditions.
        String title;
        String pageKey;
        // Comparing from the literal keeps a null type safe from an exception; it falls through to
        // the last branch.
        if ("WAIVER".equals(type)) {
            title = "Waiver and Liability";
            pageKey = "waiver";
        } else if ("P_P".equals(type)) {
            title = "Privacy Policy";
            pageKey = "privacypolicy";
        } else {
            title = "Terms and Conditions";
            pageKey = "termsconditions";
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular, title));
        getWebView(pageKey);
    }

    private void getWebView(String pageKey) {
        // The spinner shows and the content hides until the reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getWebContent(pageKey);
        // This screen is the callback, so the answer arrives in onSuccess or onFailure.
        new ApiHandler(this).apiResponse(this, "Service/GetContentPages", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, type stays null and setData picks the default page.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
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
    public void onSuccess(HashMap<String, Object> result) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // The reply carries a "pageurl" address rather than page text, and the WebView fetches
        // that address itself.
        JSONObject responseObject = (JSONObject) result.get("POST_JSON_RESPONSE");
        if (responseObject != null) {
            try {
                webView.loadUrl(responseObject.getString("pageurl"));
            } catch (JSONException e) {
                // If "pageurl" is missing, the content area shows an empty WebView and no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> map) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // The server's "error" text is shown if present; otherwise the Volley error is turned into
        // display text by ErrorHelper.
        if (map.containsKey("error")) {
            cDialog.successShow(this, "Error!", (String) map.get("error"), "Ok", false);
        } else {
            VolleyError error = (VolleyError) map.get("VOLLEY_ERROR");
            cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
        }
    }
}
