package app.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.utils.TempFileHelper;
import ext.app.base.android.common.AnalyticsHandler;

/**
 * BaseApplication.java
 *
 * The app's Application base: what its parts ask of the running app.
 *
 */
public class BaseApplication extends Application {

    private final TextRenderer textRenderer = new TextRenderer();

    public TextRenderer getTextRenderer() {
        return textRenderer;
    }

    // The app's icon, else the system's default app icon
    public int getDefaultIcon() {
        int icon = getApplicationInfo().icon;
        return (icon != 0) ? icon : android.R.drawable.sym_def_app_icon;
    }

    // The status bar icon; 0 uses the default icon
    public int getSmallIcon() {
        return 0;
    }

    // The activity that the app's launcher entry starts, or null if it has none
    public Class<?> getLaunchActivity() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        ComponentName component = (intent != null) ? intent.getComponent() : null;
        try {
            return (component != null) ? getClassLoader().loadClass(component.getClassName()) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // The activity that a tapped notification opens
    public Class<?> getIntentActivity() {
        return getLaunchActivity();
    }

    private final AnalyticsHandler analyticsHandler = new AnalyticsHandler();
    private final TempFileHelper tempFiles = new TempFileHelper();

    public AnalyticsHandler getAnalyticsHandler() {
        return analyticsHandler;
    }

    // Whether the user asked apps to save data (Data Saver is on)
    public boolean isLowDataMode() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return manager != null
                && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    // The app's temporary files, such as exported media
    public TempFileHelper getTempFiles() {
        return tempFiles;
    }

    private SessionState session = null;

    // The running app's session: the storage it writes its own files to
    public SessionState getSession() {
        if (session == null) {
            session = new SessionState(new Storage(getDataDirectory()));
        }
        return session;
    }

    // The folder that the app writes its own files to
    protected String getDataDirectory() {
        return getFilesDir().getAbsolutePath();
    }
}
