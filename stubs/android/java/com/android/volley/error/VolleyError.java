// Stand-in for VolleyPlus's VolleyError, handing on to Google's Volley: it wraps the Google Volley error that ended a request.
package com.android.volley.error;

/**
 * The transport failure a request ended with. It is a Google Volley error itself, and the Google
 * error that ended the request (TimeoutError, ServerError, ParseError, ...) is its cause.
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
