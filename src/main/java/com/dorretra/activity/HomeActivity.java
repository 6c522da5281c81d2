/*
 * Home tab screen with three search rows. Class types and private sessions both open
 * ClassActivity_, told apart by the is_private extra, and the schedule row opens
 * ClassScheduleActivity_. onCreate first reads two optional extras: log_out set to true deletes
 * the stored user, and a code extra makes setData open PaymentDetailActivity_ once the views are
 * ready.
 */
package com.dorretra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorretra.R;
import com.dorretra.activity.motivator.PaymentDetailActivity_;
import com.dorretra.prefrences.UserPref;
import com.dorretra.utils.Config;
import com.dorretra.utils.Global;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_home)
public class HomeActivity extends MainActivity implements View.OnClickListener {
    @ViewById(R.id.activity_home)
    ViewGroup viewGroup;

    @ViewById(R.id.search_class_type)
    LinearLayout searchClassType;

    @ViewById(R.id.search_class_schedule)
    LinearLayout searchClassSchedule;

    @ViewById(R.id.search_private_session)
    LinearLayout searchPrivateSession;

    @ViewById(R.id.bg_image)
    LinearLayout bgImage;
    /**
     * Set from the code extra in onCreate; a non-null value makes setData open
     * PaymentDetailActivity_.
     */
    private String code;

    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);

        // Inherited from MainActivity; HelpActivity uses HELP_TAB and 3 for its tab.
        status = "HOME_TAB";
        index = 0;
        searchClassType.setOnClickListener(this);
        searchClassSchedule.setOnClickListener(this);
        searchPrivateSession.setOnClickListener(this);

        // The background is stretched to Config.DEVICE_WIDTH by Config.DEVICE_HEIGHT, replacing
        // the size set in the layout.
        ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();

        layoutParams.width = Config.DEVICE_WIDTH;
        layoutParams.height = Config.DEVICE_HEIGHT;

        bgImage.setLayoutParams(layoutParams);

        // code is already filled because onCreate runs before the annotated view setup calls this
        // method; its value is not passed on to the payment screen.
        if (code != null) {
            Intent intent = new Intent(this, PaymentDetailActivity_.class);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first so MainActivity sees every click before the search rows are
        // handled.
        super.onClick(view);
        switch (view.getId()) {

            case R.id.search_class_type:

                Intent classIntent = new Intent(this, ClassActivity_.class);
                // The same ClassActivity_ serves both rows; is_private false here and true for the
                // private session row.
                classIntent.putExtra("is_private", false);
                classIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(classIntent);
                break;
            case R.id.search_class_schedule:

                Intent intent = new Intent(this, ClassScheduleActivity_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.search_private_session:
                Intent classPrivate = new Intent(this, ClassActivity_.class);
                classPrivate.putExtra("is_private", true);
                classPrivate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(classPrivate);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("code")) {
            this.code = (String) getIntent().getSerializableExtra("code");
        }

        // Only a true value clears the stored user; false leaves it in place.
        if (getIntent().hasExtra("log_out")) {
            boolean isLogout = (Boolean) getIntent().getSerializableExtra("log_out");
            if (isLogout) {
                UserPref.deleteUserInfo(this);
            }
        }
    }
}
