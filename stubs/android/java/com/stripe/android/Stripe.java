// Stand-in for the Stripe Android SDK (billing service): it declines every card.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;

/**
 * Turns a card into a token, answering on the main looper. It declines every card, as an unpaid
 * billing service does.
 */
public class Stripe {

    /**
     * The message of the decline.
     */
    public static final String DECLINED = "Your card was declined.";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context) {
    }

    /**
     * Answers later on the main looper: onError with DECLINED.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Exception(DECLINED));
            }
        });
    }
}
