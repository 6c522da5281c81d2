/*
 * Lists the class types saved in preferences and filters them by a search box. onCreate parses the
 * saved JSON into classType and reads the is_private flag from the intent. The @AfterViews setup
 * then picks the title and builds the adapter from classType plus a copy held in mainList. Each
 * edit of the search text is lowercased and passed to the adapter's filter, and setLayout switches
 * between the list and a no-result message.
 */
package com.dorretra.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.adapter.ClassTypeAdapter;
import com.dorretra.beans.GroupType;
import com.dorretra.prefrences.UserPref;
import com.dorretra.utils.Global;

import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_class)
public class ClassActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {
    @ViewById(R.id.toolbar_title) TextView toolbarTitle;
    @ViewById(R.id.search_edit) EditText editSearch;
    @ViewById(R.id.back_button) ImageView backButton;
    @ViewById(R.id.class_type_list) RecyclerView classTypeList;
    @ViewById(R.id.activity_class) ViewGroup viewGroup;

    @ViewById(R.id.blank_layout) RelativeLayout blankLayout;
    @ViewById(R.id.heading_txt) TextView blankHeading;
    @ViewById(R.id.button) TextView blankButton;

    /**
     * Null when no class types are saved; the adapter is then never built, so later uses check
     * this first.
     */
    private ArrayList<GroupType> classType;

    /**
     * Copy of classType made when the adapter is built and passed to the adapter together with the
     * original list.
     */
    private ArrayList<GroupType> mainList;

    private ClassTypeAdapter classTypeAdapter;

    /**
     * Set from the intent in onCreate, before setData reads it for the title and the adapter.
     */
    private boolean is_private = false;

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);
        Global.setupUI(viewGroup, this);

        if (is_private) {
            toolbarTitle.setText(Global.typeface(Global.sigRegular, "Private Classes"));
        }
        else {
            toolbarTitle.setText(Global.typeface(Global.sigRegular, "Classes"));
        }

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        editSearch.addTextChangedListener(this);

        getClassTypeList();
    }

    private void getClassTypeList() {
        // Without saved class types there is no list to show.
        if (classType == null) {
            return;
        }
        // mainList is its own list, so the adapter gets two separate lists that each start with
        // every class type.
        mainList = new ArrayList<>();

        mainList.addAll(classType);

        classTypeAdapter = new ClassTypeAdapter(this, this, classType, mainList, is_private);

        classTypeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        classTypeList.setAdapter(classTypeAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String classTypeJson = UserPref.getClassType(this);

        if (classTypeJson != null) {
            classType = UserPref.getClassTypeArray(this, classTypeJson);
        }

        // Stays false both when the extra is missing and when it holds no boolean.
        if (getIntent().hasExtra("is_private")) {
            is_private = getIntent().getBooleanExtra("is_private" , false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lowercased with the default locale, so typing "Yoga" filters on "yoga".
        String text = editSearch.getText().toString().toLowerCase(Locale.getDefault());

        // A non-null classType means getClassTypeList built classTypeAdapter, so the adapter
        // exists here.
        if (classType != null) {
            classTypeAdapter.filter(text, this);
        }
    }

    /**
     * Passing true shows the no-result message with its button hidden and hides the list; passing
     * false brings the list back.
     */
    public void setLayout(boolean noResult) {
        if (noResult) {
            blankLayout.setVisibility(View.VISIBLE);
            blankHeading.setText("No result found!");
            blankButton.setVisibility(View.GONE);
            classTypeList.setVisibility(View.GONE);
        }
        else {
            blankLayout.setVisibility(View.GONE);
            classTypeList.setVisibility(View.VISIBLE);
        }
    }
}
