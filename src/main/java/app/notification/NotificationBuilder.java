/*
 * Builds and posts Android notifications from a NotificationData: createNotification picks a text,
 * picture or custom-rendered style, then adds auto-cancel, a theme accent color, icons, sound, a
 * tap intent and one button per action. Construction calls setup, which on Android O and later
 * registers the "channel-message" channel, so that channel exists before any notification is built
 * on it. Custom style draws the title and body into bitmaps through the app's text renderer,
 * measuring first and drawing second. Tap and button intents share one static request-code counter
 * across all instances, and subclasses supply show and may override priority, importance, sound
 * and channel setup.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.core.BaseApplication;
import app.core.LayoutIds;
import app.core.ResourceIds;
import app.core.TextFormatter;
import app.core.TextRenderer;
import app.ui.model.HorizontalAlignment;
import app.ui.model.NotificationStyle;
import app.ui.model.ShadowSettings;
import app.ui.model.SizeUnit;
import app.ui.model.VerticalAlignment;
import app.utils.FileUtils;
import app.utils.FontSpec;
import app.utils.GraphicsUtils;
import app.book.AppContext;
import app.common.util.Localizer;
import app.ui.util.PathUtils;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public abstract class NotificationBuilder {
    // Each intent of a notification has its own request code, so that no notification's intent takes another's extras
    private static int nextRequestCode = 0;
    /**
     * Loaded on first use by getLargeIcon and then reused for every later notification built by
     * this instance.
     */
    private Bitmap cachedLargeIcon;
    private final Context context;
    private final AppContext config;

    public abstract void show();

    /**
     * setup runs inside this constructor, so a subclass override of setup or createChannel
     * executes before that subclass's own constructor body and field initialisers.
     */
    public NotificationBuilder(Context context, AppContext config) {
        this.context = context;
        this.config = config;
        setup();
    }

    private void applyContentIntent(NotificationCompat.Builder notBuilder, NotificationData data) {
        // Picture notifications open the image file in a viewer; every other style opens the app's
        // intent activity with the data's extras, taking a fresh request code from the shared
        // counter.
        notBuilder.setContentIntent(data.getStyle() == NotificationStyle.PICTURE ? createFileIntent(data) : createPendingIntent(data.getExtras(), nextRequestCode++));
    }

    private void applyIcons(NotificationCompat.Builder notBuilder, NotificationData data) {
        notBuilder.setSmallIcon(getSmallIcon());
        // applyPictureStyle has already set the decoded image as large icon, so the default icon
        // is applied only to the other styles.
        if (data.getStyle() != NotificationStyle.PICTURE) {
            notBuilder.setLargeIcon(getLargeIcon());
        }
    }

    private void applySound(NotificationCompat.Builder notBuilder) {
        // From Android O on, sound comes from the notification channel, so the builder's own sound
        // is set only on older versions.
        if (!supportsChannels()) {
            notBuilder.setSound(getSoundUri());
        }
    }

    /**
     * Renders title and body into one bitmap 70% of the screen wide; isCompactMode sets the body's
     * count setting to 1 for the collapsed view and 0 for the expanded view.
     */
    private Bitmap renderCustomBitmap(NotificationData data, boolean isCompactMode) {
        FontSpec font;
        String familyName;
        if (data.hasFontStyle()) {
            familyName = data.getFontStyle().getPropertyValue("font-family");
        } else {
            familyName = null;
        }
        // A missing or empty font-family in the data's font style falls back to the app's default
        // font name.
        if (PathUtils.isEmpty(familyName)) {
            familyName = getConfig().getSettings().getDefaultFontName();
        }
        font = getTextFormatter().createFontSpec(getContext(), getConfig(), familyName);
        int textHPad = GraphicsUtils.dpToPx(getContext(), 15);
        int textVPad = GraphicsUtils.dpToPx(getContext(), 2);
        ShadowSettings settings = new ShadowSettings();
        settings.setThickness(SizeUnit.PIXELS, textHPad);
        settings.setSpread(SizeUnit.PIXELS, textVPad);
        settings.setColor(Color.BLACK);
        settings.setAnchor(HorizontalAlignment.LEFT);
        settings.setStyle(VerticalAlignment.NONE);
        settings.setOffsetX(0.0f);
        settings.setOffsetY(SizeUnit.PIXELS, 0.0f);
        settings.setGlowSize(100.0f);
        // Width is 70% of the screen, truncated, e.g. a 1080 px screen gives 756; the 265 dp
        // height is only the bound for the measuring pass.
        int boundWidth = (int) (GraphicsUtils.getScreenWidth(getContext()) * 0.7d);
        int boundHeight = GraphicsUtils.dpToPx(getContext(), 265);
        settings.setWidth(boundWidth);
        settings.setHeight(boundHeight);
        // First pass without a canvas only measures the needed height
        int textHeight = drawTitleAndBody(null, settings, font, data.getTitle(), data.getText(), isCompactMode) + GraphicsUtils.dpToPx(getContext(), 3);
        // The measured height plus 3 dp becomes both the bitmap height and the bound for the
        // drawing pass, e.g. if the text measures 120 px and 3 dp is 9 px, the bitmap is 129 px
        // tall.
        settings.setHeight(textHeight);
        // ARGB_8888 keeps an alpha channel, so everything outside the drawn text stays
        // transparent.
        Bitmap overlay = Bitmap.createBitmap(boundWidth, textHeight, Bitmap.Config.ARGB_8888);
        drawTitleAndBody(new Canvas(overlay), settings, font, data.getTitle(), data.getText(), isCompactMode);
        return overlay;
    }

    private void applyPictureStyle(NotificationCompat.Builder notBuilder, NotificationData data) {
        // The same decoded bitmap serves as the expanded picture and the collapsed large icon,
        // while bigLargeIcon(null) hides the large icon once expanded.
        Bitmap bitmap = BitmapFactory.decodeFile(data.getImagePath());
        notBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null)).setContentTitle(data.getTitle()).setContentText(data.getText()).setLargeIcon(bitmap);
    }

    private void applyCustomStyle(NotificationCompat.Builder notBuilder, NotificationData data) {
        // Both views use the same image-view layout and differ only in their bitmap: compact for
        // the collapsed view, full for the expanded one.
        RemoteViews minRV = new RemoteViews(getContext().getPackageName(), LayoutIds.notification_imageview);
        RemoteViews maxRV = new RemoteViews(getContext().getPackageName(), LayoutIds.notification_imageview);
        Bitmap minBitmap = renderCustomBitmap(data, true);
        minRV.setImageViewBitmap(ResourceIds.imgView, minBitmap);
        Bitmap maxBitmap = renderCustomBitmap(data, false);
        maxRV.setImageViewBitmap(ResourceIds.imgView, maxBitmap);
        notBuilder.setCustomContentView(minRV);
        notBuilder.setCustomBigContentView(maxRV);
        // DecoratedCustomViewStyle keeps the system header and action buttons around the custom
        // views.
        notBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
    }

    private void applyTextStyle(NotificationCompat.Builder notBuilder, NotificationData data) {
        // BigTextStyle lets long text expand, and the same title and text are also set for the
        // collapsed view.
        notBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.getText()).setBigContentTitle(data.getTitle())).setContentTitle(data.getTitle()).setContentText(data.getText());
    }

    /**
     * Each map entry becomes a string extra on the launch intent; a null map gives an intent with
     * no extras.
     */
    private PendingIntent createPendingIntent(Map<String, String> data, int requestCode) {
        Intent resultIntent = new Intent(getContext(), getIntentClass());
        if (data != null) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                resultIntent.putExtra(e.getKey(), e.getValue());
            }
        }
        // The activity's declared parent stack is added, so Back from the launched activity goes
        // to its parent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Android 12 wants one of FLAG_IMMUTABLE and FLAG_MUTABLE
        return stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createFileIntent(NotificationData data) {
        // A non-empty image URL takes precedence over the image path; either one is treated as a
        // local file and turned into a URI by FileUtils for the viewer.
        String path = data.hasImageUrl() ? data.getImageUrl() : data.getImagePath();
        Uri photoURI = FileUtils.getProviderUri(getContext(), new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW, photoURI);
        // Grants the opened viewer read access to the URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Draws the title, then the body shifted down by the title's height, and returns the sum of
     * both heights; a null canvas only measures. Settings are changed in place, so each call sets
     * selected, count and offsetY itself before drawing.
     */
    private int drawTitleAndBody(Canvas canvas, ShadowSettings settings, FontSpec font, String title, String text, boolean isCompactMode) {
        settings.setSelected(true);
        settings.setCount(1);
        settings.setOffsetY(SizeUnit.PIXELS, 0.0f);
        int headerBounds = getRenderer().drawText(canvas, settings, font, title, "");
        settings.setSelected(false);
        // The title always uses count 1; the body uses 1 in compact mode and 0 otherwise.
        settings.setCount(isCompactMode ? 1 : 0);
        settings.setOffsetY(SizeUnit.PIXELS, headerBounds);
        return headerBounds + getRenderer().drawText(canvas, settings, font, text, "");
    }

    /**
     * Rasterises a drawable at its intrinsic size and returns null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = DrawableCompat.wrap(drawable).mutate();
            }
            // Drawables with no intrinsic size report -1, which createBitmap rejects, so the
            // drawable passed in needs a fixed size.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private int getButtonColor() {
        // Reads the theme's ui.dialog.button color, passing Color.DKGRAY as the fallback.
        return GraphicsUtils.parseColorOr(getConfig().getSettings().getThemeValue("ui.dialog.button", "color"), Color.DKGRAY);
    }

    private TextRenderer getRenderer() {
        return getApp().getTextRenderer();
    }

    private Bitmap getLargeIcon() {
        if (this.cachedLargeIcon == null) {
            Drawable d = ContextCompat.getDrawable(this.context, getDefaultIconRes());
            // A BitmapDrawable's own bitmap is reused directly; any other drawable is rasterised.
            this.cachedLargeIcon = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : drawableToBitmap(d);
        }
        return this.cachedLargeIcon;
    }

    private int getDefaultIconRes() {
        return getApp().getDefaultIcon();
    }

    private Class<?> getIntentClass() {
        return getApp().getIntentActivity();
    }

    private int getSmallIcon() {
        int icon = getApp().getSmallIcon();
        // An icon id of 0 means none is configured, so the default icon is used instead.
        return icon != 0 ? icon : getApp().getDefaultIcon();
    }

    protected String translate(String key) {
        return Localizer.INSTANCE.getString(key);
    }

    protected boolean hasActivityClass() {
        return getLaunchClass() != null;
    }

    protected void setup() {
        createChannel();
    }

    /**
     * Posts this notification, or replaces an earlier one with the same id.
     */
    public void postNotification(int notificationId, Notification notification) {
        NotificationManagerCompat.from(getContext()).notify(notificationId, notification);
    }

    protected boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Each action gets its own request code from the shared counter and the app's default icon; an
     * action with a null data map launches without extras.
     */
    protected void addActions(NotificationCompat.Builder notBuilder, NotificationData data) {
        if (data.hasActions()) {
            for (NotificationAction action : data.getActions()) {
                PendingIntent pendingIntent = createPendingIntent(action.getData(), nextRequestCode++);
                notBuilder.addAction(getDefaultIconRes(), action.getLabel(), pendingIntent);
            }
        }
    }

    public Notification createNotification(NotificationData data) {
    	// The channel id comes from the data and, on Android O and later, must name a created
    	// channel such as "channel-message"; priority applies only below O, where no channel
    	// governs importance.
    	NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(getContext(), data.getChannelId()).setPriority(getPriority(data.getChannelId()));
        switch (data.getStyle()) {
            case CUSTOM:
                applyCustomStyle(notBuilder, data);
                break;
            case PICTURE:
                applyPictureStyle(notBuilder, data);
                break;
            default:
                applyTextStyle(notBuilder, data);
                break;
        }
        // The style is applied first because picture style sets the large icon, which applyIcons
        // then leaves in place; auto-cancel dismisses the notification when it is tapped.
        notBuilder.setAutoCancel(true);
        notBuilder.setColor(getButtonColor());
        applyIcons(notBuilder, data);
        applySound(notBuilder);
        applyContentIntent(notBuilder, data);
        addActions(notBuilder, data);
        return notBuilder.build();
    }

    /**
     * The localized name also serves as the description; calling this again for an existing
     * channel only updates its name and description.
     */
    protected void createChannel() {
        if (supportsChannels()) {
            NotificationManager notificationManager = getContext().getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                String name = getLocalizedString("Notification_Channel_Name_Messages", "Messages");
                NotificationChannel channel = new NotificationChannel("channel-message", name, getChannelImportance("channel-message"));
                channel.setDescription(name);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    protected AlarmManager getAlarmManager() {
        return (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    protected Class<?> getLaunchClass() {
        return getApp().getLaunchActivity();
    }

    /**
     * Casts the application context, so the app's application class must extend BaseApplication or
     * this throws ClassCastException.
     */
    protected BaseApplication getApp() {
        return (BaseApplication) getContext().getApplicationContext();
    }

    protected AppContext getConfig() {
        return this.config;
    }

    /**
     * Tries a translation for the device language first, then the localizer's general string; an
     * empty result, or one equal to the key itself, counts as missing and yields defaultText, e.g.
     * "Notification_Channel_Name_Messages" coming back unchanged gives "Messages".
     */
    protected String getLocalizedString(String key, String defaultText) {
        String language = Locale.getDefault().getLanguage();
        String text = Localizer.INSTANCE.hasTranslation(key, language) ? Localizer.INSTANCE.getTranslation(key, language) : "";
        if (PathUtils.isEmpty(text)) {
            text = translate(key);
        }
        return (PathUtils.isEmpty(text) || text.equals(key)) ? defaultText : text;
    }

    protected Context getContext() {
        return this.context;
    }

    protected Uri getSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    protected TextFormatter getTextFormatter() {
        return TextFormatter.INSTANCE;
    }

    /**
     * Subclasses may override this per channel id; the base version ignores the id.
     */
    protected int getChannelImportance(String channelId) {
        return supportsChannels() ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_NONE;
    }

    protected int getPriority(String channelId) {
        return NotificationCompat.PRIORITY_HIGH;
    }
}
