package com.dorretra.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorretra.interfaces.StripeCallBack;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Turns the card form's fields into a Stripe token and reports it through StripeCallBack. The
 * progress bar shows and the form hides while Stripe works.
 */
public class StripeUtils {

    private Context context;
    private Activity activity;
    private StripeCallBack callBack;
    private ProgressBar progressBar;
    private LinearLayout mainLayout;

    public StripeUtils(Context context, Activity activity, StripeCallBack callBack, ProgressBar progressBar, LinearLayout mainLayout) {
        this.context = context;
        this.activity = activity;
        this.callBack = callBack;
        this.progressBar = progressBar;
        this.mainLayout = mainLayout;
    }

    /**
     * The answer arrives later on the main thread. An error puts the progress bar and form back
     * before onTokenError. A token leaves the progress bar showing, because the caller goes on to
     * save the card on the server, and its reply puts them back. Nothing is reported once the
     * activity is finishing.
     */
    public void createCard(String cardNumber, int expMonth, int expYear, String cvc) {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        Card card = new Card(cardNumber, expMonth, expYear, cvc);
        new Stripe(context).createToken(card, new TokenCallback() {
            @Override
            public void onError(Exception error) {
                if (activity.isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                callBack.onTokenError(error);
            }

            @Override
            public void onSuccess(Token token) {
                if (activity.isFinishing()) {
                    return;
                }
                callBack.onTokenSuccess(token);
            }
        });
    }
}
