/*
 * isConnected builds on getActiveNetwork, so both read the same active network from the system
 * connectivity service.
 */
package ext.app.base.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * NetworkUtils.java
 *
 * The state of the device's network connection.
 *
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo network = getActiveNetwork(context);
        return network != null && network.isConnected();
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        // A missing connectivity service gives null, just as no active network does, and
        // isConnected then reports false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
