package org.renvaren.app.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import app.ui.util.FileBase;
import app.utils.FileUtils;
import ext.app.base.android.common.NetworkUtils;

import org.renvaren.app.android.scripture.player.AudioRequest;

/**
 * AppLibrary.java
 *
 * Where the app keeps its files on the device, and whether remote content can be reached.
 *
 */
public class AppLibrary {

    private final Context context;

    public AppLibrary(Context context) {
        this.context = context;
    }

    // The folder of that name in the app's own storage; an absolute path stays as it is
    public String resolveDir(String dir) {
        if (dir.startsWith("/")) {
            return dir;
        }
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return FileUtils.joinPath(root.getAbsolutePath(), dir);
    }

    // The path of an audio file played by name (%filename%), or "" when the app has no audio folder
    public String getAudioPath() {
        String dir = resolveDir("audio");
        return FileBase.exists(dir) ? FileUtils.joinPath(dir, "%filename%") : "";
    }

    // Remote content of any type needs the network
    public boolean isAvailable(AudioRequest.Type type) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo network = NetworkUtils.getActiveNetwork(context);
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
