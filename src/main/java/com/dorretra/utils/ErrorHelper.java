/*
 * Maps a failed request's error to one user-facing message. A NoConnectionError is recognised on
 * the error itself. Every other case is recognised by the class of the error's cause. A null
 * error, a null cause or an unmatched cause gets the generic retry text.
 */
package com.dorretra.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.VolleyError;

/**
 * Turns the transport error of a failed request into the text shown in the "Error!" dialog. The
 * Google Volley error that ended the request is the cause of the VolleyError ApiHandler reports.
 */
public class ErrorHelper {

    public static String getErrorResponse(VolleyError error) {
        if (error == null) {
            return "Something went wrong. Please try again.";
        }
        // Checked on the wrapper itself, before the cause is read, so it wins whatever cause it
        // carries.
        if (error instanceof NoConnectionError) {
            return "No internet connection. Please check your connection and try again.";
        }
        Throwable cause = error.getCause();
        if (cause instanceof TimeoutError) {
            return "The server took too long to respond. Please try again.";
        } else if (cause instanceof AuthFailureError) {
            return "The server refused the request. Please sign in again.";
        } else if (cause instanceof ClientError) {
            // In Volley, ClientError is a subclass of ServerError. It must therefore be tested
            // first, or a client error would get the "not available" text.
            return "The server could not handle the request. Please try again.";
        } else if (cause instanceof ServerError) {
            return "The server is not available right now. Please try again later.";
        } else if (cause instanceof NetworkError) {
            return "A network error occurred. Please try again.";
        } else if (cause instanceof ParseError) {
            return "The server's reply could not be read. Please try again.";
        }
        return "Something went wrong. Please try again.";
    }
}
