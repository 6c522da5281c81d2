package com.dorretra.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.beans.UserBean;
import com.dorretra.prefrences.UserPref;

/**
 * Base of the tab screens (Home, About and Help). It owns the tab bar their layouts include
 * (layout/tab_bar): Home (index 0), Account (1), About (2), Help (3), plus Messages and Refer a
 * friend. Account, Messages and Refer need a signed-in user; a guest is sent to sign in instead.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set by the subclass in its @AfterViews method: "HOME_TAB", "ABOUT_TAB" or "HELP_TAB".
     */
    String status;

    /**
     * Set by the subclass in its @AfterViews method. The tab at this index is shown as the current
     * one, and tapping it does nothing.
     */
    int index;

    /**
     * The generated subclass sets the layout and runs @AfterViews inside onCreate, so both the tab
     * views and index are ready here. A layout without the tab bar is left alone.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTabBar();
    }

    private void setTabBar() {
        // The order matches the tab indexes: 0 Home, 1 Account, 2 About, 3 Help.
        int[] tabIds = {R.id.tab_home, R.id.tab_account, R.id.tab_about, R.id.tab_help, R.id.tab_messages, R.id.tab_refer};
        for (int i = 0; i < tabIds.length; i++) {
            TextView tab = (TextView) findViewById(tabIds[i]);
            if (tab == null)
                continue;
            tab.setOnClickListener(this);
            if (i == index) {
                tab.setSelected(true);
                tab.setTextColor(Color.WHITE);
                tab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        }
    }

    /**
     * Handles only the tab bar's ids. Subclasses call this first from their own onClick and then
     * handle their own ids.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_home:
                openTab(0, new Intent(this, HomeActivity_.class));
                break;
            case R.id.tab_account:
                if (isSignedIn())
                    openTab(1, new Intent(this, ProfileActivity_.class));
                else
                    openTab(1, new Intent(this, SignInActivity_.class));
                break;
            case R.id.tab_about:
                openTab(2, new Intent(this, AboutActivity_.class));
                break;
            case R.id.tab_help:
                openTab(3, new Intent(this, HelpActivity_.class));
                break;
            case R.id.tab_messages:
                if (isSignedIn())
                    openTab(-1, new Intent(this, MessageListActivity_.class));
                else
                    openTab(-1, new Intent(this, SignInActivity_.class));
                break;
            case R.id.tab_refer:
                if (isSignedIn())
                    openTab(-1, new Intent(this, ReferFriendActivity_.class));
                else
                    openTab(-1, new Intent(this, SignInActivity_.class));
                break;
        }
    }

    /**
     * tabIndex is -1 for the entries that are not numbered tabs.
     */
    private void openTab(int tabIndex, Intent intent) {
        if (tabIndex == index)
            return;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Signed in means a stored user id, as the other screens check it.
     */
    private boolean isSignedIn() {
        UserBean userBean = UserPref.getUser(this);
        return userBean != null && userBean.getUser_id() != null;
    }
}
