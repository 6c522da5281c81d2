package com.dorretra.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorretra.utils.Global;

/**
 * A message bar shown inside the screen's error layout (error_check_layout). setInAnimation adds
 * the bar as a child of that RelativeLayout, slides it in from the top, keeps it for about three
 * seconds, slides it out and removes it. A tap on the bar removes it early. Bars shown while
 * others are still up are stacked below them, so several messages from one tap stay readable; a
 * message that is already up is not shown twice.
 */
public class CustomCrouton {
    private static final long SLIDE_DURATION = 400;
    private static final long SHOW_DURATION = 3000;
    private static final int BACKGROUND_COLOR = Color.parseColor("#D32F2F");
    /**
     * Tag that marks the bars this class adds, so they can be told apart from other children.
     */
    private static final String CROUTON_TAG = "custom_crouton";

    private final Activity activity;
    private final String message;
    private final RelativeLayout errorLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView messageView;
    private boolean leaving = false;

    public CustomCrouton(Activity activity, String message, RelativeLayout errorLayout) {
        this.activity = activity;
        this.message = message;
        this.errorLayout = errorLayout;
    }

    /**
     * Shows the message bar. Does nothing without a layout, a message or a live activity.
     */
    public void setInAnimation() {
        if (errorLayout == null || message == null || message.trim().isEmpty()
                || activity == null || activity.isFinishing()) {
            return;
        }
        View newest = null;
        for (int i = 0; i < errorLayout.getChildCount(); i++) {
            View child = errorLayout.getChildAt(i);
            if (CROUTON_TAG.equals(child.getTag()) && child instanceof TextView) {
                if (message.equals(((TextView) child).getText().toString())) {
                    return;
                }
                newest = child;
            }
        }

        messageView = new TextView(activity);
        messageView.setId(ViewCompat.generateViewId());
        messageView.setTag(CROUTON_TAG);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setBackgroundColor(BACKGROUND_COLOR);
        int horizontal = dp(16);
        int vertical = dp(12);
        messageView.setPadding(horizontal, vertical, horizontal, vertical);
        if (Global.sigRegular != null) {
            messageView.setTypeface(Global.sigRegular);
        }
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideOut();
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (newest != null) {
            // Stacked under the newest bar. When that bar is removed, RelativeLayout drops the
            // rule and this one moves up.
            params.addRule(RelativeLayout.BELOW, newest.getId());
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.addView(messageView, params);
        messageView.startAnimation(slide(-1f, 0f));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideOut();
            }
        }, SLIDE_DURATION + SHOW_DURATION);
    }

    /**
     * Starts the slide out and removes the bar once it has run. The removal is timed rather than
     * tied to the animation's end, so it also happens when the animation never runs.
     */
    private void slideOut() {
        if (leaving || messageView == null) {
            return;
        }
        leaving = true;
        handler.removeCallbacksAndMessages(null);
        Animation out = slide(0f, -1f);
        out.setFillAfter(true);
        messageView.startAnimation(out);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageView.clearAnimation();
                errorLayout.removeView(messageView);
            }
        }, SLIDE_DURATION);
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_DURATION);
        return animation;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
