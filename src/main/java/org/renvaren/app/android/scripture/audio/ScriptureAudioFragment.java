/*
 * Base fragment for scripture screens that finds, downloads and plays chapter audio and builds
 * rows of search-text buttons. A chapter's audio goes through loadChapterAudio. Asset audio is
 * copied to a temp file. DOWNLOAD, FCBH and FOLDER entries that lack a local file are looked up
 * off the main thread by AudioCheckTask, which tells an AudioRequestCallback that the audio is
 * available, must be downloaded, or was not found. Downloads go through queueDownload, which fills
 * in the local path and URL per media type, and then startDownload, which marks the URL busy on
 * the activity, enqueues it with the system DownloadManager and waits for its completion
 * broadcast. Many getters reach the host activity, app, session or audio controller and return
 * null or a default when the activity is gone. The host activity must implement both listener
 * interfaces, which onAttach checks.
 */
package org.renvaren.app.android.scripture.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.faithcomesbyhearing.dbt.model.AudioLocation;

import org.renvaren.app.android.common.AppLibrary;
import org.renvaren.app.android.common.PermissionManager;
import org.renvaren.app.android.common.Popup;
import app.core.TextRenderer;
import app.ui.editor.ItemEditor;
import org.renvaren.app.android.common.ui.BaseFragment;
import org.renvaren.app.android.common.ui.ProgressDialogHandle;
import org.renvaren.app.android.common.ui.ProgressDialogInfo;
import org.renvaren.app.android.common.ui.ProgressDialogListener;
import app.utils.FileUtils;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.components.AudioRequestCallback;
import org.renvaren.app.android.scripture.components.DownloadCallback;
import org.renvaren.app.android.scripture.player.AudioController;
import org.renvaren.app.android.scripture.player.AudioRequest;
import org.renvaren.app.android.scripture.media.AudioStorage;
import org.renvaren.app.android.scripture.media.BookSet;
import org.renvaren.app.android.scripture.media.FcbhAudio;
import org.renvaren.app.android.scripture.player.AudioDownloadManager;
import org.renvaren.app.android.scripture.player.PlaybackState;
import app.ui.model.AudioClip;
import app.ui.model.DialogResult;
import app.ui.model.LabelGroup;
import app.ui.model.LabelPair;
import app.ui.model.MediaEntry;
import org.renvaren.app.lib.common.model.MediaSettings;
import app.ui.model.DownloadMode;
import app.ui.model.MediaType;
import org.renvaren.app.lib.common.model.ProgressStyle;
import org.renvaren.app.lib.common.model.StreamingMode;
import app.share.data.ShareData;
import org.renvaren.app.lib.common.utils.DownloadItem;
import app.ui.util.FileBase;
import app.ui.util.PathUtils;
import org.renvaren.app.lib.common.video.VideoDownloadItem;
import org.renvaren.app.lib.scripture.download.AudioDownload;
import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book;
import app.book.Book2;
import app.book.BookRef;
import app.ui.settings.AppSettings;
import app.reader.base.common.core.model.AudioDownloadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.renvaren.app.lib.common.analytics.AnalyticsEventShareContent;

/**
 * Subclasses build the actual screens: they override the empty hooks onSearchTextChosen,
 * onDownloadComplete, onDownloadStarted and onDownloadFinished, and may return true from
 * useRelativeButtonLayout to stack search buttons from the right.
 */
public abstract class ScriptureAudioFragment extends BaseFragment {
    /**
     * Set in onAttach from the host activity and called in onDestroy, so it is non-null for as
     * long as the fragment is attached.
     */
    private OnFragmentDestroyedListener destroyedListener;
    /**
     * Called by prepareSession when no session can be found.
     */
    private OnNeedToReloadLibraryListener reloadListener;
    /**
     * The loading dialog made by showLoadingDialog. It is kept so it can be dismissed before a new
     * one is made, or by dismissProgressDialog. It is not set back to null after dismissal.
     */
    private org.renvaren.app.android.common.components.LoadingDialog progressDialog = null;
    /**
     * Cached session: getSession fills it lazily from the activity, and setSession can replace it.
     */
    protected AppContext projectSession;
    /**
     * Labels of the search buttons, in the order their ids were given, so the button with id n
     * maps to element n-1.
     */
    private List<LabelPair> buttonItems;
    /**
     * Null until populateSearchButtons first builds buttons; refreshSearchButtons does nothing
     * while it is null.
     */
    private List<TextView> buttonViews = null;
    /**
     * Reloaded on every populateSearchButtons call and passed to each button's styling.
     */
    private Typeface buttonTypeface = null;

    /**
     * Implemented by the host activity, which is told when this fragment is destroyed, after the
     * base onDestroy has run.
     */
    public interface OnFragmentDestroyedListener {
        void onFragmentDestroyed(ScriptureAudioFragment fragment);

    }

    /**
     * Implemented by the host activity to rebuild the library when prepareSession finds no
     * session.
     */
    public interface OnNeedToReloadLibraryListener {
        void reloadLibrary();
    }

    /**
     * Replaces the cached session; getSession then returns it instead of asking the activity.
     */
    public void setSession(AppContext session) {
        projectSession = session;
    }

    /**
     * Each click finds its label from the button's view id. Ids start at 1 in
     * populateSearchButtons, so id 3 reads buttonItems element 2, whose value is unescaped and
     * passed to onSearchTextChosen.
     */
    private void bindButtonClick(org.renvaren.app.android.common.components.ButtonView button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // The view id must stay in step with buttonItems; an id with no matching element
                // throws IndexOutOfBoundsException.
                String text = PathUtils.unescape(buttonItems.get(id - 1).getValue());
                onSearchTextChosen(text);
            }
        });
    }

    /**
     * Builds one styled search button. The layout params type must match the parent: LinearLayout
     * params for scrolling rows, or RelativeLayout params, to which populateSearchButtons later
     * adds position rules.
     */
    private org.renvaren.app.android.common.components.ButtonView createSearchButton(int buttonWidth, int buttonHeight, int margin, int padding, boolean useRelativeLayout) {
        org.renvaren.app.android.common.components.ButtonView searchButton = new org.renvaren.app.android.common.components.ButtonView(getActivity());
        ViewGroup.MarginLayoutParams buttonLayoutParams;

        if (!useRelativeLayout) {
            buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            ((LinearLayout.LayoutParams)buttonLayoutParams).setMargins(margin, margin, margin, margin);
        } else  {
            buttonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            ((RelativeLayout.LayoutParams)buttonLayoutParams).setMargins(margin, margin, margin, margin);
        }

        searchButton.setLayoutParams(buttonLayoutParams);
        // Padding sits inside the fixed width and height given above, so it shrinks the room for
        // the label.
        searchButton.setPadding(padding, padding, padding, padding);
        searchButton.setSingleLine();
        searchButton.setGravity(Gravity.CENTER);
        // This applies the 'search-input-buttons' style. populateSearchButtons ends with
        // refreshSearchButtons, which afterwards applies 'ui.search.buttons' to every button.
        applyStyle(getSession(), searchButton, "search-input-buttons", buttonTypeface);
        return searchButton;
    }

    /**
     * Sorts the list in place by ascending priority, so a location with priority 1 comes before
     * one with priority 2. Collections.sort is stable, so entries with equal priority keep their
     * order.
     */
    final void sortByPriority(List<AudioLocation> locations) {
        Collections.sort(locations, new Comparator<AudioLocation>() {
            @Override
            public int compare(AudioLocation a1, AudioLocation a2) {
                return Integer.valueOf(a1.getPriority()).compareTo(a2.getPriority());
            }
        });
    }

    /**
     * Both casts run as soon as the fragment attaches. A host activity that lacks either interface
     * fails at once with a ClassCastException naming the missing interface, rather than failing
     * later at first use.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            destroyedListener = (OnFragmentDestroyedListener)activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentDestroyedListener");
        }

        try {
            reloadListener = (OnNeedToReloadLibraryListener)activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnNeedToReloadLibraryListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyedListener.onFragmentDestroyed(this);
    }

    /**
     * queueDownload calls this for FCBH downloads that are not yet completed. The entry's id is
     * handed on first, and then an FcbhCallback that holds this fragment, the download and the
     * caller's callback.
     */
    protected void fetchFileInBackground(MediaEntry entry, AudioDownload download,
               boolean showLoading, DownloadCallback callback) {
        FcbhCallback fcbhCallback;

        c.a.a.d_2.d(entry.getId());

        // When asked for, the loading dialog is shown before the callback is built and handed on;
        // showLoadingDialog dismisses any earlier dialog first.
        if (showLoading) {
            showLoadingDialog();
        }

        fcbhCallback = new FcbhCallback(this, download, callback);

        c.a.a.d_2.b(fcbhCallback);
    }

    /**
     * Drops any folder from the given name and puts the bare name in place of every '%filename%'
     * in the library's audio path pattern. For example, pattern 'audio/%filename%' with
     * 'x/y/ch1.mp3' gives 'audio/ch1.mp3'.
     */
    protected void playAudioFile(String filename) {
        AppLibrary library = getAppLibrary();
        String filenameOnly = PathUtils.getFileName(filename);
        String path = library.getAudioPath();

        if (PathUtils.isNotEmpty(path)) {
            String pathname = path.replaceAll("%filename%", filenameOnly);

            openFile(pathname);
        } else {
            showMessage(translate("Audio_File_Not_Found"));
        }
    }

    /**
     * Finds where a chapter's main clip lives and tells the callback once the clip can be read, or
     * leaves that to AudioCheckTask. Local DOWNLOAD, FCBH and FOLDER clips whose file exists are
     * reported at once. Any other media type returns without calling back.
     */
    protected void loadChapterAudio(Book chapter, AudioRequestCallback callback) {
        AudioClip clip = chapter.getMainItem();
        MediaEntry entry = getSession().getMediaEntryFor(clip);
        AudioRequest request;

        request = new AudioRequest(getSessionBook(), entry, clip, null, false);

        switch (entry.getType()) {
            case ASSETS:
                // Asset audio is always copied to the same temp file, input.mp3, so each call
                // overwrites the previous copy.
                String dstPath = FileUtils.joinPath(getTempMediaDirectory(), "input.mp3");
                // A local clip is copied from its source; any other clip is copied from its file
                // name.
                String srcPath = clip.isLocal()? clip.getSource() : clip.getFilename();

                FileUtils.copyAsset(getScriptureActivity(), srcPath, dstPath);
                // The clip is pointed at the copy, so the callback receives a real file path.
                request.getAudioClip().setFilePath(dstPath);
                break;
            case FCBH:
            case DOWNLOAD:
            case FOLDER: {
                // The clip counts as present only if it is flagged local and its file path exists
                // on disk.
                boolean hasAudio = clip.isLocal() && FileBase.exists(clip.getFilePath());

                if (!hasAudio) {
                    // The task reports to the callback itself, so this method returns here and
                    // skips the direct call below.
                    new AudioCheckTask(request, callback).execute();
                    return;
                }
                break;
            }
            default:
                return;
        }

        callback.onAudioFileAvailable(request);
    }

    /**
     * VIDEO requests get the video message; AUDIO and any other type get the audio message.
     */
    private String getLookingForMessage(AudioRequest request) {
        String key;

        switch (request.getType()) {
            case VIDEO:
                key = "Video_Looking_For_File";
                break;

            case AUDIO:
            default:
                key = "Audio_Looking_For_File";
        }

        return translate(key);
    }

    /**
     * Looks for a stored file for a request on a background thread and routes the outcome to the
     * callback. A found path means the audio is available. Otherwise finish reports that a
     * download is required for DOWNLOAD and FCBH entries, or that the file was not found for other
     * types.
     */
    protected class AudioCheckTask extends AsyncTask<String, Integer, String> {
        private final AudioRequest request;
        private final AudioRequestCallback callback;
        /**
         * Set by finish so that the callback gets at most one outcome, even if finish is reached
         * twice.
         */
        private boolean finished = false;

        public AudioCheckTask(AudioRequest request, AudioRequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        /**
         * Runs on the main thread instead of onPostExecute when the task was cancelled, for
         * example by the dialog's Cancel button. Download-type entries still report that a
         * download is required. Other types report nothing, because isCancelled is now true.
         */
        @Override
        protected void onCancelled(String result) {
            finish();
        }

        /**
         * An indeterminate dialog with only a Cancel button; pressing it cancels the task with
         * interruption allowed.
         */
        private void showProgressDialog() {
            ProgressDialogInfo dialogInfo = new ProgressDialogInfo("", getLookingForMessage(request));
            dialogInfo.setStyle(ProgressStyle.INDETERMINATE);
            dialogInfo.setButtons(EnumSet.of(DialogResult.CANCEL));
            dialogInfo.setListener(new ProgressDialogListener() {
                @Override
                public void onCheckboxChanged(ProgressDialogHandle handle, int progress, boolean done) {
                }

                @Override
                public void onButtonClicked(ProgressDialogHandle handle, DialogResult result) {
                    cancel(true);
                }
            });

            showDialog(dialogInfo);
        }

        /**
         * The searching dialog is shown unless the entry may be streamed and the library also has
         * content for the request type. For example, a streamable entry with no content still
         * shows the dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MediaEntry entry = request.getSource();
            boolean streamable = isStreamingAllowed(entry);
            boolean hasContent = getAppLibrary().isAvailable(request.getType());

            if (!streamable || !hasContent) {
                showProgressDialog();
            }
        }

        private void finish() {
            if (!finished) {
                MediaEntry entry = request.getSource();
                MediaType type = entry.getType();

                // Download-type entries report that a download is required even after
                // cancellation.
                if (type == MediaType.DOWNLOAD || type == MediaType.FCBH) {
                    callback.onAudioDownloadRequired(request);
                } else if (!isCancelled()) {
                    callback.onAudioFileNotFound(request);
                }

                finished = true;
            }
        }

        /**
         * Runs on the main thread with the result of doInBackground. A non-empty path reports the
         * request as available, because doInBackground has already updated the clip. A null or
         * empty path goes to finish.
         */
        @Override
        protected void onPostExecute(String filename) {
            // Any progress dialog still shown is closed before the callback runs.
            if (isProgressDialogShown()) {
                closeProgressDialog();
            }

            if (PathUtils.isNotEmpty(filename)) {
                callback.onAudioFileAvailable(request);
            } else {
                finish();
            }
        }

        /**
         * Runs off the main thread. Returns null when there is no audio storage, when nothing is
         * found, or when the request type is neither AUDIO nor VIDEO.
         */
        @Override
        protected String doInBackground(String... params) {
            AudioStorage storage = getAudioStorage();
            String path = null;

            if (storage != null) {
                AudioClip clip;

                switch (request.getType()) {
                    case AUDIO:
                        clip = request.getAudioClip();
                        path = storage.getPathFor(request.getBookId(),
                                request.getSource(), clip.getFilename());

                        // On a hit the clip is updated in place, so the request already points at
                        // the local file when onPostExecute reports it.
                        if (PathUtils.isNotEmpty(path)) {
                            clip.setFilePath(path);
                            clip.setLocal(true);
                        }
                        break;
                    case VIDEO:
                        path = storage.getVideoPath(request.getVideoRef());
                        break;
                }
            }

            return path;
        }
    }

    /**
     * Dismisses any earlier loading dialog first, so the field only ever refers to the newest one.
     */
    protected void showLoadingDialog() {
        dismissProgressDialog();
        progressDialog = org.renvaren.app.android.common.components.LoadingDialog.create(getActivity());
    }

    /**
     * Restyles every built button with the current typeface; before populateSearchButtons has
     * built any buttons, it does nothing.
     */
    protected void refreshSearchButtons() {
        if (buttonViews != null) {
            for (TextView button : buttonViews) {
                applyStyle(getSession(), button, "ui.search.buttons", buttonTypeface);
            }
        }
    }

    /**
     * The library resolves the app container's data folder into the folder that getExportFileName
     * writes into.
     */
    protected String getStorageDirectory() {
        AppLibrary library = getAppLibrary();

        return library.resolveDir(getAppContainer().getDataDir());
    }

    /**
     * Uses the app's external files folder, or internal storage when getExternalFilesDir returns
     * null because shared storage is not available. Either way the result ends in temp/media.
     */
    public String getTempMediaDirectory() {
        File externalDir = getScriptureActivity().getExternalFilesDir(null);
        File tempDir = externalDir != null?
                externalDir : getScriptureActivity().getFilesDir();

        return FileUtils.joinPath(tempDir.getAbsolutePath(), "temp", "media");
    }

    /**
     * Returns true only when write access to external storage is already granted. Otherwise it
     * starts the request with the given code and returns false, and the answer arrives later
     * through the activity's permission result.
     */
    protected boolean checkPermission(int requestId) {
        PermissionManager permissions = new PermissionManager(getActivity());
        boolean hasPermission;

        if (!permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
             permissions.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestId);
            hasPermission = false;
        } else {
            hasPermission = true;
        }

        return hasPermission;
    }

    /**
     * Each step allows for null: no edit text, a detached fragment or a missing input service
     * makes the call do nothing.
     */
    protected void hideKeyboard(EditText editText) {
        if (editText != null) {
            Activity activity = getActivity();

            if (activity != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Uses the same null checks as hideKeyboard, and also leaves the keyboard hidden while the
     * entry is read-only.
     */
    protected void showKeyboard(EditText editText) {
        if (editText != null && !isEntryReadOnly()) {
            Activity activity = getActivity();

            if (activity != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    /**
     * Replaces the selected range with the value, or inserts the value at the cursor when nothing
     * is selected, and then puts the cursor after the inserted text. For example, 'abcd' with
     * selection 1..3 and value 'X' gives 'aXd' with the cursor at 2.
     */
    protected void insertTextAtCursor(String value, EditText edit) {
        String original = edit.getText().toString();
        int start = edit.getSelectionStart();

        String newText = original.substring(0, start)
                + value + original.substring(edit.getSelectionEnd());

        edit.setText(newText);
        edit.setSelection(start + value.length());
    }

    /**
     * Hook for subclasses that receives the unescaped value of a clicked search button; it does
     * nothing here.
     */
    protected void onSearchTextChosen(String text) {
    }

    /**
     * A null entry needs no permission and counts as granted; otherwise the permission manager
     * decides, using the given request code.
     */
    protected boolean checkStoragePermission(MediaEntry entry, int code) {
        return entry != null? new PermissionManager(getActivity()).hasMediaPermission(entry, code) : true;
    }

    /**
     * Asks the host to reload the library when neither the cache nor the activity gives a session.
     */
    protected void prepareSession() {
        if (!hasSession()) {
            reloadListener.reloadLibrary();
        }
    }

    /**
     * Read-only only when the session's bible exists, its default options are enabled, and the
     * item editor reports read-only; every other case counts as editable.
     */
    protected boolean isEntryReadOnly() {
        Bible bible = getSession().getBible();
        boolean readOnly = false;

        if (bible != null && bible.getDefaultOptions().isEnabled()) {
            readOnly = getItemEditor().isReadOnly();
        }

        return readOnly;
    }

    /**
     * Uses the older text clipboard below Honeycomb and plain-text ClipData from Honeycomb on.
     * Returns false only when an exception is thrown, so a missing clipboard service still returns
     * true.
     */
    @SuppressLint("NewApi")
    public boolean copyToClipboard(Context context, String text) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    clipboard.setText(text);
                }
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        context. getSystemService(Context.CLIPBOARD_SERVICE);

                android.content.ClipData clip = android.content.ClipData.newPlainText(
                        "Copied Text", text);

                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Hook called from queueDownload's FCBH callback with the original dialog and keep-open flags;
     * it does nothing here.
     */
    protected void onDownloadComplete(AudioDownload download, boolean showDialog, boolean keepOpen) {
    }

    /**
     * Looks up a media entry by key in the session settings' media list.
     */
    protected MediaEntry getMediaEntry(String key) {
        return getSettings().getMediaList().getEntry(key);
    }

    protected MediaEntry getMediaEntryFor(AudioClip clip) {
        return getSession().getMediaEntryFor(clip);
    }

    /**
     * Hands a download to the system DownloadManager, with at most one download per URL at a time.
     * The URL is marked on the activity before enqueueing. It is unmarked when the completion
     * broadcast arrives, or when enqueueing is refused with a SecurityException.
     */
    protected void startDownload(DownloadItem download, boolean showDialog, boolean keepOpen) {
        String url = download.getUrl();

        // A URL already being downloaded is ignored, so repeated requests do not queue duplicates.
        if (getScriptureActivity().isDownloading(url)) {
            return;
        }

        getScriptureActivity().markDownloading(url);

        MediaEntry entry = getMediaEntry(download.getMediaKey());
        AudioStorage mediaStore = getAudioStorage();
        String localPath = mediaStore.getPath(entry);
        String filename = download.getFileName();
        String outputPath = "file://" + localPath + "/" + filename;

        Log.i("Audio", "Download file: " + filename);

        Uri source = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(source);

        // Creates the target folder so that the destination's parent folder exists.
        FileBase.makeDirs(localPath);
        request.setDestinationUri(Uri.parse(outputPath));

        // When the 'audio-no-media-file' feature is on, the storage folder also gets a no-media
        // marker file.
        if (isEnabled("audio-no-media-file")) {
            mediaStore.createNoMediaFile(localPath);
        }

        request.setTitle(getDownloadingMessage(download));
        // The notification shows the downloading message as its title and the app's label as its
        // description.
        request.setDescription(getString(getActivity().getApplicationInfo().labelRes));

        try {
            long id = getDownloadManager().enqueue(request);

            // Only the latest id is stored in the settings, so each new download overwrites the
            // previous id.
            getSettings().setDownloadId(id);
            // The receiver is registered after enqueueing, keyed by the id that enqueue just
            // returned.
            watchDownload(id, download);

            // onDownloadStarted is called only when a dialog was asked for.
            if (showDialog) {
                onDownloadStarted(download, localPath, keepOpen);
            }
        } catch(SecurityException ex) {
            // Freeing the URL lets a later attempt try again.
            getScriptureActivity().unmarkDownloading(url);
            ex.printStackTrace();
            showMessage("ERROR: Permission denied to download file");
        }
    }

    protected void onDownloadStarted(DownloadItem item, String path, boolean keepOpen) {
    }

    // The download manager says when a download ends, done or failed: its URL is free again,
    // and a file that is there is taken up
    private void watchDownload(final long id, final DownloadItem download) {
        final ScriptureActivity activity = getScriptureActivity();

        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every completion broadcast reaches every registered receiver, so the id check
                // limits this receiver to its own download.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                    // The receiver unregisters itself on its first match, so it handles only one
                    // broadcast.
                    activity.unregisterReceiver(this);
                    activity.unmarkDownloading(download.getUrl());

                    // The fragment may have been detached by the time the download ends, so
                    // onDownloadFinished is called only while the fragment is still added.
                    if (isAdded() && FileBase.exists(getDownloadTarget(download))) {
                        onDownloadFinished(download);
                    }
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    protected void onDownloadFinished(DownloadItem download) {
    }

    /**
     * Prepares a download according to its media type and then starts it. FCBH items that are not
     * yet completed go through fetchFileInBackground, whose callback calls onDownloadComplete, and
     * never reach startDownload. A completed FCBH item goes on to startDownload. Any other type
     * returns without downloading.
     */
    protected void queueDownload(final DownloadItem download, final boolean showDialog,
                                     final boolean keepOpen) {
        MediaEntry entry = getMediaEntry(download.getMediaKey());

        switch (entry.getType()) {
            case FCBH:
                if (!download.isCompleted()) {
                    DownloadCallback callback = new DownloadCallback() {
                        @Override
                        public void onDownloaded(AudioDownload download) {
                            onDownloadComplete(download, showDialog, keepOpen);
                        }
                    };

                    // The cast requires that FCBH items are AudioDownload instances.
                    fetchFileInBackground(entry, (AudioDownload)download, showDialog, callback);
                    return;
                }
                break;

            case DOWNLOAD:
                String localPath = getLocalPath(entry, download.getFileName());
                download.setLocalPath(localPath);
                // Completed items keep whatever URL they already have.
                if (!download.isCompleted()) {
                    download.setUrl(getAudioUrl(entry, download.getFileName()));
                }
                // For example, an entry with an empty URL makes getAudioUrl return null, so the
                // method stops here and shows the missing-file message.
                if (download.getUrl() == null) {
                    reportMissingAudio(download.getFileName());
                    return;
                }
                break;

            default:
                return;
        }

        startDownload(download, showDialog, keepOpen);
    }

    /**
     * For audio, '%book' in the translated text is replaced by the book's full title and
     * '%chapter' by the chapter number, and a null translation becomes empty. For example,
     * 'Downloading %book %chapter' with book 'John' and chapter 3 gives 'Downloading John 3'.
     * Other items use the video text unchanged.
     */
    protected String getDownloadingMessage(DownloadItem item) {
        String downloadingMessage;

        if (item instanceof AudioDownload) {
            AudioDownload audio = (AudioDownload)item;

            downloadingMessage = translate("Audio_Downloading");
            downloadingMessage = (downloadingMessage != null? downloadingMessage : "");

            downloadingMessage = downloadingMessage
                    .replaceAll("%book", audio.getBook().getFullTitle())
                    .replaceAll("%chapter", Integer.toString(audio.getChapter()));
        } else {
            downloadingMessage = translate("Video_Downloading");
        }


        return downloadingMessage;
    }

    /**
     * Only VideoDownloadItem gets the video title; every other item gets the audio title.
     */
    protected String getDownloadTitle(DownloadItem item) {
        String title;

        if (item instanceof VideoDownloadItem) {
            title = translate("Video_Download_Title");
        } else {
            title = translate("Audio_Download_Title");
        }

        return title;
    }

    /**
     * Builds an export path in the storage folder that is not yet in use. When the book is found,
     * the name is its language value, or its short title when that is empty, with spaces turned
     * into underscores, then chapter and verse. For example, 'eng', chapter 3, verse 16 and ext
     * 'mp3' give 'eng_3_16.mp3'. Without the book, the name is a yyyyMMdd-HHmmss timestamp.
     */
    protected String getExportFileName(BookRef ref, String ext) {
        Bible bible = getSession().findBible(ref.getBibleId());
        Book2 book = bible != null? bible.findBook(ref.getBookId()) : null;
        String filename;

        if (book != null) {
            filename = book.getLang();
            filename = (PathUtils.isEmpty(filename)? book.getShortTitle() : filename)
                    .replace(" ", "_");

            filename += "_" + ref.getChapter() + "_" + ref.getVerse();
        } else {
            Calendar today = Calendar.getInstance();
            // Locale.US keeps the timestamp in ASCII digits whatever the device locale is.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

            filename = format.format(today.getTime());
        }

        String baseDir = getStorageDirectory();
        String basePath = FileUtils.joinPath(
                baseDir, filename + "." + ext);

        int index = 0;

        // Append a counter until the file name is not yet taken
        while(FileBase.exists(basePath)) {
            baseDir = getStorageDirectory();
            // For example, if 'eng_3_16.mp3' and 'eng_3_16 (1).mp3' both exist, the result is
            // 'eng_3_16 (2).mp3'.
            basePath = FileUtils.joinPath(
                    baseDir, filename + " (" + (++index) + ")." + ext);
        }

        return basePath;
    }

    /**
     * Returns null unless the session's bible exists with default options enabled. Then the
     * keyboard with the options' id is looked up in the settings' items, and that lookup can also
     * give null.
     */
    protected ShareData getCurrentKeyboard() {
        Bible bible = getSession().getBible();
        ShareData keyboard = null;

        if (bible != null) {
            if (bible.getDefaultOptions().isEnabled()) {
                String code = bible.getDefaultOptions().getKeyboardId();

                keyboard = getSettings().getItems().findByKbId(code);
            }
        }

        return keyboard;
    }

    protected MediaSettings getMediaSettings() {
        return getSettings().getMediaSettings();
    }

    protected BookSet getBookSet() {
        ScriptureActivity activity = getScriptureActivity();

        return activity != null? activity.getBookSet() : null;
    }

    /**
     * Caches the activity's session on the first lookup that succeeds. While the activity is
     * absent the result stays null and is retried on the next call.
     */
    protected AppContext getSession() {
        if (projectSession == null) {
            projectSession = getScriptureActivity() != null?
                    getScriptureActivity().getSession() : null;
        }

        return projectSession;
    }

    protected ScriptureApp getScriptureApp() {
        ScriptureActivity activity = getScriptureActivity();

        return activity != null? activity.getScriptureApp() : null;
    }

    protected AppLibrary getAppLibrary() {
        return getScriptureApp().getAppLibrary();
    }

    protected AudioStorage getAudioStorage() {
        ScriptureApp host = getScriptureApp();

        return host != null? host.getAudioStorage() : null;
    }

    protected Annotation getPassageStart() {
        AppContext session = getSession();

        return session != null? session.getStartAnnotation() : null;
    }

    protected Annotation getPassageEnd() {
        AppContext session = getSession();

        return session != null? session.getEndAnnotation() : null;
    }

    /**
     * A null book gives null; otherwise the book finds the audio for the given chapter.
     */
    protected Book getChapterAudio(Book2 book, Annotation chapter) {
        return book != null? book.getAudioFor(chapter) : null;
    }

    protected int getChapterCount() {
        return getPopupHost().getChapterCount();
    }

    protected ItemEditor getItemEditor() {
        return getBaseActivity().getItemEditor();
    }

    protected TextRenderer getTextRenderer() {
        return getScriptureApp().getTextRenderer();
    }

    protected Book2 getSessionBook() {
        AppContext session = getSession();

        return session != null? session.getCurrentBook() : null;
    }

    protected MediaEntry getChapterAudioSource(Book chapter) {
        return chapter != null? getMediaEntryFor(chapter.getPrimaryItem()) : null;
    }

    /**
     * Null when there is no audio controller; getSecondaryPlayer below works the same way.
     */
    protected MediaPlayer getCurrentPlayer() {
        AudioController controller = getAudioController();

        return controller != null? controller.getPlayer() : null;
    }

    protected MediaPlayer getSecondaryPlayer() {
        AudioController controller = getAudioController();

        return controller != null? controller.getSecondaryPlayer() : null;
    }

    protected int getLineSpacingSetting() {
        return getPopupHost().getLineSpacing();
    }

    protected int getTextSizeSetting() {
        return getPopupHost().getTextSize();
    }

    protected ScriptureActivity getScriptureActivity() {
        return (ScriptureActivity)getBaseActivity();
    }

    /**
     * Reports OFF rather than null when there is no controller, so callers can compare states
     * directly; isPlaying relies on this.
     */
    protected PlaybackState getPlayerState() {
        AudioController controller = getAudioController();

        return controller != null? controller.getState() :
                PlaybackState.OFF;
    }

    protected PlaybackState getSecondaryPlayerState() {
        AudioController controller = getAudioController();

        return controller != null? controller.getSecondaryState() :
                PlaybackState.OFF;
    }

    protected void pausePlayback() {
        AudioController controller = getAudioController();

        if (controller != null) {
            controller.pause();
        }
    }

    /**
     * False when there is no controller.
     */
    protected boolean isPlayerPrepared() {
        AudioController controller = getAudioController();

        return controller != null? controller.isPrepared() : false;
    }

    protected boolean isShowAudioPlayer() {
        return getPopupHost().isShowAudioPlayer();
    }

    protected AudioController getAudioController() {
        ScriptureActivity activity = getScriptureActivity();

        return activity != null? activity.getAudioController() : null;
    }

    /**
     * Does nothing when no loading dialog has been made; the field still holds the dismissed
     * dialog afterwards.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Without a popup host this returns false. It is therefore not simply the opposite of
     * isPopupActive, which also returns false in that case.
     */
    protected boolean isPopupHidden() {
        Popup popup = getPopupHost();

        return popup != null? !popup.isPopupShowing() : false;
    }

    /**
     * Falls back to 0 when there is no popup host.
     */
    @Override
    protected int getFlagValue() {
        Popup popup = getPopupHost();

        return popup != null? popup.getFlagValue() : 0;
    }

    /**
     * Reads a style property in dp and uses the default when the property parses to zero or less,
     * then converts the result to pixels. For example, a missing 'width' for 'ui.search.buttons'
     * with default 30 gives dpToPx(30).
     */
    protected int getSizeSetting(String name, String property, int defaultValue) {
        int result = PathUtils.toInt(getSettings().getStyleProperty(name, property));

        if (result <= 0) {
            result = defaultValue;
        }

        return dpToPx(result);
    }

    /**
     * Null without a session, so callers that chain calls on the result need a session first.
     */
    protected AppSettings getSettings() {
        return hasSession() ? projectSession.getSettings() : null;
    }

    @Override
    protected int getBarMode() {
        return getPopupHost().getBarMode();
    }

    protected boolean isAutoPlayEnabled() {
        return getPopupHost().isAutoPlayEnabled();
    }

    protected boolean isPlaying() {
        return getPlayerState() == PlaybackState.PLAYING;
    }

    /**
     * Logs and sends a share event only for a non-null ref when share analytics are enabled in the
     * app container's settings. The bible id is added when the ref has one. Book id and chapter
     * are added together only when the ref has a chapter, and the verse only when it has a verse.
     */
    protected void trackShareContent(String contentType, BookRef ref) {
        AppContext app = getAppContainer();

        if (ref != null && app.getSettings().getShareAnalytics().isEnabled()) {
            Log.i("AB-Analytics", String.format("TrackShareContent: type=%s, ref=%s", contentType, ref.getDisplayName()));

            AnalyticsEventShareContent event = new AnalyticsEventShareContent();

            event.withAttribute("contentType", contentType);

            if (ref.hasBibleId()) {
                event.withAttribute("bookCol", ref.getBibleId());
            }

            if (ref.hasChapter()) {
                event.withAttribute("bookId", ref.getBookId());
                event.withAttribute("chapter", ref.getChapter());
            }

            if (ref.hasVerse()) {
                event.withAttribute("verse", ref.getVerse());
            }

            getBaseActivity().getAnalytics().trackEvent(event);
        }
    }

    /**
     * Compares the stored 'layout-direction' preference, default 0, with
     * View.LAYOUT_DIRECTION_RTL. Because 0 is LAYOUT_DIRECTION_LTR, an unset preference means left
     * to right.
     */
    protected boolean isRightToLeftLayout() {
        return getSettings().getPreferences().getInt("layout-direction", 0) ==
                View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Subclasses return true to place each group's buttons in a RelativeLayout stacked from the
     * right edge, instead of a horizontally scrolling row.
     */
    protected boolean useRelativeButtonLayout() {
        return false;
    }

    /**
     * Builds one row per label group in the given layout, but only while that layout is empty;
     * later calls only reload the typeface and restyle the existing buttons. Button ids run from 1
     * across all groups and stay in step with buttonItems, which bindButtonClick relies on. Sizes
     * come from the 'ui.search.buttons' style, 30 by 35 dp by default, with 2 dp margins and 1 dp
     * padding.
     */
    protected void populateSearchButtons(LinearLayout linearLayout) {
        ArrayList<LabelGroup> labelGroups = getSession().getSettings().getLabelGroups();
        boolean useRelativeLayout = useRelativeButtonLayout();

        buttonTypeface = loadTypeface(getSession(),
            "ui.search.buttons");

        if (labelGroups != null && linearLayout != null) {
            int margin = dpToPx(2);
            int padding = dpToPx(1);
            int buttonWidth = getSizeSetting("ui.search.buttons", "width", 30);
            int buttonHeight = getSizeSetting("ui.search.buttons", "height", 35);
            int buttonId = 1;

            // The container is forced to left to right, so rows keep their order whatever the
            // app's layout direction.
            ViewCompat.setLayoutDirection(linearLayout, ViewCompat.LAYOUT_DIRECTION_LTR);

            if (linearLayout.getChildCount() == 0) {
                // Both lists are created fresh only when buttons are built, so their indexes match
                // the new ids.
                buttonItems = new ArrayList<>();
                buttonViews = new ArrayList<>();

                for (LabelGroup group : labelGroups) {
                    ViewGroup groupLayout;

                    if (!useRelativeLayout) {
                        // Each group's row scrolls sideways when its buttons do not fit.
                        HorizontalScrollView scrollView = new HorizontalScrollView(getActivity());
                        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        linearLayout.addView(scrollView);

                        LinearLayout horizontalLayout = new LinearLayout(getActivity());
                        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                        scrollView.addView(horizontalLayout);

                        groupLayout = horizontalLayout;
                    } else {
                        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        ));

                        linearLayout.addView(relativeLayout);
                        groupLayout = relativeLayout;
                    }

                    org.renvaren.app.android.common.components.ButtonView previousButton = null;
                    RelativeLayout.LayoutParams buttonLayoutParams;

                    for (LabelPair label : group.getItems()) {

                        org.renvaren.app.android.common.components.ButtonView button = createSearchButton(
                            buttonWidth, buttonHeight, margin, padding, useRelativeLayout);
                        button.setText(PathUtils.unescape(label.getLabel()));

                        button.setId(buttonId++);

                        // In relative mode the first button is pinned to the right edge and each
                        // later button goes to the left of the one before. A group 'A', 'B', 'C'
                        // therefore reads 'C B A' from left to right.
                        if (useRelativeLayout) {
                            buttonLayoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();

                            if (previousButton != null) {
                                buttonLayoutParams.addRule(RelativeLayout.LEFT_OF, previousButton.getId());
                            } else {
                                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                        }

                        groupLayout.addView(button);
                        bindButtonClick(button);
                        buttonItems.add(label);
                        buttonViews.add(button);

                        previousButton = button;
                    }
                }
            }

            // Runs on every call, including when the buttons already existed, so they pick up the
            // typeface that was just loaded.
            refreshSearchButtons();
        }
    }

    @Override
    protected boolean isPopupActive() {
        Popup popup = getPopupHost();

        return popup != null && popup.isPopupShowing();
    }

    /**
     * AUTOMATIC always streams. AUTOMATIC_IF_WIFI streams only when a network is available and
     * Wi-Fi is connected. Any other mode does not stream.
     */
    protected boolean isStreamingNow() {
        StreamingMode mode = getSettings().getStreamingMode();
        boolean shouldStream;

        switch (mode) {
            case AUTOMATIC:
                shouldStream = true;
                break;
            case AUTOMATIC_IF_WIFI:
                shouldStream = isNetworkAvailable() && AppLibrary.isWifiConnected(requireContext());
                break;
            default:
                shouldStream = false;
        }

        return shouldStream;
    }

    /**
     * Only DOWNLOAD and FCBH entries that list STREAM can stream. An entry that offers STREAM
     * without DOWNLOAD always streams. When both are offered, the 'audio-access-method' setting,
     * whose default is the DOWNLOAD value, decides, and isStreamingNow can also allow it. For
     * example, with both modes, the setting at download and AUTOMATIC_IF_WIFI on Wi-Fi, streaming
     * is allowed.
     */
    protected boolean isStreamingAllowed(MediaEntry entry) {
        boolean streamingAllowed = false;

        if (entry != null && (entry.getType() == MediaType.DOWNLOAD || entry.getType() == MediaType.FCBH)) {
            Set<DownloadMode> modes = entry.getModes();

            if (modes.contains(DownloadMode.STREAM)) {
                boolean allowStream;

                if (modes.contains(DownloadMode.DOWNLOAD)) {
                    String accessMethod = getMediaSettings().getString("audio-access-method",
                        DownloadMode.DOWNLOAD.getValue());

                    // The user's access method, or the app's rule for streaming on the network it has now
                    allowStream = DownloadMode.fromValue(accessMethod) == DownloadMode.STREAM || isStreamingNow();
                } else {
                    allowStream = true;
                }

                if (allowStream) {
                    streamingAllowed = true;
                }
            }
        }

        return streamingAllowed;
    }

    /**
     * Ready once the host activity reports that it has loaded.
     */
    @Override
    protected boolean isReady() {
        return getScriptureActivity().isLoaded();
    }

    protected boolean hasSession() {
        return getSession() != null;
    }

    // Where a download from the source is kept
    protected String getLocalPath(MediaEntry entry, String fileName) {
        return FileUtils.joinPath(getAudioStorage().getPath(entry), fileName);
    }

    protected AudioDownloadManager getAudioDownloadManager() {
        ScriptureApp app = getScriptureApp();

        return app != null? app.getAudioDownloadManager() : null;
    }

    protected Annotation getCurrentChapter() {
        return getSession().getCurrentChapter();
    }

    protected boolean isAudioOn() {
        AudioController controller = getAudioController();

        return controller != null && controller.isEnabled();
    }

    protected void turnAudioOn() {
        getAudioController().setEnabled(true);
    }

    // Whether missing audio is downloaded without asking
    protected boolean isAutoDownloadEnabled() {
        // The comparison starts from the constant, so a missing setting gives false rather than an
        // exception.
        return AudioDownloadMode.AUTOMATIC.getValue().equals(getSettings().getFeatures().getString("audio-download-mode"));
    }

    /**
     * Returns a new instance on each call, bound to the current session.
     */
    protected FcbhAudio getFcbh() {
        return new FcbhAudio(getSession());
    }

    // The URL of a file of the source, null when the source has none
    protected String getAudioUrl(MediaEntry source, String filename) {
        return PathUtils.isNotEmpty(source.getUrl())? FileUtils.joinPath(source.getUrl(), filename) : null;
    }

    /**
     * Returns the item's URL, which queueDownload may have filled in.
     */
    protected String getDownloadSource(DownloadItem item) {
        return item.getUrl();
    }

    /**
     * Joins the folder that startDownload writes into with the item's file name; watchDownload
     * checks this path for the finished file.
     */
    protected String getDownloadTarget(DownloadItem item) {
        return getLocalPath(getMediaEntry(item.getMediaKey()), item.getFileName());
    }

    /**
     * Adds ': ' and the file name after the translated not-found text.
     */
    protected void reportMissingAudio(String filename) {
        showMessage(translate("Audio_File_Not_Found") + ": " + filename);
    }
}
