package e.a.a.a.a.popup;

import android.annotation.SuppressLint;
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
    private int margin;
    private int offset;
    private int progress;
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
        LayoutInflater layoutInflater = (LayoutInflater) this.host.getSystemService("layout_inflater");
        double screenWidth = (double) GraphicsUtils.getScreenWidth(this.host);
        int width = (int) (screenWidth * 0.9d);
        int height = toPixels(100);
        View popupView = layoutInflater.inflate(getLayoutResId(), null);
        LinearLayout popupLayout = (LinearLayout) popupView.findViewById(ResourceIds.insideView);
        AppSettings settingsManager = getSettings();
        SeekBar seekBar = (SeekBar) popupView.findViewById(getSeekBarId());
        applyLayoutDirection(seekBar);
        seekBar.setMax(settingsManager.getMaxFontSize() - settingsManager.getMinFontSize());
        seekBar.setProgress(Math.max(0, getProgress() - settingsManager.getMinFontSize()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                TextConfigPopup.this.listener.onFontSizeChanged(value + TextConfigPopup.this.getSettings().getMinFontSize());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        List<ThemeOption> themeOptions = getSettings().getThemeOptions();
        if (themeOptions.size() > 1) {
            LinearLayout colorLayout = new LinearLayout(this.host);
            LinearLayout.LayoutParams colorInfoParams = new LinearLayout.LayoutParams(-2, -2);
            colorInfoParams.setMargins(0, toPixels(10), 0, toPixels(10));
            colorLayout.setLayoutParams(colorInfoParams);
            colorLayout.setOrientation(0);
            popupLayout.addView(colorLayout);
            int viewPad2 = toPixels(4);
            int swatchPadding = toPixels(4);
            int swatchWidth = ((((width - toPixels(16)) - 12) - toPixels(10)) / themeOptions.size()) - (viewPad2 * 2);
            int swatchHeight = toPixels(40);
            height += swatchHeight;
            for (ThemeOption option : themeOptions) {
                addColorSwatch(colorLayout, createSwatch(swatchWidth, swatchHeight, viewPad2, swatchPadding, 0), option.getName());
            }
        }
        popupLayout.setBackgroundColor(getPopupBackgroundColor());
        if (position == 1) {
            gravity = 3;
        } else {
            gravity = 5;
        }
        showPopupAtLocation(popupView, width, height, gravity);
    }

    @SuppressLint({"NewApi"})
    public void addColorSwatch(LinearLayout colorLayout, AppTextView colorSwatch, String theme) {
        String cur_theme = getSettings().getCurrentTheme();
        String colorStr = getSettings().getStyleProperty("ui.background", "background-color", theme);
        int colorInt = -3355444;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(GraphicsUtils.parseColorOr(colorStr, colorInt));
        drawable.setCornerRadius(5.0f);
        int colorInt2 = -7829368;
        if (cur_theme.equals("Dark")) {
            colorInt2 = -1;
        }
        drawable.setStroke(theme.equals(cur_theme) ? 3 : 1, colorInt2);
        if (Build.VERSION.SDK_INT >= 16) {
            colorSwatch.setBackground(drawable);
        } else {
            colorSwatch.setBackgroundDrawable(drawable);
        }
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

    protected AppTextView createSwatch(int width, int height, int viewPad2, int swatchPadding, int viewType) {
        AppTextView colorSwatch = new AppTextView(this.host);
        ViewGroup.MarginLayoutParams viewParams;
        if (viewType == 0) {
            viewParams = new LinearLayout.LayoutParams(width, height);
            viewParams.setMargins(viewPad2, viewPad2, viewPad2, viewPad2);
        } else {
            viewParams = new RelativeLayout.LayoutParams(width, height);
            viewParams.setMargins(viewPad2, viewPad2, viewPad2, viewPad2);
        }
        colorSwatch.setLayoutParams(viewParams);
        colorSwatch.setPadding(swatchPadding, swatchPadding, swatchPadding, swatchPadding);
        colorSwatch.setSingleLine();
        colorSwatch.setGravity(17);
        return colorSwatch;
    }

    protected void updatePopupHeight(int height) {
        if (isShowing() && height > 0) {
            int pos = getOffset();
            int margin = getMargin();
            PopupWindow popupWindow2 = this.popupWindow;
            popupWindow2.update(popupWindow2.getWidth(), Math.min(((GraphicsUtils.getRealScreenHeight(this.host) - pos) - margin) - 12, height));
        }
    }

    private void applyLayoutDirection(SeekBar seekBar) {
        if (Build.VERSION.SDK_INT >= 17) {
            seekBar.setLayoutDirection(getLayoutDirection());
        }
    }

    @SuppressLint({"RtlHardcoded"})
    protected void showPopupAtLocation(View popupView, int width, int height, int position) {
        int pos = getOffset();
        int margin = getMargin();
        int popupGravity = Gravity.TOP | Gravity.LEFT;
        int adjPos = 0;
        height = Math.min(((GraphicsUtils.getRealScreenHeight(getHost()) - pos) - margin) - 12, height);
        if (position == 5) {
            adjPos = GraphicsUtils.getScreenWidth(getHost()) - width;
        }
        pos = (pos + getMargin()) - toPixels(6);
        this.popupWindow = createPopup(popupView, width, height);
        this.popupWindow.showAtLocation(getHost().getContentLayout(), popupGravity, adjPos, pos);
    }

    @SuppressLint({"RtlHardcoded"})
    protected void showPopupBelow(View popupView, View button, int width, int height, int position) {
        height = Math.min(GraphicsUtils.getRealScreenHeight(getHost()) - button.getHeight(), height);
        int pos = getHost().isTopBarShown() ? getOffset() + getMargin() : 0;
        int adjPos = 0;
        int popupGravity = Gravity.TOP | Gravity.LEFT;
        if (position == 5) {
            adjPos = GraphicsUtils.getScreenWidth(getHost()) - width;
        }
        int y0 = Math.max(0, button.getTop() - height + pos + toPixels(8));
        this.popupWindow = createPopup(popupView, width, height);
        this.popupWindow.showAtLocation(getHost().getContentLayout(), popupGravity, adjPos, y0);
    }

    public void dismiss() {
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    protected int toPixels(int x) {
        return GraphicsUtils.dpToPx(this.host, x);
    }

    protected int toScaledPixels(int x) {
        return GraphicsUtils.pxToDp(this.host, x);
    }

    protected int getOffset() {
        return this.offset;
    }

    protected PopupHost getHost() {
        return this.host;
    }

    protected int getLayoutDirection() {
        return getSettings().getPreferences().getInt("layout-direction", 0);
    }

    protected int getPopupBackgroundColor() {
        return GraphicsUtils.parseColorOr(getSettings().getStyleRegistry().getColor("PopupBackgroundColor", getSettings().getCurrentTheme()), -1);
    }

    protected int getButtonSelectedColor() {
        return GraphicsUtils.parseColorOr(getSettings().getStyleRegistry().getColor("ButtonSelectedColor", getSettings().getCurrentTheme()), -7829368);
    }

    protected String localize(String value) {
        return Localizer.INSTANCE.getString(value);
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
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                TextConfigPopup.this.dismiss();
            }
        });
        return popupWindow;
    }

    protected abstract int getLayoutResId();

    protected abstract int getSeekBarId();

    public interface OnTextConfigChangeListener {
        void onFontSizeChanged(int fontSize);

        void onThemeChanged();
    }
}
