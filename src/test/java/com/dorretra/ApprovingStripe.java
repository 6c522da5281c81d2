package com.dorretra;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

/**
 * Test-only shadow of the Stripe stand-in that approves every card: createToken answers later on
 * the main looper with onSuccess and a token whose id is "tok_" + brand + "_" + last four digits
 * + "_" + expiry month and year, e.g. "tok_visa_4242_12_2030". Install it on a test with
 * {@code @Config(shadows = ApprovingStripe.class, instrumentedPackages = "com.stripe.android")}.
 */
@Implements(Stripe.class)
public class ApprovingStripe {

    @Implementation
    protected void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Token("tok_"
                + card.getBrand().toLowerCase(Locale.ENGLISH).replace(' ', '_') + "_" + card.getLast4()
                + "_" + card.getExpMonth() + "_" + card.getExpYear(), card)));
    }
}
