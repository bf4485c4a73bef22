package droid.beautycam.beautyselfielivecamera.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Eagerly created singleton. getInstance ignores its Context argument.
 */
public class BeautyAppStatus {
    private static BeautyAppStatus instance = new BeautyAppStatus();

    ConnectivityManager connectivityManager;
    boolean connected = false;

    public static BeautyAppStatus getInstance(Context ctx) {

        return instance;
    }

    /**
     * Returns true only when an active network exists and is both available and connected. If an
     * exception occurs, the result of the previous check is returned.
     */
    public boolean isNetworkAvailable(Context ctx) {
        try {
            connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
                connected = true;
            else
                connected = false;
        } catch (Exception e) {
            System.out
                    .println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());

        }
        return connected;

    }
}
