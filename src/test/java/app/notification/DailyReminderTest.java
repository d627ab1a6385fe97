/*
 * Tests the daily reminder. It schedules a repeating alarm when the setting is on, posts its
 * notification when the alarm's intent reaches the receiver, and builds picture and custom
 * notifications with their own tap and action intents. Alarms, notifications and pending-intent
 * contents are read back through Robolectric shadows. Setup registers a launcher activity so that
 * tapping a notification has an activity to open.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import app.book.AppContext;
import app.core.BaseApplication;
import app.ui.model.NotificationStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DailyReminderTest {

    private Application app;
    /**
     * Shadow of the notification manager, used to read back what was posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The launcher entry that the app's manifest gives
        ComponentName launcher = new ComponentName(app, AppCompatActivity.class);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers the activity with a MAIN/LAUNCHER filter in the shadow package manager, so the
        // package's launch intent points to it.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void reminderIsSetForItsTimeWhenTheAppHasItAndPostedWhenTheAlarmGoesOff() {
        AppContext appContext = new AppContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        new DailyReminder(app, appContext).schedule();
        // With the setting off, schedule sets no alarm.
        assertNull(alarms.getNextScheduledAlarm());

        appContext.getSettings().setValue("daily-reminder", "true");
        new DailyReminder(app, appContext).schedule();
        // Once the setting is on, the alarm is set for 7:30 and repeats every day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Passing the intent saved in the alarm's pending intent straight to the receiver makes
        // the alarm go off.
        new DailyReminder.Receiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("channel-message", posted.getChannelId());
        // The message channel is created with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channel-message").getImportance());
        assertEquals("Scripture", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time to read", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The text is shown with the big-text style.
        assertEquals("android.app.Notification$BigTextStyle", posted.extras.getString(Notification.EXTRA_TEMPLATE));
        // Tapping opens the launcher activity registered in setUp.
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AppCompatActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pictureAndCustomStylesArePosted() throws Exception {
        DailyReminder builder = new DailyReminder(app, new AppContext());
        File image = new File(app.getFilesDir(), "verse.png");
        // Writes a 4×4 PNG into the app's files directory so the picture style has an image to
        // load.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NotificationData picture = new NotificationData("channel-message", "Verse", "John 3:16");
        picture.setStyle(NotificationStyle.PICTURE);
        picture.setImagePath(image.getPath());
        // createNotification builds from the data, and postNotification posts under the given id,
        // which getNotification reads back.
        builder.postNotification(2, builder.createNotification(picture));
        Notification posted = notifications.getNotification(2);
        assertEquals("android.app.Notification$BigPictureStyle", posted.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent view = shadowOf(posted.contentIntent).getSavedIntent();
        // For a picture, tapping opens the image through the app's file provider, where the files
        // directory appears as /files/.
        assertEquals("content://org.renvaren.app.android.scripture.file.provider/files/verse.png", view.getDataString());

        NotificationData custom = new NotificationData("channel-message", "Verse", "For God so loved the world");
        custom.setStyle(NotificationStyle.CUSTOM);
        // An action carries its extras into that action's intent.
        custom.addAction("Read", Collections.singletonMap("ref", "JHN.3.16"));
        builder.postNotification(3, builder.createNotification(custom));
        posted = notifications.getNotification(3);
        // The custom style uses the same layout for the collapsed and expanded views.
        assertEquals(R.layout.notification_imageview, posted.contentView.getLayoutId());
        assertEquals(R.layout.notification_imageview, posted.bigContentView.getLayoutId());
        assertEquals("JHN.3.16", shadowOf(posted.actions[0].actionIntent).getSavedIntent().getStringExtra("ref"));
    }

    @Test
    public void eachNotificationOpensWithItsOwnExtras() {
        // Builds two notifications in turn and then checks the first, so its tap intent must still
        // hold its own ref after the second is created.
        DailyReminder builder = new DailyReminder(app, new AppContext());
        NotificationData first = new NotificationData("channel-message", "Verse", "John 3:16");
        first.setExtras(Collections.singletonMap("ref", "JHN.3.16"));
        Notification older = builder.createNotification(first);
        NotificationData second = new NotificationData("channel-message", "Verse", "John 1:1");
        second.setExtras(Collections.singletonMap("ref", "JHN.1.1"));
        builder.createNotification(second);
        assertEquals("JHN.3.16", shadowOf(older.contentIntent).getSavedIntent().getStringExtra("ref"));
    }
}
