package com.dorretra.application;

import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.toolbox.Volley;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.utils.Config;
import com.dorretra.utils.Global;

/**
 * The app's one instance: it holds the request queue every request and image goes through, the
 * image loader, and the screen that hears about connectivity changes. At start it sets the
 * typefaces and the device size that the screens read.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private SimpleImageLoader mImageLoader;
    /**
     * A single slot: each screen puts itself here on resume, replacing the one before.
     */
    private ConnectivityReceiver.ConnectivityReceiverListener connectivityListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // The platform's own typefaces; no font files are shipped.
        Global.sigRegular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        Global.sigBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        Global.notoRegular = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        Global.notoBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Config.DEVICE_WIDTH = metrics.widthPixels;
        Config.DEVICE_HEIGHT = metrics.heightPixels;

        // Registered here, since a receiver declared in the manifest is not sent this broadcast on
        // newer SDKs.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new ConnectivityReceiver(), filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new ConnectivityReceiver(), filter);
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public SimpleImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new SimpleImageLoader(getRequestQueue());
        }
        return mImageLoader;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        connectivityListener = listener;
    }

    public ConnectivityReceiver.ConnectivityReceiverListener getConnectivityListener() {
        return connectivityListener;
    }
}
