package org.renvaren.app.android.common.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Locale;

import app.book.AppContext;
import app.book.Bible;
import app.common.util.Localizer;
import app.core.TextFormatter;
import app.ui.model.DialogResult;
import app.ui.util.PathUtils;
import app.utils.GraphicsUtils;
import ext.app.base.android.common.AppActivity;
import ext.app.base.android.common.NetworkUtils;

import org.renvaren.app.android.common.Popup;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.lib.common.model.ProgressStyle;

/**
 * BaseFragment.java
 *
 * The base of the app's fragments: their activity and session, interface strings and styles,
 * messages and progress dialogs.
 *
 */
public abstract class BaseFragment extends Fragment {

    private static final int[] DIALOG_BUTTONS = {
        DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL
    };

    private ProgressDialogHandle progressDialog = null;

    protected AppActivity getBaseActivity() {
        return (AppActivity) getActivity();
    }

    // The activity when it shows this fragment as a popup, else null
    protected Popup getPopupHost() {
        Activity activity = getActivity();
        return activity instanceof Popup ? (Popup) activity : null;
    }

    protected AppContext getAppContainer() {
        AppActivity activity = getBaseActivity();
        return activity != null ? activity.getSession() : null;
    }

    protected DownloadManager getDownloadManager() {
        return (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    protected String translate(String key) {
        return Localizer.INSTANCE.getString(key);
    }

    protected int dpToPx(int dp) {
        return GraphicsUtils.dpToPx(requireContext(), dp);
    }

    // A feature of the app definition
    protected boolean isEnabled(String name) {
        AppContext app = getAppContainer();
        return app != null && app.getSettings().getFeatures().getBoolean(name);
    }

    protected boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(requireContext());
    }

    protected TextFormatter styler() {
        return TextFormatter.INSTANCE;
    }

    protected void applyStyle(AppContext session, TextView view, String styleName, Typeface typeface) {
        styler().applyStyle(session, view, styleName, typeface);
    }

    // The typeface of an interface style's font
    protected Typeface loadTypeface(AppContext session, String styleName) {
        String family = session.getSettings().getStyleProperty(styleName, "font-family");
        return styler().getTypeface(requireContext(), session, family);
    }

    public void showMessage(String message) {
        Context context = getActivity();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    // Opens the file in the app the device has for its type
    protected void openFile(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(e.getMessage());
        }
    }

    protected void showDialog(ProgressDialogInfo info) {
        closeProgressDialog();
        ProgressDialog dialog = new ProgressDialog(getActivity());
        final ProgressDialogHandle handle = new ProgressDialogHandle(dialog);
        final ProgressDialogListener listener = info.getListener();
        dialog.setTitle(info.getTitle());
        dialog.setMessage(info.getMessage());
        dialog.setIndeterminate(info.getStyle() == ProgressStyle.INDETERMINATE);
        dialog.setCancelable(false);
        int index = 0;
        for (final DialogResult result : info.getButtons()) {
            String name = result.name();
            String label = translate(name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT));
            dialog.setButton(DIALOG_BUTTONS[index++], label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (listener != null) {
                        listener.onButtonClicked(handle, result);
                    }
                }
            });
        }
        progressDialog = handle;
        dialog.show();
    }

    protected boolean isProgressDialogShown() {
        return progressDialog != null && progressDialog.isShowing();
    }

    protected void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected int getFlagValue() {
        return 0;
    }

    protected int getBarMode() {
        return 0;
    }

    protected boolean isPopupActive() {
        return false;
    }

    protected boolean isReady() {
        return true;
    }

    // The kind of page the fragment shows
    public int getPageType() {
        return 0;
    }

    // A button gets the style's text and its background colour
    protected void applyButtonStyle(AppContext session, TextView view, String styleName, Typeface typeface) {
        applyStyle(session, view, styleName, typeface);
        String background = session.getSettings().getThemeValue(styleName, "background-color");
        if (PathUtils.isNotEmpty(background)) {
            view.setBackgroundColor(GraphicsUtils.parseColorOr(background, 0));
        }
    }

    // The search entry is the item editor's field when the collection being read has its own keyboard
    protected boolean useInlineSearchEntry() {
        AppContext app = getAppContainer();
        Bible bible = (app != null) ? app.getBible() : null;
        return bible != null && bible.hasEnabledOptions();
    }

    // The search results are a web page, which shows a collection's own text options (font, size, direction…)
    protected boolean isWebResultsEnabled() {
        AppContext app = getAppContainer();
        if (app != null) {
            for (Bible bible : app.getBibles()) {
                if (!bible.getDefaultOptions().isDefault()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected AppWebView createResultsWebView() {
        return new AppWebView(requireContext());
    }
}
