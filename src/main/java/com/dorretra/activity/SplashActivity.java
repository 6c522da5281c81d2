/*
 * Launch screen. It takes an optional "code" query parameter from the launching URI, then asks
 * "Service/GetInputValues" for lookup data. When the reply's android_version equals 7, the class
 * types, group types and city names are stored with UserPref, and HomeActivity_ opens after timer
 * milliseconds with the code passed on. Any other version shows an update dialog carrying the Play
 * Store link.
 */
package com.dorretra.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.beans.CityBean;
import com.dorretra.beans.CommonList;
import com.dorretra.beans.GroupType;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.prefrences.UserPref;
import com.dorretra.utils.ErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends Activity implements DataHandlerCallback {
    /**
     * Delay in milliseconds between storing the lookup lists and opening the home screen; 1500
     * gives 1.5 s. Because it is public and static, a change affects every later launch.
     */
    public static long timer=1500;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    private String code;
    private ConnectionMessageDialog cDialog=new ConnectionMessageDialog();
    private CommonList pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a data URI, getData returns null and the next call throws. The exception is
        // caught, so code stays null and is passed to HomeActivity_ that way.
        try{
            Uri data = getIntent().getData();
            data.getScheme();
            data.getHost();
            code = data.getQueryParameter("code");
        }catch(Exception e){
            e.printStackTrace();
        }
        Handler handler=new Handler();
        // The 0 ms post defers getInputValues until after onCreate has returned and the annotated
        // progressBar has been bound.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getInputValues();
            }
        },0);

    }

    public void getInputValues() {
        progressBar.setVisibility(View.VISIBLE);
        new ApiHandler(this).apiResponseDataHandler(this, "Service/GetInputValues");
    }

    @Override
    public void onSuccess(HashMap<String, Object> v) {
        progressBar.setVisibility(View.GONE);
        JSONObject obj= (JSONObject) v.get("POST_JSON_RESPONSE");
        if(obj!=null){
            Gson gson=new Gson();
            pref=gson.fromJson(obj.toString(),CommonList.class);
            // Only an android_version of exactly 7 lets the app continue; any other value, higher
            // or lower, shows the update dialog.
            if(pref.getAndroid_version()==7){
                ArrayList<GroupType> classType=pref.getClassType();
                ArrayList<GroupType> groupType=pref.getGroupType();
                ArrayList<CityBean> cityName=pref.getCityType();
                UserPref.saveClassType(this,classType);
                UserPref.saveGroupType(this,groupType);
                UserPref.saveCityName(this,cityName);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, HomeActivity_.class);
                        intent.putExtra("code",code);
                        startActivity(intent);
                        finish();
                    }
                }, timer);
            }else{
                cDialog.getVersionShow(this,"Alert!","A newer version of Dorretra is available. \nPlease Update","Update",false,pref.getGoogle_play_store());
            }
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> v) {
        progressBar.setVisibility(View.GONE);
        if(v.containsKey("error")){
            cDialog.getInputValuesShow(this,"Error!",(String) v.get("error"),"Ok",false);
        }else{
            VolleyError error = (VolleyError) v.get("VOLLEY_ERROR");
            cDialog.getInputValuesShow(this, "Error!", ErrorHelper.getErrorResponse(error),"Ok",false);
        }
    }
    /**
     * Opens the Play Store link from the parsed reply with ACTION_VIEW. pref stays null until
     * onSuccess has parsed a reply.
     */
    public void getPlayLink(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pref.getGoogle_play_store()));
        startActivity(intent);
    }

}
