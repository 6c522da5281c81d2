// Stand-in for the Stripe Android SDK (billing service): it declines every card by default.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Locale;

/**
 * Turns a card into a token, answering on the main looper. It declines every card, as an unpaid
 * billing service does, unless a test has switched it to approve with approveForTests.
 */
public class Stripe {

    /**
     * The message of the decline.
     */
    public static final String DECLINED = "Your card was declined.";

    private static volatile boolean approve = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context) {
    }

    /**
     * For tests only: true makes createToken approve cards, false restores the default decline.
     */
    public static void approveForTests(boolean approveCards) {
        approve = approveCards;
    }

    /**
     * Answers later on the main looper: onError with DECLINED, or, when approved, onSuccess with a
     * token made from the card, whose id is "tok_" + brand + "_" + last four digits + "_" + expiry
     * month and year, e.g. "tok_visa_4242_12_2030".
     */
    public void createToken(final Card card, final TokenCallback callback) {
        final boolean approved = approve;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    String id = "tok_" + card.getBrand().toLowerCase(Locale.ENGLISH).replace(' ', '_') + "_" + card.getLast4()
                            + "_" + card.getExpMonth() + "_" + card.getExpYear();
                    callback.onSuccess(new Token(id, card));
                } else {
                    callback.onError(new Exception(DECLINED));
                }
            }
        });
    }
}
