// Stand-in for VolleyPlus's NoConnectionError, handing on to Google's Volley: it wraps Google's NoConnectionError.
package com.android.volley.error;

/**
 * The request could not reach the server: there is no network, or nothing answers at the address.
 */
public class NoConnectionError extends VolleyError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
