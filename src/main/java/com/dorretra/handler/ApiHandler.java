package com.dorretra.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorretra.application.AppController;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Sends every server request: a POST to Config.BASE_URL + path with a JSON body (the certificate
 * upload as multipart/form-data), through the app's one Volley queue. Replies arrive later on the
 * main thread, never during the call.
 * <p>
 * The server answers every request with one JSON object: "status" 1 for success, or "status" 0
 * with the message under "error" (and "msg") for a failure. A success goes to onSuccess under the
 * calling method's own key, holding the whole reply; a failure goes to onFailure under "error",
 * holding the server's message. When the server cannot be reached, or answers with anything else,
 * onFailure gets the transport error under "VOLLEY_ERROR": a NoConnectionError when there is no
 * connection.
 */
public class ApiHandler {

    private static final String TAG = "ApiHandler";

    private static final String POST_JSON_RESPONSE = "POST_JSON_RESPONSE";
    private static final String VERIFY_EMAIL_JSON_RESPONSE = "VERIFY_EMAIL_JSON_RESPONSE";
    private static final String CANCEL_CLASS = "CANCEL_CLASS";
    private static final String UPDATE_PROFILE_PIC = "UPDATE_PROFILE_PIC";
    private static final String MULTIPART_FILE_RESPONSE = "MULTIPART_FILE_RESPONSE";
    private static final String ERROR = "error";
    private static final String VOLLEY_ERROR = "VOLLEY_ERROR";

    private static final String UPLOAD_CERTIFICATE = "Service/UploadCertificate";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";
    private static final String UTF_8 = "UTF-8";

    /**
     * Requests change data on the server, so a slow reply is waited for and never sent again.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * The context is the calling screen. Requests go through the app's one queue, so they do not
     * depend on it.
     */
    public ApiHandler(Context context) {
    }

    public void apiResponse(DataHandlerCallback callback, String url, JSONObject params) {
        sendJson(callback, url, params, POST_JSON_RESPONSE);
    }

    /**
     * For requests without parameters; the body is an empty object.
     */
    public void apiResponseDataHandler(DataHandlerCallback callback, String url) {
        sendJson(callback, url, null, POST_JSON_RESPONSE);
    }

    /**
     * params may be null, which sends an empty object.
     */
    public void apiResponseVerify(DataHandlerCallback callback, String url, JSONObject params) {
        sendJson(callback, url, params, VERIFY_EMAIL_JSON_RESPONSE);
    }

    public void apiClassDel(DataHandlerCallback callback, String url, JSONObject params) {
        sendJson(callback, url, params, CANCEL_CLASS);
    }

    public void apiResponseProfilePic(DataHandlerCallback callback, String url, JSONObject params) {
        sendJson(callback, url, params, UPDATE_PROFILE_PIC);
    }

    /**
     * Only sends the request: the caller has already changed its own list, so neither the reply
     * nor a failure is handed back.
     */
    public void apiResponseBlank(DataHandlerCallback callback, String url, JSONObject params) {
        sendJson(null, url, params, null);
    }

    /**
     * Only sends the request; nothing is handed back, so the caller's reply handling does not run
     * again.
     */
    public void apiResponseBlankResponse(DataHandlerCallback callback, String url, JSONObject params) {
        sendJson(null, url, params, null);
    }

    /**
     * Uploads a certificate file for the user, named fileName. The reply holds the new
     * certificate.
     */
    public void getMultiPartFileData(DataHandlerCallback callback, String fileName, byte[] data, String userId) {
        String boundary = "DorretraBoundary" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            writeTextPart(body, boundary, "user_id", userId);
            writeTextPart(body, boundary, "certificate_name", fileName);
            String fileType = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + (fileName == null ? "certificate" : fileName) + "\"\r\n"
                    + "Content-Type: " + (fileType == null ? "application/octet-stream" : fileType) + "\r\n\r\n").getBytes(UTF_8));
            if (data != null) {
                body.write(data);
            }
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        send(callback, UPLOAD_CERTIFICATE, body.toByteArray(), "multipart/form-data; boundary=" + boundary,
                MULTIPART_FILE_RESPONSE);
    }

    private static void writeTextPart(ByteArrayOutputStream body, String boundary, String name, String value)
            throws java.io.IOException {
        body.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n\r\n"
                + (value == null ? "" : value) + "\r\n").getBytes(UTF_8));
    }

    private void sendJson(DataHandlerCallback callback, String url, JSONObject params, String key) {
        byte[] body;
        try {
            body = (params == null ? "{}" : params.toString()).getBytes(UTF_8);
        } catch (UnsupportedEncodingException e) {
            body = new byte[0];
        }
        send(callback, url, body, JSON_CONTENT_TYPE, key);
    }

    /**
     * A null callback sends the request and ignores the outcome, apart from logging a failure.
     */
    private void send(final DataHandlerCallback callback, final String url, byte[] body, String contentType,
                      final String key) {
        if (!ConnectivityReceiver.isConnected()) {
            // Reported later on the main thread, as a reply would be.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    failure(callback, url, new NoConnectionError(new com.android.volley.NoConnectionError()));
                }
            });
            return;
        }
        ApiRequest request = new ApiRequest(Config.BASE_URL + url, body, contentType,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        if (isFailure(reply)) {
                            String message = reply.optString(ERROR, "");
                            if (message.isEmpty()) {
                                message = reply.optString("msg", "Something went wrong. Please try again.");
                            }
                            Log.w(TAG, url + " failed: " + message);
                            if (callback != null) {
                                HashMap<String, Object> failMap = new HashMap<>();
                                failMap.put(ERROR, message);
                                callback.onFailure(failMap);
                            }
                        } else if (callback != null) {
                            HashMap<String, Object> successMap = new HashMap<>();
                            successMap.put(key, reply);
                            callback.onSuccess(successMap);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        if (error instanceof com.android.volley.NoConnectionError) {
                            failure(callback, url, new NoConnectionError(error));
                        } else {
                            failure(callback, url, new VolleyError(error));
                        }
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        AppController.getInstance().getRequestQueue().add(request);
    }

    private static void failure(DataHandlerCallback callback, String url, VolleyError error) {
        Log.w(TAG, url + " failed: " + error.getCause());
        if (callback != null) {
            HashMap<String, Object> failMap = new HashMap<>();
            failMap.put(VOLLEY_ERROR, error);
            callback.onFailure(failMap);
        }
    }

    /**
     * The server marks a failure with "status" 0 and an "error" message.
     */
    private static boolean isFailure(JSONObject reply) {
        return reply.has(ERROR) || reply.optString("status", "1").equals("0");
    }

    /**
     * A POST whose reply is one JSON object. A reply that is not one fails with a ParseError.
     */
    private static class ApiRequest extends Request<JSONObject> {
        private final byte[] body;
        private final String contentType;
        private final Response.Listener<JSONObject> listener;

        ApiRequest(String url, byte[] body, String contentType, Response.Listener<JSONObject> listener,
                   Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.body = body;
            this.contentType = contentType;
            this.listener = listener;
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String text = new String(response.data,
                        Charset.forName(HttpHeaderParser.parseCharset(response.headers, UTF_8)));
                return Response.success(new JSONObject(text), null);
            } catch (JSONException e) {
                return Response.error(new ParseError(e));
            } catch (RuntimeException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject reply) {
            listener.onResponse(reply);
        }
    }
}
