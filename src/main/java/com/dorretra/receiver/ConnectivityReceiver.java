package com.dorretra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorretra.application.AppController;

/**
 * Receives the system's connectivity changes (AppController registers it when the app starts) and
 * reports each one to the screen AppController holds as the listener.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityReceiverListener listener = AppController.getInstance().getConnectivityListener();
        if (listener != null) {
            listener.onNetworkConnectionChanged(isConnected());
        }
    }

    /**
     * True when the device has a connected network. Without the app's context the answer is left
     * to the request itself, so this reports true.
     */
    public static boolean isConnected() {
        AppController app = AppController.getInstance();
        if (app == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
