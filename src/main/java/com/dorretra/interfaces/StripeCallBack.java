/*
 * Reports the outcome of a Stripe token request: either the token or the exception.
 */
package com.dorretra.interfaces;

import com.stripe.android.model.Token;

public interface StripeCallBack {

     void onTokenSuccess(Token token);
     void onTokenError(Exception error);

}
