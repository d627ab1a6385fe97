package ext.app.base.android.common;

import android.util.Log;

import org.renvaren.app.lib.common.analytics.AnalyticsEvent;

/**
 * AnalyticsHandler.java
 *
 * Receives the events the app reports. The app has no analytics service: events go to its log.
 *
 */
public class AnalyticsHandler {

    public void trackEvent(AnalyticsEvent event) {
        Log.i("AB-Analytics", event.getName() + " " + event.getAttributes());
    }
}
