package org.renvaren.app.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.model.MediaEntry;
import app.ui.model.MediaType;

/**
 * PermissionManager.java
 *
 * Checks the app's runtime permissions and asks the user for them.
 *
 */
public class PermissionManager {

    private final Activity activity;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
    }

    // Audio from outside the app's assets is written to storage: asks for that when it is not granted
    // (from Android 10 on the app's own folders need no permission)
    public boolean hasMediaPermission(MediaEntry entry, int requestCode) {
        if (entry.getType() == MediaType.ASSETS || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
        return false;
    }
}
