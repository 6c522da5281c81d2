/*
 * Lets the user choose participants from a list handed over in the intent and sends that list back
 * to the caller. onCreate reads the serializable "participant" extra before the views are bound.
 * setData then builds the adapter over that same list, and send_button returns the same object
 * under "data" with RESULT_OK. The select-all row toggles is_select_all, the checkmark and the
 * adapter together. setCheck resets only the flag and the checkmark.
 */
package com.dorretra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.adapter.AddParticipantAdapter;
import com.dorretra.beans.ParticipantBean;
import com.dorretra.utils.Global;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_participant)
public class AddParticipantActivity extends AppCompatActivity implements View.OnClickListener{
    @ViewById(R.id.activity_add_participant)
    ViewGroup viewGroup;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.send_button)
    TextView sendButton;
    @ViewById(R.id.list)
    RecyclerView list;
    @ViewById(R.id.checkbox_add)
    ImageView checkBox;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.select_all_layout)
    LinearLayout selectAll;
    /**
     * Stays null when the intent has no "participant" extra; in that case null is what reaches the
     * adapter and the result.
     */
    private ArrayList<ParticipantBean> participantList;
    private AddParticipantAdapter adapter;
    /**
     * Mirrors the checkmark's visibility: true exactly when checkBox is VISIBLE.
     */
    private boolean is_select_all=false;

    @AfterViews
    public void setData(){
        Global.setFont(viewGroup, Global.sigRegular);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbarTitle.setText(Global.typeface(Global.sigRegular,"Select Participant"));
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        selectAll.setOnClickListener(this);

        // The adapter receives the same list reference that send_button later puts into the result
        // intent, not a copy.
        adapter = new AddParticipantAdapter(this, this, participantList);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the @AfterViews method, so the list is already set when setData
        // passes it to the adapter.
        if(getIntent().hasExtra("participant")){
            participantList = (ArrayList<ParticipantBean>) getIntent().getSerializableExtra("participant");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("data", participantList);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                break;
            case R.id.select_all_layout:
                // First tap: false becomes true, the checkmark shows and setSelectAll(true) goes
                // to the adapter. A second tap reverses all three.
                if(is_select_all == true){
                    is_select_all = false;
                    checkBox.setVisibility(View.INVISIBLE);
                    adapter.setSelectAll(false);
                } else {
                    is_select_all = true;
                    checkBox.setVisibility(View.VISIBLE);
                    adapter.setSelectAll(true);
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

    /**
     * Clears the select-all flag and hides its checkmark without calling the adapter, so
     * individual rows keep whatever state they have.
     */
    public void setCheck(boolean b) {
        is_select_all=false;
        checkBox.setVisibility(View.INVISIBLE);
    }
}
