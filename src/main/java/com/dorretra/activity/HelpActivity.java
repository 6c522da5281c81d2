/*
 * Help tab screen with four rows. The waiver, terms and policy rows each open WebActivity_ with a
 * type extra that picks the page, and the contact row opens ContactUsActivity_. It extends
 * MainActivity: it sets the inherited status and index fields for this tab and passes every click
 * to MainActivity before handling its own rows.
 */
package com.dorretra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.utils.Global;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help)
public class HelpActivity extends MainActivity implements View.OnClickListener {
    @ViewById(R.id.activity_help)
    ViewGroup viewGroup;
    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewById(R.id.waiver_layout)
    LinearLayout waiverLayout;
    @ViewById(R.id.contact_layout)
    LinearLayout contactLayout;
    @ViewById(R.id.terms_service)
    LinearLayout termsLayout;
    @ViewById(R.id.policy_layout)
    LinearLayout policyLayout;

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setCustomFont(Global.notoRegular,findViewById(R.id.text1),findViewById(R.id.text2),findViewById(R.id.text3));

        toolbarTitle.setText(Global.typeface(Global.sigRegular, "Help"));
        // Inherited from MainActivity; HomeActivity sets HOME_TAB and 0, so each tab screen
        // supplies its own pair.
        status = "HELP_TAB";
        index = 3;

        // The back arrow is hidden on this screen, so leaving it goes through the system back
        // button.
        backButton.setVisibility(View.GONE);

        waiverLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first so the base class sees every click; ids not listed below get no
        // further handling here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.contact_layout:
                Intent contactIntent = new Intent(this, ContactUsActivity_.class);
                // With CLEAR_TOP, an existing ContactUsActivity_ in the task has the activities
                // above it closed instead of being stacked again.
                contactIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(contactIntent);
                break;
            case R.id.waiver_layout:
                Intent intent = new Intent(this, WebActivity_.class);
                // The type extra picks the page: WAIVER here, T_C and P_P in the two cases below.
                intent.putExtra("type", "WAIVER");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Called right after startActivity, as overridePendingTransition requires; the
                // contact row keeps the default transition.
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
            case R.id.terms_service:
                Intent termsIntent = new Intent(this, WebActivity_.class);
                termsIntent.putExtra("type", "T_C");
                termsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(termsIntent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;

            case R.id.policy_layout:
                Intent policyIntent = new Intent(this, WebActivity_.class);
                policyIntent.putExtra("type", "P_P");
                policyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(policyIntent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
        }
    }

    /**
     * Only hands off to MainActivity's back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
