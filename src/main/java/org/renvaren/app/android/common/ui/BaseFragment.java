/*
 * Gathers what the app's fragments share: reaching the host activity and its session, translated
 * strings, text and button styles, toasts, opening files, screen orientation and one dialog at a
 * time. The dialog lives in progressDialog: showDialog dismisses any earlier one before building
 * and storing the next, and closeProgressDialog dismisses and forgets it. Most lookups tolerate a
 * detached fragment by returning null or false, while those built on requireContext or
 * requireActivity throw instead. DownloadTask copies a URL to a device path on a background thread
 * through a ".part" file, then reports back on the main thread through onFinished.
 */
package org.renvaren.app.android.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import app.book.AppContext;
import app.book.Bible;
import app.common.util.Localizer;
import app.core.BaseApplication;
import app.core.TextFormatter;
import app.ui.model.DialogResult;
import app.ui.model.Settings;
import app.ui.util.FileBase;
import app.ui.util.PathUtils;
import app.utils.FileUtils;
import app.utils.GraphicsUtils;
import ext.app.base.android.common.AppActivity;
import ext.app.base.android.common.NetworkUtils;

import org.renvaren.app.android.common.Popup;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.scripture.layout.ShareDialog;
import org.renvaren.app.lib.common.model.ProgressStyle;
import org.renvaren.app.lib.common.utils.DownloadItem;

/**
 * BaseFragment.java
 *
 * The base of the app's fragments: their activity and session, interface strings and styles,
 * messages and progress dialogs.
 *
 */
public abstract class BaseFragment extends Fragment {

    // The button of each answer, in DialogResult's order: OK, CANCEL, YES, NO, CLOSE
    private static final int[] DIALOG_BUTTONS = {
        DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE,
        DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL
    };

    /**
     * The dialog last shown by showDialog, or null once closed. Only one is kept, so showing a new
     * dialog first dismisses the old one.
     */
    private ProgressDialogHandle progressDialog = null;

    protected AppActivity getBaseActivity() {
        // Null when the fragment is detached. The cast throws ClassCastException if the host is
        // not an AppActivity.
        return (AppActivity) getActivity();
    }

    // The activity when it shows this fragment as a popup, else null
    protected Popup getPopupHost() {
        Activity activity = getActivity();
        return activity instanceof Popup ? (Popup) activity : null;
    }

    protected AppContext getAppContainer() {
        AppActivity activity = getBaseActivity();
        // Null when the fragment is detached, so callers below check for it before reading
        // settings or collections.
        return activity != null ? activity.getSession() : null;
    }

    protected DownloadManager getDownloadManager() {
        // requireContext throws IllegalStateException when the fragment is not attached; the same
        // holds for dpToPx, isNetworkAvailable and loadTypeface.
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
        // Without a session every feature reads as off, so a detached fragment never enables
        // optional behaviour.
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
        // The style's font-family setting is resolved to a Typeface by TextFormatter against the
        // session.
        return styler().getTypeface(requireContext(), session, family);
    }

    public void showMessage(String message) {
        // getActivity is null once the fragment is detached, and the toast is then skipped rather
        // than failing.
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
        Context context = requireContext();
        // The file is handed over as a provider URI with read permission granted, not as a raw
        // file path.
        Uri uri = FileUtils.getProviderUri(context, new File(path));
        intent.setDataAndType(uri, type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // When no installed app handles the type, the exception's message is shown as a toast
            // instead of crashing.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(e.getMessage());
        }
    }

    // A progress dialog when the info has a progress style, else a plain one with its checkbox if it has one
    protected void showDialog(ProgressDialogInfo info) {
        // Closing first keeps a single dialog on screen and in progressDialog.
        closeProgressDialog();
        AlertDialog dialog;
        // Any progress style gives a ProgressDialog. Only INDETERMINATE makes it spin without a
        // value; other styles leave it determinate.
        if (info.getStyle() != null) {
            ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setIndeterminate(info.getStyle() == ProgressStyle.INDETERMINATE);
            dialog = progress;
        } else {
            dialog = new AlertDialog.Builder(getActivity()).create();
        }
        final ProgressDialogHandle handle = new ProgressDialogHandle(dialog);
        final ProgressDialogListener listener = info.getListener();
        dialog.setTitle(info.getTitle());
        dialog.setMessage(info.getMessage());
        // Back and taps outside do not close it; its buttons or closeProgressDialog do.
        dialog.setCancelable(false);
        // The checkbox appears only on plain dialogs with non-empty checkbox text. Its changes
        // reach the listener with id 0.
        if (info.getStyle() == null && PathUtils.isNotEmpty(info.getCheckboxText())) {
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(info.getCheckboxText());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (listener != null) {
                        listener.onCheckboxChanged(handle, 0, checked);
                    }
                }
            });
            // 20 dp of side padding, converted to pixels, lines the checkbox up with the dialog's
            // text.
            int padding = dpToPx(20);
            dialog.setView(checkBox, padding, 0, padding, 0);
        }
        for (final DialogResult result : info.getButtons()) {
            String name = result.name();
            // The label key comes from the enum name: CANCEL becomes "Cancel", which is then
            // translated.
            String label = translate(name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT));
            // DIALOG_BUTTONS is indexed by ordinal, so YES shares the positive slot with OK and NO
            // the negative slot with CANCEL. When both of a pair are given, the later one takes
            // the slot.
            dialog.setButton(DIALOG_BUTTONS[result.ordinal()], label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (listener != null) {
                        listener.onButtonClicked(handle, result);
                    }
                }
            });
        }
        // Stored before show, so isProgressDialogShown and closeProgressDialog can reach the
        // dialog from here on.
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

    /**
     * These hooks return fixed defaults (0, false, true); a subclass overrides those it uses.
     */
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
        // The background comes from the theme value of the same style. An empty value leaves the
        // view's background unchanged, and an unparsable one makes it transparent.
        String background = session.getSettings().getThemeValue(styleName, "background-color");
        if (PathUtils.isNotEmpty(background)) {
            view.setBackgroundColor(GraphicsUtils.parseColorOr(background, Color.TRANSPARENT));
        }
    }

    // The search entry is the item editor's field when the collection being read has its own keyboard
    protected boolean useInlineSearchEntry() {
        AppContext app = getAppContainer();
        Bible bible = (app != null) ? app.getBible() : null;
        // False when there is no session or no collection being read.
        return bible != null && bible.hasEnabledOptions();
    }

    // The search results are a web page, which shows a collection's own text options (font, size, direction…)
    protected boolean isWebResultsEnabled() {
        AppContext app = getAppContainer();
        if (app != null) {
            for (Bible bible : app.getBibles()) {
                // A single collection whose default options are not the defaults is enough to
                // switch the results to a web page.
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

    // A dialog that shows progress, spinning unless its info says otherwise
    protected void showProgressDialog(ProgressDialogInfo info) {
        // The caller's info is changed in place, so a style the caller set is kept, and a reused
        // info keeps INDETERMINATE afterwards.
        if (info.getStyle() == null) {
            info.setStyle(ProgressStyle.INDETERMINATE);
        }
        showDialog(info);
    }

    // The activity when it hears the option chosen in a share dialog, else null
    protected ShareDialog.OnShareOptionSelectedListener getDialogListener() {
        Activity activity = getActivity();
        return activity instanceof ShareDialog.OnShareOptionSelectedListener
                ? (ShareDialog.OnShareOptionSelectedListener) activity : null;
    }

    // The view whose window shows this fragment's popups
    protected View getDialogHost() {
        return getView();
    }

    protected int getScreenWidth() {
        return GraphicsUtils.getScreenWidth(getActivity());
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void lockLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void setRequestedOrientation(int orientation) {
        // Does nothing when the fragment is detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    protected boolean isActionBarVisible() {
        AppActivity activity = getBaseActivity();
        ActionBar actionBar = activity != null ? activity.getSupportActionBar() : null;
        return actionBar != null && actionBar.isShowing();
    }

    /**
     * Shared by all fragments in the process and never reset; it starts at 0.
     */
    private static int fragmentCount = 0;

    // A new id for a fragment's arguments
    public static int nextFragmentId() {
        // Pre-increment, so the first call returns 1, the next 2, and so on.
        return ++fragmentCount;
    }

    protected BaseApplication getApp() {
        return (BaseApplication) requireActivity().getApplication();
    }

    // The features of the app definition
    protected Settings getConfig() {
        // Unlike isEnabled, this throws NullPointerException when there is no session.
        return getAppContainer().getSettings().getFeatures();
    }

    protected AssetManager getAssets() {
        Context context = getContext();
        // Null when the fragment is detached.
        return context != null ? context.getAssets() : null;
    }

    protected void trace(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    // The time (ms) between the screen's updates while it plays
    protected int getRefreshDelay() {
        return 0;
    }

    /**
     * Fetches a downloaded file when it is needed now: copies it from its URL to its path on the
     * device, then says it is finished, or failed.
     */
    public abstract static class DownloadTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Only held here, for callers to read back through getDownloadInfo.
         */
        private final DownloadItem downloadInfo;
        /**
         * Replaced by execute's arguments in doInBackground; before the task runs, the URL and
         * path getters return empty strings.
         */
        private String[] params = {"", ""};
        /**
         * Set only in onPostExecute, so it reads false until the task has finished.
         */
        private boolean failed = false;

        public DownloadTask(DownloadItem info) {
            downloadInfo = info;
        }

        public DownloadItem getDownloadInfo() {
            return downloadInfo;
        }

        public boolean isFailed() {
            return failed;
        }

        // The time (ms) to wait to connect and to read
        protected abstract long getTimeout();

        // The bytes copied at a time
        protected abstract long getBufferSize();

        // Whether the file is to be fetched now
        protected abstract boolean isNeeded();

        protected abstract void onFinished();

        // The URL given to execute()
        protected String getSourceUrl() {
            // execute is expected to get the URL first and the target path second; with fewer
            // arguments these getters throw ArrayIndexOutOfBoundsException.
            return params[0];
        }

        // The path given to execute()
        protected String getTargetPath() {
            return params[1];
        }

        @Override
        protected Boolean doInBackground(String... args) {
            params = args;
            // When nothing is needed, the task reports success without touching the network, so
            // onFinished sees it as done.
            if (!isNeeded()) {
                return true;
            }
            File target = new File(getTargetPath());
            // Bytes go to a sibling ".part" file, so an interrupted copy never sits under the
            // target's name. For example, "audio/a.mp3" is written to "audio/a.mp3.part" and only
            // renamed once complete.
            File part = new File(target.getPath() + ".part");
            // Creates the target's parent folders first, so opening the output stream does not
            // fail on a missing directory.
            FileBase.makeDirs(target.getParent());
            try {
                URLConnection connection = new URL(getSourceUrl()).openConnection();
                // One timeout serves both connecting and reading. By URLConnection's rules, 0
                // means waiting without limit.
                connection.setConnectTimeout((int) getTimeout());
                connection.setReadTimeout((int) getTimeout());
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[(int) getBufferSize()];
                    // read returns -1 at the end of the stream, which ends the loop; a read of 0
                    // bytes just goes round again.
                    for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
                        out.write(buffer, 0, count);
                    }
                }
                // The rename's outcome is the task's result, so a failed rename reports failure.
                return part.renameTo(target);
            } catch (IOException e) {
                Log.e("Download", "Cannot download " + getSourceUrl() + ": " + e.getMessage());
                part.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Runs on the main thread after doInBackground. failed is set before onFinished, so
            // isFailed already reflects this run there.
            failed = !done;
            onFinished();
        }
    }
}
