/*
 * Builds and places a popup for text settings. It holds a seek bar that reports font sizes and,
 * when more than one theme exists, a row of color swatches that switch the current theme.
 * Subclasses supply the layout and seek bar ids. show inflates that layout, sizes the window from
 * the screen and from the offset and margin set beforehand, and docks it at the left or right
 * edge. User changes go straight to the host, which must implement OnTextConfigChangeListener, and
 * the single PopupWindow field, set when shown and cleared on dismiss, is what isShowing and
 * updatePopupHeight rely on.
 */
package e.a.a.a.a.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.book.AppContext;
import app.common.util.Localizer;
import app.core.PopupHost;
import app.core.ResourceIds;
import app.core.TextFormatter;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.ui.settings.AppSettings;
import app.utils.GraphicsUtils;
import e.a.a.b.a.d.theme.ThemeOption;
import app.ui.util.PathUtils;
import org.renvaren.app.android.common.components.AppTextView;

import java.util.List;

public abstract class TextConfigPopup {
    private PopupHost host;
    private AppContext settingsProvider;
    private OnTextConfigChangeListener listener;
    /**
     * Pixel gap that placement adds to the offset for the popup's top and subtracts when capping
     * its height.
     */
    private int margin;
    private int offset;
    /**
     * Font size as an absolute value; the seek bar shows it relative to the minimum font size.
     */
    private int progress;
    /**
     * Non-null while a popup made by this object is open.
     */
    private PopupWindow popupWindow = null;

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public TextConfigPopup(PopupHost host, AppContext settingsProvider) {
        this.host = host;
        this.settingsProvider = settingsProvider;
        // The host doubles as the change listener, so a host that does not implement it fails
        // here, at construction, with a message naming the host.
        try {
            this.listener = (OnTextConfigChangeListener) host;
        } catch (ClassCastException e) {
            throw new ClassCastException(host.toString() + " must implement OnTextConfigChangeListener");
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    protected AppSettings getSettings() {
        return this.settingsProvider.getSettings();
    }

    @NonNull
    protected TextFormatter getFormatter() {
        return TextFormatter.INSTANCE;
    }

    @SuppressLint({"RtlHardcoded"})
    public void show(int position) {
        int gravity;
        LayoutInflater layoutInflater = (LayoutInflater) this.host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        double screenWidth = GraphicsUtils.getScreenWidth(this.host);
        // The popup takes 90% of the screen width and starts 100dp tall; the swatch row adds its
        // own height on top of that.
        int width = (int) (screenWidth * 0.9d);
        int height = toPixels(100);
        View popupView = layoutInflater.inflate(getLayoutResId(), null);
        LinearLayout popupLayout = popupView.findViewById(ResourceIds.insideView);
        AppSettings settings = getSettings();
        SeekBar seekBar = popupView.findViewById(getSeekBarId());
        applyLayoutDirection(seekBar);
        // The bar runs from 0 to max minus min font size, so positions are offsets from the
        // minimum: with sizes 10 to 40 the bar has 30 steps, a stored size of 15 shows at 5, and
        // any size below the minimum pins to 0.
        seekBar.setMax(settings.getMaxFontSize() - settings.getMinFontSize());
        seekBar.setProgress(Math.max(0, getProgress() - settings.getMinFontSize()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Shifts the position back to an absolute size, so dragging to 20 in the example
                // above reports 30.
                TextConfigPopup.this.listener.onFontSizeChanged(value + TextConfigPopup.this.getSettings().getMinFontSize());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        List<ThemeOption> themeOptions = getSettings().getThemeOptions();
        // Swatches appear only when there is a choice to make; with one theme or none, the popup
        // keeps its base height.
        if (themeOptions.size() > 1) {
            LinearLayout colorLayout = new LinearLayout(this.host);
            LinearLayout.LayoutParams colorInfoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            colorInfoParams.setMargins(0, toPixels(10), 0, toPixels(10));
            colorLayout.setLayoutParams(colorInfoParams);
            colorLayout.setOrientation(LinearLayout.HORIZONTAL);
            popupLayout.addView(colorLayout);
            int swatchMargin = toPixels(4);
            int swatchPadding = toPixels(4);
            // Shares the width left after the side insets equally between the themes, less each
            // swatch's two margins: at 1dp per pixel, a 900px popup with three themes gives
            // (900-16-12-10)/3-8 = 279px.
            int swatchWidth = ((((width - toPixels(16)) - 12) - toPixels(10)) / themeOptions.size()) - (swatchMargin * 2);
            int swatchHeight = toPixels(40);
            height += swatchHeight;
            for (ThemeOption option : themeOptions) {
                addColorSwatch(colorLayout, createSwatch(swatchWidth, swatchHeight, swatchMargin, swatchPadding, 0), option.getName());
            }
        }
        popupLayout.setBackgroundColor(getPopupBackgroundColor());
        // Position 1 docks the popup to the left edge; any other value docks it to the right.
        if (position == 1) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }
        showPopupAtLocation(popupView, width, height, gravity);
    }

    @SuppressLint({"NewApi"})
    public void addColorSwatch(LinearLayout colorLayout, AppTextView colorSwatch, String theme) {
        String currentTheme = getSettings().getCurrentTheme();
        // Each swatch shows that theme's UI background color, or light gray when the stored value
        // does not parse.
        String colorStr = getSettings().getStyleProperty("ui.background", "background-color", theme);
        int defaultColor = Color.LTGRAY;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(GraphicsUtils.parseColorOr(colorStr, defaultColor));
        drawable.setCornerRadius(5.0f);
        int strokeColor = Color.GRAY;
        // Under the Dark theme the outline is white rather than gray; the current theme's swatch
        // gets a 3px border instead of 1px.
        if (currentTheme.equals("Dark")) {
            strokeColor = Color.WHITE;
        }
        drawable.setStroke(theme.equals(currentTheme) ? 3 : 1, strokeColor);
        // setBackground needs API 16, so older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            colorSwatch.setBackground(drawable);
        } else {
            colorSwatch.setBackgroundDrawable(drawable);
        }
        // The tag carries the theme name that the click handler reads back.
        colorSwatch.setTag(theme);
        colorLayout.addView(colorSwatch);
        bindSwatchClick(colorSwatch);
    }

    protected void bindSwatchClick(AppTextView colorSwatch) {
        colorSwatch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView textView = (TextView) v;
                if (textView != null) {
                    String theme = (String) textView.getTag();
                    if (PathUtils.isNotEmpty(theme)) {
                        // Picking the theme already in use only closes the popup; picking another
                        // theme saves it first and then notifies the listener.
                        if (!theme.equals(TextConfigPopup.this.getSettings().getCurrentTheme())) {
                            TextConfigPopup.this.getSettings().setCurrentTheme(theme);
                            TextConfigPopup.this.listener.onThemeChanged();
                        }
                        TextConfigPopup.this.dismiss();
                    }
                }
            }
        });
    }

    protected AppTextView createSwatch(int width, int height, int swatchMargin, int swatchPadding, int viewType) {
        AppTextView colorSwatch = new AppTextView(this.host);
        ViewGroup.MarginLayoutParams viewParams;
        // The layout params class must match the parent: 0 is for a LinearLayout row, and any
        // other value is for a RelativeLayout parent.
        if (viewType == 0) {
            viewParams = new LinearLayout.LayoutParams(width, height);
            viewParams.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        } else {
            viewParams = new RelativeLayout.LayoutParams(width, height);
            viewParams.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        }
        colorSwatch.setLayoutParams(viewParams);
        colorSwatch.setPadding(swatchPadding, swatchPadding, swatchPadding, swatchPadding);
        colorSwatch.setSingleLine();
        colorSwatch.setGravity(Gravity.CENTER);
        return colorSwatch;
    }

    protected void updatePopupHeight(int height) {
        // Does nothing while closed or for a non-positive height; otherwise it keeps the width and
        // caps the height to the screen height less offset, margin and 12px.
        if (isShowing() && height > 0) {
            int offset = getOffset();
            int margin = getMargin();
            this.popupWindow.update(this.popupWindow.getWidth(), Math.min(((GraphicsUtils.getRealScreenHeight(this.host) - offset) - margin) - 12, height));
        }
    }

    private void applyLayoutDirection(SeekBar seekBar) {
        // setLayoutDirection exists only from API 17 on, so older devices keep the default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            seekBar.setLayoutDirection(getLayoutDirection());
        }
    }

    @SuppressLint({"RtlHardcoded"})
    protected void showPopupAtLocation(View popupView, int width, int height, int gravity) {
        int y = getOffset();
        int margin = getMargin();
        int popupGravity = Gravity.TOP | Gravity.LEFT;
        int x = 0;
        // Caps the height to the space below the anchor: on a 2000px screen with offset 100 and
        // margin 20, the popup is at most 2000-100-20-12 = 1868px tall.
        height = Math.min(((GraphicsUtils.getRealScreenHeight(getHost()) - y) - margin) - 12, height);
        if (gravity == Gravity.RIGHT) {
            // Right docking puts the popup flush with the screen's right edge; left docking keeps
            // x at 0.
            x = GraphicsUtils.getScreenWidth(getHost()) - width;
        }
        // The popup's top sits 6dp above the point given by offset plus margin.
        y = (y + getMargin()) - toPixels(6);
        this.popupWindow = createPopup(popupView, width, height);
        // x and y are absolute from the top-left corner, hence TOP|LEFT gravity whichever side the
        // popup docks to.
        this.popupWindow.showAtLocation(getHost().getContentLayout(), popupGravity, x, y);
    }

    @SuppressLint({"RtlHardcoded"})
    protected void showPopupBelow(View popupView, View button, int width, int height, int gravity) {
        // Height is capped to the screen height less the button's height.
        height = Math.min(GraphicsUtils.getRealScreenHeight(getHost()) - button.getHeight(), height);
        int topOffset = getHost().isTopBarShown() ? getOffset() + getMargin() : 0;
        int x = 0;
        int popupGravity = Gravity.TOP | Gravity.LEFT;
        if (gravity == Gravity.RIGHT) {
            x = GraphicsUtils.getScreenWidth(getHost()) - width;
        }
        // Places the popup so its bottom lands 8dp below the button's top, moved down by offset
        // plus margin when the host's top bar shows, and never above y 0: a button top of 1500,
        // height 400, no top bar and 1dp per pixel give y 1108.
        int y = Math.max(0, button.getTop() - height + topOffset + toPixels(8));
        this.popupWindow = createPopup(popupView, width, height);
        this.popupWindow.showAtLocation(getHost().getContentLayout(), popupGravity, x, y);
    }

    public void dismiss() {
        // Clearing the field is what makes isShowing false; this runs whether the close starts
        // here or in the window's own dismiss listener.
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    protected int toPixels(int dp) {
        return GraphicsUtils.dpToPx(this.host, dp);
    }

    protected int toDp(int px) {
        return GraphicsUtils.pxToDp(this.host, px);
    }

    protected int getOffset() {
        return this.offset;
    }

    protected PopupHost getHost() {
        return this.host;
    }

    protected int getLayoutDirection() {
        // Read from the layout-direction preference with 0 as the default; show applies it to the
        // seek bar only on API 17 and later.
        return getSettings().getPreferences().getInt("layout-direction", 0);
    }

    protected int getPopupBackgroundColor() {
        // Theme colors come from the style registry for the current theme, with white as the
        // fallback here and gray for the selected-button color.
        return GraphicsUtils.parseColorOr(getSettings().getStyleRegistry().getColor("PopupBackgroundColor", getSettings().getCurrentTheme()), Color.WHITE);
    }

    protected int getButtonSelectedColor() {
        return GraphicsUtils.parseColorOr(getSettings().getStyleRegistry().getColor("ButtonSelectedColor", getSettings().getCurrentTheme()), Color.GRAY);
    }

    protected String localize(String key) {
        return Localizer.INSTANCE.getString(key);
    }

    public boolean isShowing() {
        return this.popupWindow != null;
    }

    public void applyTextStyle(TextView textView, FontStyleInfo style) {
        getFormatter().applyTextStyle(this.settingsProvider, textView, style, this.host);
    }

    protected int getMargin() {
        return this.margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    private PopupWindow createPopup(View popupView, int width, int height) {
        PopupWindow popupWindow = new PopupWindow(popupView, width, height);
        // Touches outside the window close it, and the dismiss listener routes that close back
        // through dismiss so the field is cleared.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                TextConfigPopup.this.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Must name a layout holding a LinearLayout with id ResourceIds.insideView, which show fills
     * and colors.
     */
    protected abstract int getLayoutResId();

    /**
     * Must name a SeekBar inside that layout; show throws when the bar is missing.
     */
    protected abstract int getSeekBarId();

    public interface OnTextConfigChangeListener {
        /**
         * Receives the absolute font size, with the minimum already added back.
         */
        void onFontSizeChanged(int fontSize);

        /**
         * Called after the newly picked theme has been saved as the current one.
         */
        void onThemeChanged();
    }
}
