// Stand-in for the Stripe Android SDK (billing service): it declines every card.
package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * The answer of Stripe.createToken: the token, or the error that stopped it.
 */
public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
