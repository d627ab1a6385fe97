package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.book.AppContext;
import app.ui.model.Settings;
import app.ui.util.PathUtils;

import java.util.Calendar;
import java.util.List;

/**
 * The daily reminder to read: an alarm at the time that the app's settings give, and the
 * notification that it posts.
 */
public class DailyReminder extends NotificationBuilder {

    private static final int NOTIFICATION_ID = 1;

    public DailyReminder(Context context, AppContext config) {
        super(context, config);
    }

    /**
     * If the app has the daily reminder, set the alarm for every day at its time ("hh:mm").
     */
    public void schedule() {
        Settings features = getConfig().getSettings().getFeatures();
        if (features.getBoolean("daily-reminder") && hasActivityClass()) {
            // "07:30" gives 7 and 30. "7" alone gives minute 0.
            List<String> time = PathUtils.split(features.getString("daily-reminder-time"), ':');
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, PathUtils.toInt(time.get(0)));
            next.set(Calendar.MINUTE, (time.size() > 1) ? PathUtils.toInt(time.get(1)) : 0);
            next.set(Calendar.SECOND, 0);
            // A time already past today, or exactly now, moves to tomorrow, so the alarm does not
            // fire at once.
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Request code 0 and the same Intent match an earlier alarm, so rescheduling replaces
            // it rather than adding one.
            PendingIntent alarm = PendingIntent.getBroadcast(getContext(), 0, new Intent(getContext(), Receiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Inexact: the system may shift delivery to batch alarms. RTC_WAKEUP wakes the device.
            getAlarmManager().setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
        }
    }

    @Override
    public void show() {
        if (hasActivityClass()) {
            String title = getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
            String text = getLocalizedString("Notification_Daily_Reminder_Text", "Time to read");
            // A fixed id means each reminder replaces the last one instead of stacking.
            postNotification(NOTIFICATION_ID, createNotification(new NotificationData("channel-message", title, text)));
        }
    }

    /**
     * Posts the reminder when the alarm goes off.
     */
    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            new DailyReminder(context, new AppContext()).show();
        }
    }
}
