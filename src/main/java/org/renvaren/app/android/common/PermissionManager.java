package org.renvaren.app.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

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
    public boolean hasMediaPermission(MediaEntry entry, int requestCode) {
        if (entry.getType() == MediaType.ASSETS || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
        return false;
    }
}
