/*
 * Runs the book reading screen: one or two swipeable pagers of chapter pages, an audio bar, and
 * the playback of chapter audio against those pages. setupPager builds a single pane or two panes
 * with a draggable separator from the session's current book. setupAudioBar builds either a normal
 * toolbar or, for picture stories in landscape, an immersive overlay. Audio plays as a list of
 * AudioPlayerEntry players held by the AudioController: playCurrentChapter builds the entries,
 * AudioEntryCallback prepares them asynchronously, onAudioPrepared positions them, and completion
 * listeners move on to the next entry or chapter. While audio plays, an UpdateLoop thread signals
 * updateHandler on the main looper, which moves the verse highlight, the page's playback position
 * and the seek bar; the session's current book and chapter are shared with the page fragments and
 * the activity.
 */
package org.renvaren.app.android.scripture.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ext.app.base.android.common.AnalyticsHandler;
import ext.app.base.android.common.AppActivity;
import app.core.LoggingMediaPlayer;
import ext.app.base.android.common.NetworkUtils;
import app.core.PlaybackCallback;
import app.core.TextFormatter;
import ext.app.base.android.common.audio.AudioPrepareResult;
import org.renvaren.app.android.common.ui.ProgressDialogHandle;
import org.renvaren.app.android.common.ui.BaseFragment;
import org.renvaren.app.android.common.ui.ProgressDialogListener;
import org.renvaren.app.android.common.ui.ProgressDialogInfo;
import e.a.a.a.a.popup.TextItemList;
import ext.app.base.android.common.util.ExportHelper;
import app.utils.GraphicsUtils;
import app.ui.util.PathUtils;
import app.ui.model.Settings;
import ext.app.base.shared.common.lang.WritingSystem;
import app.ui.model.AudioClip;
import app.ui.model.DialogResult;
import app.reader.base.common.core.model.AudioDownloadMode;
import app.ui.settings.AppSettings;
import app.ui.model.MediaEntry;
import app.ui.model.MediaType;
import ext.app.base.shared.common.media.PageTransition;
import org.renvaren.app.lib.common.model.ProgressStyle;
import ext.app.base.shared.common.media.styles.StyleList;
import app.core.lib.text.common.model.styles.FontStyleInfo;
import org.renvaren.app.lib.common.utils.DownloadItem;
import app.utils.FileUtils;
import ext.app.base.shared.common.video.Video;
import org.renvaren.app.lib.common.video.VideoDownloadItem;
import app.ui.settings.LayoutSetting;
import app.ui.settings.AudioSeekbarStyle;
import org.renvaren.app.lib.scripture.download.AudioDownload;
import ext.app.base.shared.scripture.download.DownloadList;
import e.a.a.b.b.render.ViewMode;
import app.book.Anchor;
import app.book.Annotation;
import app.book.AppContext;
import app.book.VerseKeyList;
import app.book.Bible;
import app.book.Book;
import app.book.Book2;
import app.book.StartAction;
import app.book.VerseKey;
import app.book.BookRef;
import ext.app.base.shared.scripture.phrases.PhraseBuilder;
import ext.app.base.shared.scripture.phrases.PhraseSettings;
import ext.app.base.shared.scripture.search.TextLocation;
import app.zalnolio.marker.UsfmMarkerMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.renvaren.app.android.common.components.BookPageTransformer;
import org.renvaren.app.android.common.components.CustomViewPager;
import org.renvaren.app.android.common.components.FixedSpeedScroller;
import org.renvaren.app.android.common.components.PageView;
import org.renvaren.app.android.common.components.StyleButton;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapters.BookPagerAdapter;
import org.renvaren.app.android.scripture.components.AudioRequestCallback;
import org.renvaren.app.android.scripture.components.TextSelectBar;
import org.renvaren.app.android.scripture.layout.ShareDialog;
import org.renvaren.app.android.scripture.player.AudioController;
import org.renvaren.app.android.scripture.player.AudioDownloadManager;
import org.renvaren.app.android.scripture.player.AudioEventListener;
import org.renvaren.app.android.scripture.player.AudioPlayerEntry;
import org.renvaren.app.android.scripture.player.AudioRequest;
import org.renvaren.app.android.scripture.player.PlaybackState;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioDuration;
import org.renvaren.app.lib.common.analytics.AnalyticsEventAudioPlay;

/**
 * Implements SizeChangedListener so the separator follows the primary pane when it is resized, and
 * OnAudioFocusChangeListener so a loss of audio focus pauses playback; the host activity must also
 * implement three listener interfaces, which onAttach checks.
 */
public class BookFragment extends ScriptureAudioFragment
        implements CustomViewPager.SizeChangedListener, AudioManager.OnAudioFocusChangeListener, BookPageFragment.PageHost {
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton forwardButton;
    private ImageButton rewindButton;
    private ImageButton fullscreenButton;
    private ImageButton fullscreenExitButton;
    private ImageButton bookmarkButton;
    private ImageButton highlightButton;
    private ImageButton noteButton;
    private ImageButton imageButton;
    private ImageButton copyButton;
    private ImageButton shareButton;
    private ImageButton playAudioButton;
    private TextView overlayText;
    private LinearLayout seekBarRow;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextSelectBar textSelectBar;
    private View audioBarShadow;
    private TextSelectBar highlightBar;
    /**
     * Book returned by getCurrentBook when swiping between books is off; it is filled on the first
     * call and then returned unchanged for the life of the fragment.
     */
    private Book2 cachedBook;
    private BookPageTransformer pageTransformer;
    /**
     * Book id taken from the fragment arguments each time setupPager runs; getBookId returns it
     * unless swiping between books is on.
     */
    private String bookId;
    private View rootView;
    private View dividerView;
    /**
     * Raw touch coordinate at ACTION_DOWN minus the primary pane's size, so that on ACTION_MOVE
     * the raw coordinate minus this value gives the new pane size without a jump.
     */
    private float dragStart;
    private CustomViewPager primaryPager;
    /**
     * Primary pane size saved before a drag or a collapse; a short tap on the separator handle
     * restores the panes to this size.
     */
    private int paneSizeAtDrag;
    private CustomViewPager secondaryPager;
    /**
     * Time of the last ACTION_DOWN on the separator, from SystemClock.elapsedRealtime; a release
     * within 175 ms that barely moved counts as a tap rather than a drag.
     */
    private long touchTime;
    private BookPagerAdapter primaryAdapter;
    private float touchX;
    private BookPagerAdapter secondaryAdapter;
    private float touchY;
    private LinearLayout paneContainer;
    private FrameLayout overlayFrame;
    /**
     * Reflective handle on ViewPager's private mScroller field, used by setupPagerAdapter to
     * install a FixedSpeedScroller.
     */
    private Field scrollerField;
    private View separatorHandle;
    private FixedSpeedScroller scroller;
    private FixedSpeedScroller secondaryScroller;
    private View leftGrip;
    private LinearLayout audioBar;
    private View rightGrip;
    private LinearLayout topBar;
    private TextView titleText;
    private ImageButton moreButton;
    private ImageButton pauseButton;
    /**
     * Verse key set by playFromVerse before the chapter's audio is loaded; onAudioPrepared seeks
     * to its segment once the player is ready and then clears it.
     */
    private String pendingVerseKey;
    private ImageButton playButton;
    /**
     * Page count of the book including an intro page; -1 means not computed yet, and once
     * getPageCount sets it the cached value is returned from then on.
     */
    private int pageCount = -1;
    /**
     * 0 for the primary pane and above 0 for the secondary; it picks the fragment for selection
     * actions and the bible returned by getCurrentBible.
     */
    private int currentPane = 0;
    private UpdateLoop updateLoop = null;
    /**
     * Timing segment the audio is on or was last moved to; null means none. Skip and verse
     * navigation step from its index in the chapter's timings, and applyAudioOffset seeks to it
     * when no other segment is chosen.
     */
    private VerseKey currentSegment = null;
    /**
     * Clip id last highlighted for chapters made of clips but without timings, so
     * onPlaybackProgress changes the highlight only when the playing clip changes.
     */
    private String currentAudioKey = null;
    private ViewPager.OnPageChangeListener pageChangeListener = null;
    private AudioEventListener audioEventListener = null;
    private BookPageFragment.SelectedTextListener selectedTextListener = null;
    /**
     * True while syncPagers moves the pagers itself, so the page listeners neither stop the audio
     * that caused the move nor report it to the activity as a user swipe.
     */
    private boolean suppressPageEvents = false;
    /**
     * Handler bound to the looper of the thread that constructs the fragment; it runs the delayed
     * resume and delayed highlight tasks.
     */
    private Handler handler = new Handler();
    private ChapterLoadTask chapterLoadTask = null;
    /**
     * Set when pausePlayback pauses a playing player; playEntry then tells the page about a resume
     * instead of a fresh start. prepareAudio clears it whenever a new prepare call succeeds.
     */
    private boolean resumeAfterPause = false;
    /**
     * Copy of the "book-swipe-between-books" setting taken in onCreateView; when true, the pager
     * spans every book and the current book is read from the session each time.
     */
    private boolean swipeBetweenBooks = false;
    /**
     * Position of the last selected primary page; refreshPages refreshes the pages on either side
     * of it.
     */
    private int currentPageIndex = 0;
    /**
     * True when the immersive audio bar has been slid off screen by an animation; the view itself
     * stays VISIBLE, so isAudioBarVisible checks this flag in immersive mode.
     */
    private boolean audioBarHidden = false;
    /**
     * Last search match shown in the primary pane; showSearchMatch skips a location equal to it so
     * the same result is not redrawn.
     */
    private TextLocation primaryHighlight = null;
    private TextLocation secondaryHighlight = null;
    /**
     * True while views are being built in onCreateView or onConfigurationChanged; setPlaybackState
     * then does not start the immersive bar's hide animation.
     */
    private boolean loadingInProgress = false;
    // Where the user put the chapter's seek bar before its audio was ready
    private int chosenProgress = 0;
    /**
     * Main-looper handler that the UpdateLoop thread signals, so all view work for playback
     * progress runs on the UI thread. Message 0 moves the verse or clip highlight, 1 refreshes the
     * page's playback position, and 2 redraws the seek bar; any other code is ignored.
     */
    private final Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 0) {
                if (what != 1) {
                    if (what == 2) {
                        BookFragment.this.refreshSeekBar();
                    }
                } else {
                    BookFragment.this.refreshPlaybackPosition();
                }
            } else {
                BookFragment.this.onPlaybackProgress();
            }
        }
    };

    /**
     * With swiping between books the shown book can change with any swipe, so the session is asked
     * every time; otherwise the first answer is cached in cachedBook and reused.
     */
    final Book2 getCurrentBook() {
        if (isSwipeBetweenBooks()) {
            return getSessionBook();
        }
        if (cachedBook == null) {
            cachedBook = getSessionBook();
        }
        return cachedBook;
    }

    /**
     * Rebuilds the whole pager area from the book id in the arguments: loads that book, clears the
     * old pagers and separator views, orients the container and creates one or two panes. It runs
     * in onCreateView and again on configuration changes; onPageSelected rewrites the book-id
     * argument so a rebuild reopens the book the user swiped to.
     */
    private void setupPager() {
        Book2 book = loadCurrentBook(bookId = getArguments().getString("book-id"));
        overlayFrame = rootView.findViewById(R.id.pagerFrame);
        LinearLayout container = rootView.findViewById(R.id.pagerContainer);
        // clearPagers works on the previous paneContainer, which is reassigned only a few lines
        // later, so the old pager views are emptied before the new ones are made.
        clearPagers();
        removeOverlayViews();
        // Portrait stacks the panes top to bottom and landscape puts them side by side, which is
        // why the resize and separator code switches between heights and widths by orientation.
        container.setOrientation(isPortrait() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        paneContainer = container;
        // Every view mode other than TWO_PANE gets a single pager.
        switch (getSettings().getViewMode()) {
            case TWO_PANE:
                createTwoPane(book, loadSecondBook(bookId), container);
                break;
            default:
                createSinglePane(book, container);
                break;
        }
    }

    /**
     * Detaches the separator handle and its two grips from overlayFrame and nulls the fields, so a
     * rebuilt layout starts without the previous orientation's handles.
     */
    private void removeOverlayViews() {
        if (separatorHandle != null) {
            overlayFrame.removeView(separatorHandle);
            separatorHandle = null;
        }
        if (leftGrip != null) {
            overlayFrame.removeView(leftGrip);
            leftGrip = null;
        }
        if (rightGrip != null) {
            overlayFrame.removeView(rightGrip);
            rightGrip = null;
        }
    }

    /**
     * Starts the primary player and an optional secondary (background) player. With both present
     * and the secondary not already playing, the secondary starts first and the primary follows
     * about 1000 ms later; if the secondary is already playing, the primary starts at once. With
     * only a secondary, only it starts; with neither, nothing starts. Speed and playback settings
     * go onto the current entry before any start.
     */
    private void startPlayers(MediaPlayer player, MediaPlayer secondaryPlayer) {
        int hasSecondary = 0;
        int hasPlayer;
        if (player != null) {
            hasPlayer = 1;
        } else {
            hasPlayer = 0;
        }
        if (secondaryPlayer != null) {
            hasSecondary = 1;
        }
        if (hasPlayer != 0) {
            AudioPlayerEntry entry = getAudioController().getCurrentEntry();
            if (entry != null) {
                entry.setSpeed(getAudioSpeed());
                entry.applyPlaybackSettings();
            }
        }
        if (hasPlayer != 0 && hasSecondary != 0) {
            PlaybackState state = getSecondaryPlayerState();
            switch (state) {
                case PLAYING:
                    break;
                default:
                    secondaryPlayer.start();
                    // The delayed start fetches the current player again on a Timer thread when it
                    // fires, so it starts whatever entry is current after one second.
                    startPlayerDelayed(1000);
                    return;
            }
        } else if (hasPlayer == 0) {
            if (hasSecondary != 0) {
                secondaryPlayer.start();
            }
            return;
        }
        // Reached when the primary exists and either the secondary is absent or already playing.
        player.start();
    }

    /**
     * Acts on the fragment of the current pane; does nothing when that pager has no shown page
     * yet.
     */
    private void copySelectedText() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.copyText();
        }
    }

    /**
     * The session's first bible is the one the primary pane shows; null when the session has no
     * bibles.
     */
    final Bible getFirstBible() {
        return !getSession().getBibles().isEmpty() ? getSession().getBibles().get(0) : null;
    }

    private void toggleBookmark() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.toggleBookmark();
        }
    }

    /**
     * Creates a pager that takes its share of the container by weight. Its id is 453543 plus the
     * number of children already in the layout, so each pager gets a distinct id: in two-pane mode
     * the primary at index 0 gets 453543, the divider sits at index 1, and the secondary at index
     * 2 gets 453545.
     */
    private CustomViewPager createPager(LinearLayout layout, float weight) {
        CustomViewPager pager = new CustomViewPager(getActivity());
        pager.setId(layout.getChildCount() + 453543);
        // Its page comes from the session each time the pager is made, not from a saved state
        pager.setSaveEnabled(false);
        pager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        pager.setPadding(0, 0, 0, 0);
        // Swiping follows the session's setting at creation; setupPagerAdapter, the sync methods
        // and lockPaging change it later per book and chapter.
        pager.setSwipeable(!getSession().isSwipeDisabled());
        layout.addView(pager);
        return pager;
    }

    /**
     * Bible shown in the secondary pane, or null when fewer than two bibles are loaded.
     */
    private Bible getSecondBible() {
        return getSession().getBibles().size() > 1 ? getSession().getBibles().get(1) : null;
    }

    /**
     * Flag kept in preferences; while true, playEntry will not start playback. prepareAudio and
     * completed downloads set it back to false.
     */
    private boolean isAudioDownloadNeeded() {
        return getSettings().getPreferences().getBoolean("audio-download-needed", false);
    }

    /**
     * Below API 16 (JELLY_BEAN) only the older removeGlobalOnLayoutListener exists, so the call is
     * chosen by SDK level.
     */
    @SuppressLint("NewApi")
    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        int sdkVersion = Build.VERSION.SDK_INT;
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        } else {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Attaches play and duration analytics events to a LoggingMediaPlayer's playback callback,
     * only when analytics are enabled and both the bible and the clip are known. The damId
     * attribute comes from the clip's media source and falls back to the clip's name when empty;
     * bookAbbrev is the abbreviation if the book shows one, else its full title. playEntry calls
     * this at most once per entry, guarded by the entry's tracked flag.
     */
    private void trackAudioPlay(AudioPlayerEntry entry) {
        MediaPlayer player = entry.getPlayer();
        if (getSettings().getAnalytics().isEnabled() && player instanceof LoggingMediaPlayer) {
            AppContext session = getSession();
            Book2 book = session.getCurrentBook();
            Bible bible = session.getBible(book);
            AudioClip clip = entry.getAudioClip();
            if (bible != null && clip != null) {
                String bookCollection = bible.getName();
                Annotation chapter = getCurrentChapter();
                MediaEntry source = getMediaEntryFor(clip);
                String damId;
                if (source != null) {
                    damId = source.getDamId();
                } else {
                    damId = "";
                }
                if (PathUtils.isEmpty(damId)) {
                    damId = clip.getName();
                }
                String bookAbbrev;
                if (book.showAbbreviation()) {
                    bookAbbrev = book.getAbbreviation();
                } else {
                    bookAbbrev = book.getFullTitle();
                }
                AnalyticsEventAudioPlay play = new AnalyticsEventAudioPlay();
                play.withAttribute("damId", damId);
                play.withAttribute("bookCol", bookCollection);
                play.withAttribute("bookId", book.getShortTitle());
                play.withAttribute("bookAbbrev", bookAbbrev);
                play.withAttribute("chapter", chapter.getNumberText());
                AnalyticsEventAudioDuration duration = new AnalyticsEventAudioDuration();
                duration.withAttribute("damId", damId);
                duration.withAttribute("bookCol", bookCollection);
                duration.withAttribute("bookId", book.getShortTitle());
                duration.withAttribute("bookAbbrev", bookAbbrev);
                duration.withAttribute("chapter", chapter.getNumberText());
                PlaybackCallback callback = ((LoggingMediaPlayer) player).getPlaybackCallback();
                callback.setPlayEvent(play);
                callback.setDurationEvent(duration);
            }
        }
    }

    /**
     * Makes a prepared entry that plays silence of the given length in ms, using a bundled silent
     * clip of fixed length. Only the tail of the clip is played: for a 15000 ms gap in a 60000 ms
     * clip, the player seeks to 45000. If preparing throws, the player is released and null
     * returned.
     */
    private AudioPlayerEntry createSilencePlayer(int duration) {
        MediaPlayer player = createSilenceMediaPlayer(duration);
        setCompletionListener(player);
        AudioPlayerEntry entry = null;
        if (player != null) {
            try {
                player.prepare();
                int playerDuration = player.getDuration();
                int start = Math.max(0, playerDuration - duration);
                // A start of 0 means the requested silence is at least as long as the clip, so the
                // clip plays from its beginning; the upper bound keeps the seek inside the clip.
                if (start > 0 && start < playerDuration) {
                    seekPlayer(player, start);
                }
                entry = createPlayerEntry(player);
                entry.setPrepared(true);
                entry.setSilence(true);
                entry.setDuration(duration);
            } catch (Exception e) {
                player.release();
            }
        }
        return entry;
    }

    /**
     * True when the current chapter has audio with either a main file or an alternative item;
     * setPlaybackState turns the state into NO_AUDIO when this is false.
     */
    private boolean hasChapterAudio() {
        Annotation chapter = getCurrentChapter();
        boolean result = false;
        if (chapter != null) {
            Book audio = getBookAudio(chapter);
            if (audio != null && (audio.hasAudioFile() || audio.hasAltItem())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Does nothing before the first setupPager, while paneContainer is still null; otherwise it
     * clears both adapters and removes every pane view from the container.
     */
    private void clearPagers() {
        if (paneContainer != null) {
            if (primaryAdapter != null) {
                primaryAdapter.clear();
                primaryAdapter = null;
            }
            if (secondaryAdapter != null) {
                secondaryAdapter.clear();
                this.secondaryAdapter = null;
            }
            paneContainer.removeAllViews();
            primaryPager = null;
            secondaryPager = null;
        }
    }

    /**
     * Once the primary pane has a fixed size, the secondary gets weight 1 so it fills whatever
     * space remains; updatePaneSize then moves the separator to the new split.
     */
    private void applyPaneWeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) secondaryPager.getLayoutParams();
        layoutParams.weight = 1.0F;
        secondaryPager.setLayoutParams(layoutParams);
        updatePaneSize();
    }

    /**
     * Fills the middle of the normal audio bar in a fixed order: previous, rewind, pause, play,
     * forward, next. Both play and pause are added and setPlaybackState shows only one of them.
     * The click codes are 0 previous, 1 rewind, 2 forward and 3 next, the same codes
     * handleAudioAction and playAudioAction switch on.
     */
    private void addToolbarButtons(LinearLayout layout) {
        createPlayButton();
        createPauseButton();
        // The two numbers are left and right margins in raw pixels, unlike the 8 dp inner padding
        // set in createImageButton.
        prevButton = createIconButton(getPrevIcon(), 0, 1);
        rewindButton = createIconButton(getRewindIcon(), 4, 4);
        forwardButton = createIconButton(getForwardIcon(), 4, 4);
        nextButton = createIconButton(getNextIcon(), 1, 0);
        List<ImageButton> buttons = new ArrayList<>();
        buttons.add(prevButton);
        buttons.add(rewindButton);
        buttons.add(pauseButton);
        buttons.add(playButton);
        buttons.add(forwardButton);
        buttons.add(nextButton);
        for (ImageButton button : buttons) {
            layout.addView(button);
        }
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookFragment.this.handleAudioAction(0);
            }
        });
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookFragment.this.handleAudioAction(1);
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookFragment.this.handleAudioAction(2);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookFragment.this.handleAudioAction(3);
            }
        });
    }

    /**
     * The same book in the second bible, found by short title; null when there is no current book,
     * no second bible or no match.
     */
    private Book2 getSecondaryBook() {
        Book2 book = getCurrentBook();
        Book2 secondaryBook = null;
        if (book != null) {
            Bible bible = getSecondBible();
            if (bible != null) {
                secondaryBook = bible.findBook(book.getShortTitle());
            }
        }
        return secondaryBook;
    }

    private boolean hasSeekProgress() {
        return chosenProgress > 0;
    }

    private void resetScrollDuration() {
        setScrollDuration(FixedSpeedScroller.DEFAULT_DURATION);
    }

    /**
     * Icons are white on the dark immersive overlay; otherwise they take the ui.bar.audio.icon
     * color from the style, gray when unset. setButtonIcon skips null buttons, so buttons that
     * only one kind of bar has can all be passed here.
     */
    private void updateAudioIconColors() {
        int color;
        if (isImmersiveMode()) {
            color = Color.WHITE;
        } else {
            color = GraphicsUtils.parseColorOr(getSettings().getStyleProperty("ui.bar.audio.icon", "color"), Color.GRAY);
        }
        setButtonIcon(pauseButton, R.drawable.ic_action_playback_pause_dark, color);
        setButtonIcon(playButton, getPlayIcon(), color);
        setButtonIcon(prevButton, getPrevIcon(), color);
        setButtonIcon(rewindButton, getRewindIcon(), color);
        setButtonIcon(forwardButton, getForwardIcon(), color);
        setButtonIcon(nextButton, getNextIcon(), color);
        setButtonIcon(fullscreenButton, R.drawable.ic_fullscreen_black_24, color);
        setButtonIcon(fullscreenExitButton, R.drawable.ic_fullscreen_exit_white, color);
        setButtonIcon(moreButton, R.drawable.ic_more_vert_white_24dp, color);
    }

    /**
     * When a player finishes, its entry is found, marked unprepared, detached and the player
     * released. onPlayerCompleted runs only if the entry had been prepared, so a completion from
     * an entry already reset does not advance playback. With no controller, the player is just
     * released.
     */
    private MediaPlayer.OnCompletionListener createCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                AudioController controller = BookFragment.this.getAudioController();
                if (controller != null) {
                    AudioPlayerEntry entry = controller.findEntry(player);
                    if (entry != null) {
                        boolean wasPrepared = entry.isPrepared();
                        entry.setPrepared(false);
                        entry.setPlayer(null);
                        player.release();
                        if (wasPrepared) {
                            BookFragment.this.onPlayerCompleted();
                        }
                    }
                } else {
                    player.release();
                }
            }
        };
    }

    /**
     * Decides whether the normal bar shows a seek row for the chapter. The style comes from config
     * and defaults to SHOW_IF_NO_TIMING_INFO. SHOW_ALWAYS shows it for any chapter with audio;
     * SHOW_IF_NO_TIMING_INFO shows it only when the audio has no timings and either has no clips
     * or a single clip an hour or longer; other styles hide it.
     */
    private boolean isSeekBarShown(Annotation chapter) {
        boolean result = false;
        if (chapter != null) {
            AudioSeekbarStyle configuredStyle = AudioSeekbarStyle.fromString(getConfig().getString("audio-seekbar-style"));
            AudioSeekbarStyle style = configuredStyle == null ? AudioSeekbarStyle.SHOW_IF_NO_TIMING_INFO : configuredStyle;
            switch (style) {
                case SHOW_ALWAYS:
                    result = chapter.hasAudio();
                    break;
                case SHOW_IF_NO_TIMING_INFO:
                    if (chapter.hasAudio()) {
                        Book audio = getCurrentBook().getAudioFor(chapter);
                        // Example: a chapter without timings made of one 3,700,000 ms clip shows
                        // the seek row; one made of two clips of any length does not, and neither
                        // does a single 600,000 ms clip.
                        if (!audio.hasTimings() && (!audio.hasItems() || audio.getItems().size() == 1
                                && audio.getItems().get(0).getDuration() >= DateUtils.HOUR_IN_MILLIS)) {
                            result = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * These fields still point at views of the previously inflated layout; onCreateView clears
     * them so setupAudioBar, showTextSelectBar and createAudioBarShadow build new ones.
     */
    private void resetBarFields() {
        audioBar = null;
        textSelectBar = null;
        highlightBar = null;
        audioBarShadow = null;
    }

    /**
     * In immersive mode the bar, overlay text and top bar get a translucent black (alpha 60 of
     * 255) so the picture shows through; otherwise the bar takes the style's background made
     * opaque. Icons are recolored in both cases.
     */
    private void updateAudioBarColors() {
        if (hasAudioBar()) {
            int color;
            LinearLayout bar;
            if (isImmersiveMode()) {
                color = Color.argb(60, 0, 0, 0);
                audioBar.setBackgroundColor(color);
                if (overlayText != null) {
                    overlayText.setTextColor(Color.WHITE);
                    overlayText.setBackgroundColor(color);
                }
                bar = topBar;
                if (bar != null) {
                    bar.setBackgroundColor(color);
                }
            } else {
                String background = getSettings().getStyleProperty("ui.bar.audio", "background-color");
                if (PathUtils.isNotEmpty(background)) {
                    // Putting FF after the '#' forces full alpha on a six-digit color: '#336699'
                    // becomes '#FF336699'.
                    String opaqueBackground = background.replace("#", "#FF");
                    bar = audioBar;
                    color = Color.parseColor(opaqueBackground);
                    bar.setBackgroundColor(color);
                }
            }
            updateAudioIconColors();
        }
    }

    /**
     * Only the immersive bar has the fullscreen buttons; the click goes to the activity, and
     * setPlaybackState shows whichever of the two buttons matches the action bar's visibility.
     */
    private ImageButton createFullscreenButton() {
        (fullscreenButton = createIconButton(R.drawable.ic_fullscreen_black_24, 0, 10))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookFragment.this.audioEventListener.onFullScreen();
            }
        });
        return fullscreenButton;
    }

    /**
     * Height of the normal audio bar's button row and of each selection bar's content row: 52 dp.
     */
    private int getBarHeight() {
        return dpToPx(52);
    }

    /**
     * Immersive layout applies only to picture-story books shown in landscape; it changes the
     * audio bar, colors, page transitions and the bar's automatic hiding.
     */
    private boolean isImmersiveMode() {
        return isLandscape() && Book2.isPictureStory(getCurrentBook());
    }

    /**
     * Notifies the shown page 100 ms later, looking the fragment up when the task runs; the new
     * Handler binds to the calling thread's looper.
     */
    private void schedulePlaybackStarted() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookPageFragment fragment = BookFragment.this.getPrimaryFragment();
                if (fragment != null) {
                    fragment.onPlaybackStarted();
                }
            }
        }, 100L);
    }

    private void setCompletionListener(MediaPlayer player) {
        if (player != null) {
            player.setOnCompletionListener(createCompletionListener());
        }
    }

    private ImageButton createFullscreenExitButton() {
        (fullscreenExitButton = createIconButton(R.drawable.ic_fullscreen_exit_white, 0, 10))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookFragment.this.audioEventListener.onExitFullScreen();
            }
        });
        return fullscreenExitButton;
    }

    /**
     * Container below the pages that holds selection bars when they are not overlays; the share
     * dialog is anchored to it.
     */
    private LinearLayout getBottomToolbars() {
        return rootView.findViewById(R.id.bottomToolbars);
    }

    /**
     * Direction comes from the stored preference, not from the system locale; RTL swaps which
     * label shows elapsed time, which menu button is visible, and reverses the immersive bar's
     * views.
     */
    private boolean isRtl() {
        return getSettings().getPreferences().getInt("layout-direction", View.LAYOUT_DIRECTION_LTR) == View.LAYOUT_DIRECTION_RTL;
    }

    private void attachAnalytics(LoggingMediaPlayer player) {
        if (player != null) {
            AnalyticsHandler analytics = getApp().getAnalyticsHandler();
            player.setPlaybackCallback(new PlaybackCallback(analytics));
        }
    }

    private void createPauseButton() {
        (pauseButton = createIconButton(R.drawable.ic_action_playback_pause_light, 12, 12))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookFragment.this.pausePlayback();
            }
        });
    }

    /**
     * Number of chapters the session shows for the book, without any intro page; used as the
     * adapter's count.
     */
    private int getVisibleChapterCount(Book2 book) {
        return getSession().getPageCount(book);
    }

    private void scheduleResumeNotify() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookPageFragment fragment = BookFragment.this.getPrimaryFragment();
                if (fragment != null) {
                    fragment.onPlaybackResumed();
                }
            }
        }, 100L);
    }

    /**
     * Runs every 50 ms from the update loop; does nothing without a seek bar or a book, or when
     * playback is OFF. The immersive bar shows progress through the whole book, the normal bar
     * progress through the chapter.
     */
    private void refreshSeekBar() {
        Book2 book = getCurrentBook();
        AudioController controller = getAudioController();
        PlaybackState state = controller != null ? controller.getState() : PlaybackState.OFF;
        if (seekBar != null && book != null && state != PlaybackState.OFF) {
            Annotation chapter = getCurrentChapter();
            if (isLandscape() && Book2.isPictureStory(book)) {
                updateTimeProgress(book, chapter);
            } else {
                updateProgressView(chapter);
            }
        }
    }

    /**
     * Play resumes the current entry when both the controller and that entry are prepared;
     * otherwise it reloads the whole chapter with playing requested, which is also what the first
     * press does.
     */
    private void createPlayButton() {
        (playButton = createIconButton(getPlayIcon(), 14, 10)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioController controller = BookFragment.this.getAudioController();
                AudioPlayerEntry entry = controller.getCurrentEntry();
                int prepared = entry != null && entry.isPrepared() ? 1 : 0;
                if (controller.isPrepared() && prepared != 0) {
                    BookFragment.this.resumeCurrentAudio();
                } else {
                    BookFragment.this.playCurrentChapter(true);
                }
            }
        });
    }

    /**
     * Fragment shown in the pane last set by setCurrentPane; null before that pager has a shown
     * page.
     */
    private BookPageFragment getCurrentFragment() {
        return getFragmentAt(currentPane);
    }

    private boolean isAudioSupported() {
        return getSettings().isAudioEnabled();
    }

    /**
     * Only the elapsed label changes here; the total label is set in updateProgressView.
     */
    private void updateTimeLabel(int timeMs) {
        if (startTimeText != null) {
            startTimeText.setText(formatTime(timeMs));
        }
    }

    /**
     * Builds the normal bar's seek row: a time label, the seek bar and another label. The bar
     * spans 0 to 2000, so positions map to 1/2000 steps of the chapter. In RTL the seek bar comes
     * from a mirrored layout and the right label shows elapsed time while the left shows the
     * total.
     */
    private void createSeekBarRow(LinearLayout layout) {
        boolean rtl = isRtl();
        TextView leftLabel = new TextView(getActivity());
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.setMargins(0, 0, 0, 0);
        leftLabel.setLayoutParams(leftParams);
        leftLabel.setPadding(dpToPx(12), dpToPx(3), dpToPx(8), dpToPx(3));
        leftLabel.setTextColor(Color.GRAY);
        layout.addView(leftLabel);
        seekBar = (SeekBar) LayoutInflater.from(getActivity())
                .inflate(rtl ? R.layout.audio_seekbar_rtl
                : R.layout.audio_seekbar, null);
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(0, dpToPx(30));
        seekParams.weight = 1.0F;
        seekParams.setMargins(0, 0, 0, 0);
        seekBar.setLayoutParams(seekParams);
        seekBar.setMax(2000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // If the player is not ready the position is kept in chosenProgress and
                    // applied by applyStartPosition once prepared; if ready it is applied now and
                    // nothing is kept. Example: dragging to 1000 of 2000 on an unprepared 600,000
                    // ms chapter stores 1000, and preparation then seeks to 300,000 ms.
                    BookFragment.this.chosenProgress = BookFragment.this.isPlayerPrepared() ? 0 : progress;
                    BookFragment.this.seekToProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        layout.addView(seekBar);
        TextView rightLabel = new TextView(getActivity());
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.setMargins(0, 0, 0, 0);
        rightLabel.setLayoutParams(rightParams);
        rightLabel.setPadding(dpToPx(8), dpToPx(3), dpToPx(12), dpToPx(3));
        rightLabel.setTextColor(Color.GRAY);
        layout.addView(rightLabel);
        startTimeText = rtl ? rightLabel : leftLabel;
        endTimeText = !rtl ? rightLabel : leftLabel;
    }

    private List<Annotation> getChaptersOf(Book2 book) {
        return getSession().getVisibleChapters(book);
    }

    /**
     * True only when a background player exists and is playing.
     */
    private boolean isSecondaryPlaying() {
        MediaPlayer player = getSecondaryPlayer();
        return player != null && AudioController.isPlaying(player);
    }

    /**
     * Moves the session to a chapter while continuous audio plays, deciding from the chapter's
     * start action what happens to the audio. CONTINUE_FROM_PREVIOUS keeps the controller as it is
     * so one file runs on; PLAY_FILE resets it and prepares the chapter's background audio; any
     * other action, or no audio, resets it. The pagers then scroll to the chapter, and if audio
     * was playing, playback resumes after 2000 ms.
     */
    private void playChapter(MediaPlayer player, Book2 book, int chapterNumber) {
        int wasPlaying = getPlayerState() == PlaybackState.PLAYING ? 1 : 0;
        stopUpdates();
        // The player is paused even when its file continues; the delayed resume below restarts it
        // once the pages have moved.
        if (AudioController.isPlaying(player)) {
            player.pause();
        }
        Annotation chapter = book.findPage(chapterNumber);
        if (chapter != null) {
            Book audio = chapter.getAudio();
            if (audio != null) {
                switch (audio.getStartAction()) {
                    case CONTINUE_FROM_PREVIOUS:
                        break;
                    case PLAY_FILE:
                        stopPlayback();
                        prepareSecondaryAudio(chapter);
                        break;
                    default:
                        stopPlayback();
                        break;
                }
            } else {
                stopPlayback();
            }
            setCurrentChapter(chapter);
            syncPagers(true);
            if (wasPlaying != 0) {
                scheduleResume(2000);
            }
        }
    }

    /**
     * Builds the immersive bar: play and pause, a book-wide seek bar, time text, fullscreen
     * buttons and an optional settings menu, all reversed for RTL. Its seek bar does not seek
     * audio: a drag chooses the chapter whose time range holds that share of the book's total
     * duration, stops audio and moves there paused.
     */
    private void createImmersiveAudioBar(LinearLayout layout) {
        List<View> views = new ArrayList<>();
        boolean rtl = isRtl();
        createPlayButton();
        createPauseButton();
        playButton.setPadding(20, 6, 12, 6);
        pauseButton.setPadding(20, 6, 12, 6);
        views.add(playButton);
        views.add(pauseButton);
        seekBar = new SeekBar(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0F;
        params.setMargins(0, 0, 0, 0);
        seekBar.setLayoutParams(params);
        int padding = dpToPx(12);
        seekBar.setPadding(padding, 6, padding, 6);
        seekBar.setMax(2000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    Book2 book = BookFragment.this.getCurrentBook();
                    Annotation displayed = BookFragment.this.getCurrentChapter();
                    // Long arithmetic keeps the product in range: with a 3,000,000 ms book and
                    // progress 1500 of 2000, 3,000,000 × 1500 = 4,500,000,000 exceeds int range
                    // before dividing to 2,250,000 ms.
                    Annotation target = book.findPage(book.getChapterNumberAt((int) ((long) book.getTotalDuration() * progress / bar.getMax())));
                    // Identity comparison: only a drag into another chapter stops audio and moves
                    // the pages; drags within the shown chapter do nothing.
                    if (target != displayed) {
                        BookFragment.this.stopAudio();
                        BookFragment.this.setCurrentChapter(target);
                        BookFragment.this.syncPagers(false);
                        BookFragment.this.setPlaybackState(PlaybackState.PAUSED);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        views.add(seekBar);
        timeText = new TextView(getActivity());
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.setMargins(0, 0, 0, 0);
        timeText.setLayoutParams(timeParams);
        timeText.setPadding(20, 6, 24, 6);
        timeText.setTextColor(Color.WHITE);
        views.add(timeText);
        views.add(createFullscreenButton());
        views.add(createFullscreenExitButton());
        if (isAudioSpeedEnabled()) {
            views.add(moreButton = createIconButton(R.drawable.ic_more_vert_white_24dp, 0, 1));
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.audioEventListener.onShowAudioSettingsMenu(BookFragment.this.moreButton);
                }
            });
        }
        if (rtl) {
            Collections.reverse(views);
        }
        for (View view : views) {
            layout.addView(view);
        }
    }

    /**
     * Maps a secondary page position to the matching primary page position. It finds the anchor at
     * that position in the second bible, the same book in the first bible by short title, loads
     * it, and takes the same chapter number, or the first page when the anchor has no chapter.
     * Returns -1 when the book or chapter is absent from the first bible, which makes
     * syncPrimaryPager lock the primary pager.
     */
    private int getChapterPosition(int secondaryPosition) {
        Bible firstBible = getFirstBible();
        Bible secondBible = getSecondBible();
        Anchor anchor = getScriptureApp().getAnchorAt(secondBible, secondaryPosition);
        if (anchor.hasBook()) {
            Book2 book = firstBible.findBook(anchor.getBook().getShortTitle());
            if (book != null) {
                getScriptureApp().prepareBook(firstBible, book);
                int chapterNumber;
                if (anchor.hasChapter()) {
                    chapterNumber = anchor.getChapter().getPageNumber();
                } else {
                    chapterNumber = 0;
                }
                Annotation chapter;
                if (chapterNumber > 0) {
                    chapter = book.findPage(chapterNumber);
                } else {
                    chapter = book.getFirstPage();
                }
                if (chapter != null) {
                    return computeChapterIndex(book, chapter);
                }
            }
        }
        return -1;
    }

    /**
     * Identity test against the last visible chapter of the current book; false for a null or
     * empty list.
     */
    private boolean isLastChapter() {
        Annotation chapter = getCurrentChapter();
        List<Annotation> chapters = getChaptersOf(getCurrentBook());
        return chapters != null && !chapters.isEmpty() && chapter == chapters.get(chapters.size() - 1);
    }

    /**
     * In immersive mode the bar is placed in overlayFrame at the bottom, over the pages, rather
     * than in the toolbar layout passed in, which only gets a black background. The top title bar
     * and the phrase overlay text are created here too.
     */
    private void createImmersiveAudioControls(LinearLayout layout) {
        LinearLayout bar = new LinearLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bar.setLayoutParams(params);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(2, 8, 2, 8);
        overlayFrame.addView(bar);
        audioBar = bar;
        createTopBar();
        createOverlayText(overlayFrame);
        layout.setBackgroundColor(Color.BLACK);
        createImmersiveAudioBar(bar);
        audioBarHidden = false;
    }

    /**
     * Position of the current entry's player, 0 when there is no current entry; previousVerse
     * compares it with 3000 ms.
     */
    private int getCurrentEntryPosition() {
        return getAudioController().hasCurrentEntry() ? getAudioController().getCurrentEntry().getPosition() : 0;
    }

    /**
     * Returns false, so a tap on the separator with both panes open never collapses the primary
     * pane.
     */
    private boolean isPaneTapCollapseEnabled() {
        return false;
    }

    /**
     * Positions a freshly prepared player on a timing segment. The last segment gets the player's
     * duration as its end if it has none, so position lookups near the end still match. The
     * segment comes from the session's pending verse first, else from the chapter number in a
     * single-file story (where chapters share one file), else from currentSegment. Audio without
     * timings is left where it is.
     */
    private void applyAudioOffset(Annotation chapter, Book audio, MediaPlayer player) {
        if (audio.hasTimings()) {
            AppContext session = getSession();
            VerseKey last = audio.getTimings().getLast();
            if (!last.hasEndTime()) {
                last.setEndTime(player.getDuration());
            }
            VerseKey segment = null;
            if (session.hasPendingVerse()) {
                segment = audio.getTimings().findByVerse(session.getPendingVerse());
            } else if (Book2.isSingleFileStory(getCurrentBook())) {
                int chapterNumber = chapter.getPageNumber();
                segment = audio.getTimings().findByChapter(chapterNumber);
            } else {
                // A segment chosen before the audio was ready, as by a skip into another chapter
                segment = currentSegment;
            }
            if (segment != null) {
                seekPlayer(player, segment.getStartTime());
            }
        }
    }

    private void setSecondaryCompletionListener(MediaPlayer player) {
        if (player != null) {
            player.setOnCompletionListener(createSecondaryCompletionListener());
        }
    }

    /**
     * Builds the normal bar in the toolbar container: a row of menu button, controls and menu
     * button, with a hidden seek row below. The container is forced LTR so the row keeps its
     * order; RTL instead shows the left menu button and hides the right one. With audio speed off,
     * both menu buttons are GONE.
     */
    private void createAudioBar(LinearLayout container) {
        boolean rtl = isRtl();
        createAudioBarShadow();
        LinearLayout row = new LinearLayout(getActivity());
        int height = getBarHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(0, 0, 0, 0);
        row.setLayoutParams(params);
        row.setGravity(Gravity.CENTER);
        row.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(row);
        // audioBar is the whole container, so hiding the bar hides the seek row with it.
        audioBar = container;
        ViewCompat.setLayoutDirection(container, ViewCompat.LAYOUT_DIRECTION_LTR);
        ImageButton leftMenuButton = createIconButton(R.drawable.ic_more_vert_black_24dp, 0, 1);
        row.addView(leftMenuButton);
        // INVISIBLE keeps the unused button's space, which keeps the controls centered between the
        // two.
        leftMenuButton.setVisibility(rtl ? View.VISIBLE : View.INVISIBLE);
        LinearLayout controls = new LinearLayout(getActivity());
        LinearLayout.LayoutParams controlParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
        params.setMargins(0, 0, 0, 0);
        controls.setLayoutParams(controlParams);
        controls.setGravity(Gravity.CENTER);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(controls);
        addToolbarButtons(controls);
        ImageButton rightMenuButton = createIconButton(R.drawable.ic_more_vert_black_24dp, 0, 1);
        row.addView(rightMenuButton);
        rightMenuButton.setVisibility(!rtl ? View.VISIBLE : View.INVISIBLE);
        if (isAudioSpeedEnabled()) {
            if (!rtl) {
                // leftMenuButton now names whichever button is visible: the right one in LTR, the
                // left one in RTL.
                leftMenuButton = rightMenuButton;
            }
            moreButton = leftMenuButton;
            leftMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.audioEventListener.onShowAudioSettingsMenu(BookFragment.this.moreButton);
                }
            });
        } else {
            leftMenuButton.setVisibility(View.GONE);
            rightMenuButton.setVisibility(View.GONE);
        }
        seekBarRow = new LinearLayout(getActivity());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 0, 0, 18);
        seekBarRow.setLayoutParams(rowParams);
        seekBarRow.setGravity(Gravity.CENTER);
        seekBarRow.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(seekBarRow);
        createSeekBarRow(seekBarRow);
        // Hidden until updateProgressView finds that this chapter needs a seek row.
        seekBarRow.setVisibility(View.GONE);
    }

    private BookPageFragment getFragmentAt(int pane) {
        return pane > 0 ? getSecondaryFragment() : getPrimaryFragment();
    }

    /**
     * True when selection bars should float over the pages in overlayFrame rather than join the
     * bottom toolbars; attachBar uses it.
     */
    private boolean isTextSelectionEnabled() {
        return getSettings().getUiSettings().getTextSelect().isOverlay();
    }

    /**
     * Turns seek bar progress into a chapter position and seeks: with max 2000 and a 600,000 ms
     * chapter, progress 500 gives 150,000 ms. The elapsed label is updated even without a player,
     * so it follows a drag before the audio is ready.
     */
    private void seekToProgress(int progress) {
        Annotation chapter = getCurrentChapter();
        if (chapter != null) {
            MediaPlayer player = getCurrentPlayer();
            int segmentDuration = getChapterDuration(chapter);
            int position = (int) ((double) progress / seekBar.getMax() * segmentDuration);
            if (player != null) {
                seekPlayer(player, position);
            }
            updateTimeLabel(position);
        }
    }

    /**
     * Filled red icon when the selection is bookmarked, outlined gray otherwise; this overrides
     * the style color set when the bar was built.
     */
    private void updateBookmarkIcon(boolean bookmarked) {
        int icon = bookmarked ? R.drawable.ic_bookmark_black_24dp
                : R.drawable.ic_bookmark_border_black_24dp;
        int color = bookmarked ? Color.parseColor("#B20000") : Color.GRAY;
        setButtonIcon(bookmarkButton, icon, color);
    }

    /**
     * Releases the finished background player and removes it from the controller; the completion
     * hook that follows is called only when audio is enabled in settings.
     */
    private MediaPlayer.OnCompletionListener createSecondaryCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
                BookFragment.this.getAudioController().setSecondaryPlayer(null);
                if (BookFragment.this.isAudioSupported()) {
                    BookFragment.this.onSecondaryAudioCompleted();
                }
            }
        };
    }

    /**
     * The adapter's primary item is the page the pager shows; null before the first page is set.
     */
    private BookPageFragment getPrimaryFragment() {
        return primaryAdapter != null ? primaryAdapter.getPrimaryItem() : null;
    }

    /**
     * Under 30 px along the split axis counts as collapsed; collapsePane shrinks a pane to 1 px,
     * and dragging can bring one below 30.
     */
    private boolean isSecondaryPaneCollapsed() {
        return isPortrait() && secondaryPager.getMeasuredHeight() < 30
                || isLandscape() && secondaryPager.getMeasuredWidth() < 30;
    }

    private void seekPlayer(MediaPlayer player, int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * New plain player registered as the controller's secondary; its completion releases it and
     * clears it from the controller.
     */
    private MediaPlayer createSecondaryPlayer() {
        MediaPlayer player = new MediaPlayer();
        setSecondaryCompletionListener(player);
        AudioController controller = getAudioController();
        if (controller != null) {
            controller.setSecondaryPlayer(player);
        }
        return player;
    }

    private BookPageFragment getSecondaryFragment() {
        return secondaryAdapter != null ? secondaryAdapter.getPrimaryItem() : null;
    }

    private boolean isPrimaryPaneCollapsed() {
        return isPortrait() && primaryPager.getMeasuredHeight() < 30
                || isLandscape() && primaryPager.getMeasuredWidth() < 30;
    }

    /**
     * A seek position chosen before the audio was ready wins over timing-based positioning, but
     * only when this chapter shows a seek row; either way the stored position is used up.
     */
    private void applyStartPosition(Annotation chapter, Book audio, MediaPlayer player) {
        if (isSeekBarShown(chapter) && hasSeekProgress()) {
            seekToProgress(chosenProgress);
        } else {
            applyAudioOffset(chapter, audio, player);
        }
        chosenProgress = 0;
    }

    /**
     * Pages next to the shown one are kept alive by the pager and would keep old colors after a
     * theme change; each resumed neighbour on either side is recolored.
     */
    private void applyColorsToNeighbors(CustomViewPager pager) {
        if (pager != null) {
            BookPagerAdapter adapter = (BookPagerAdapter) pager.getAdapter();
            if (adapter != null) {
                int currentItem = pager.getCurrentItem();
                // The page after the current one exists only when the current item is not the
                // last.
                if (currentItem < adapter.getCount() - 1) {
                    BookPageFragment fragment = (BookPageFragment) adapter.instantiateItem(pager,
                            currentItem + 1);
                    if (fragment.isResumed()) {
                        fragment.applyColors();
                    }
                }
                if (currentItem > 0) {
                    currentItem--;
                    BookPageFragment fragment = (BookPageFragment) adapter.instantiateItem(pager,
                            currentItem);
                    if (fragment.isResumed()) {
                        fragment.applyColors();
                    }
                }
            }
        }
    }

    /**
     * Creates the 4 dp shadow strip at the bottom of overlayFrame once; later calls keep the
     * existing view.
     */
    private void createAudioBarShadow() {
        if (audioBarShadow == null) {
            View view = new View(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(4));
            params.setMargins(0, 0, 0, 0);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            view.setLayoutParams(params);
            view.setPadding(0, 0, 0, 0);
            overlayFrame.addView(view);
            audioBarShadow = view;
            applyShadow(view);
        }
    }

    /**
     * Finds the verse reference that navigation steps from. It starts from the chapter's first
     * verse, or from the current segment's reference when one is set. A phrase key converts
     * straight to a reference; otherwise, when the chapter has a first verse, ids are followed
     * through the timings until a phrase key appears, and an id the timings do not know ends the
     * walk with an empty string.
     */
    private String getCurrentVerse(Annotation chapter, Book audio) {
        VerseKeyList timings = audio.getTimings();
        String verse = chapter.getFirstVerse();
        boolean hasFirstVerse = PathUtils.isNotEmpty(verse);
        if (currentSegment != null) {
            verse = currentSegment.getReference();
        }
        if (PathUtils.isPhraseKey(verse)) {
            verse = PathUtils.toReference(verse);
        } else if (hasFirstVerse) {
            // Follow phrase ids until they lead to a verse reference
            while (PathUtils.isNotEmpty(verse) && !PathUtils.isPhraseKey(verse)) {
                VerseKey found = timings.findById(verse);
                if (found != null) {
                    verse = found.getReference();
                } else {
                    verse = "";
                }
                if (PathUtils.isPhraseKey(verse)) {
                    verse = PathUtils.toReference(verse);
                }
            }
        }
        return verse;
    }

    /**
     * Builds the highlight style picker: one button per highlight style and a last plain white
     * button that clears highlighting. Widths split the screen minus paddings evenly: on a 1080 px
     * screen at 3× density with 4 styles, (1080 − 48 − 12 − 30) / 5 − 24 = 174 px per button.
     */
    private void createHighlightBar() {
        attachBar(highlightBar = createBar("ui.bar.text-select"), isTextSelectionEnabled());
        LinearLayout layout = highlightBar.getContentLayout();
        StyleList styles = getHighlightStyles();
        int margin = dpToPx(4);
        int padding = dpToPx(4);
        int width = (getScreenWidth() - dpToPx(16) - 12 - dpToPx(10)) / (styles.size() + 1) - margin * 2;
        int height = dpToPx(36);
        for (FontStyleInfo style : styles) {
            addStyleButton(layout, createStyleButton(width, height, margin, padding), style.getSelector());
        }
        // The last button carries no style name; addStyleButton colors it white.
        addStyleButton(layout, createStyleButton(width, height, margin, padding), "");
    }

    /**
     * Mode 1 (audio share) writes to a file named for the verse with an mp3 extension; mode 2
     * (video share) writes output.mp3 in the app's temporary audio folder for the video step to
     * use; other modes give an empty path.
     */
    @NonNull
    private String getExportPath(BookRef verse, int mode) {
        return mode != 1 ? mode != 2 ? "" : FileUtils.joinPath(getApp().getTempFiles().getFolder(getApp(), "audio"), "output.mp3")
                : getExportFileName(verse, "mp3");
    }

    private void setAudioDownloadNeeded(boolean needed) {
        getSettings().getPreferences().putBoolean("audio-download-needed", needed);
    }

    /**
     * Gray icon button that wraps its content; both margins are in raw pixels.
     */
    private ImageButton createIconButton(int icon, int leftMargin, int rightMargin) {
        return createImageButton(icon, leftMargin, rightMargin, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, Color.GRAY);
    }

    /**
     * Keeps only styles whose selector starts with 'div.hlp' but is not 'div.hlp' itself, in the
     * order of the settings' font style list.
     */
    private StyleList getHighlightStyles() {
        StyleList styles = new StyleList();
        for (FontStyleInfo style : getSettings().getFontStyles()) {
            if (style.getSelector().startsWith("div.hlp") && !style.getSelector().equals("div.hlp")) {
                styles.add(style);
            }
        }
        return styles;
    }

    private boolean isSwipeBetweenBooks() {
        return swipeBetweenBooks;
    }

    private void setAudioPrepared(boolean prepared) {
        getSettings().setAudioPrepared(prepared);
    }

    /**
     * Resumed pages on either side of the current one get the new size; the current page is
     * handled by setTextSizeAll.
     */
    private void updateNeighborTextSize(CustomViewPager pager, int textSize) {
        if (pager != null) {
            BookPagerAdapter adapter = (BookPagerAdapter) pager.getAdapter();
            int currentItem = pager.getCurrentItem();
            if (currentItem > 0) {
                updateFragmentTextSize(pager, currentItem - 1, textSize);
            }
            if (adapter != null && currentItem < adapter.getCount() - 1) {
                currentItem++;
                updateFragmentTextSize(pager, currentItem, textSize);
            }
        }
    }

    /**
     * Creates an ImageButton that also draws its word under the icon. A weight above 0 makes
     * buttons share a row by weight, which the selection bar uses; padding is 8 dp on all sides,
     * and the background is the theme's selectable item background when an activity is attached.
     */
    private ImageButton createImageButton(int icon, int leftMargin, int rightMargin, int width, int height, int weight, int color) {
        ImageButton button = new ImageButton(getActivity()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                drawButtonWord(this, canvas);
            }
        };
        LinearLayout.LayoutParams params = weight > 0 ? new LinearLayout.LayoutParams(width, height, weight)
                : new LinearLayout.LayoutParams(width, height);
        params.setMargins(leftMargin, 0, rightMargin, 0);
        button.setLayoutParams(params);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = dpToPx(8);
        button.setPadding(padding, padding, padding, padding);
        setButtonIcon(button, icon, color);
        Activity activity = getActivity();
        if (activity != null) {
            // The TypedArray is recycled as soon as the one attribute has been read.
            TypedArray array = activity.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
            button.setBackgroundResource(array.getResourceId(0, 0));
            array.recycle();
        }
        return button;
    }

    // The word of an icon's button: the string named as the icon
    private String getIconWord(int icon) {
        // Looks up a string resource named like the drawable's entry name; getIdentifier gives 0
        // when there is none, which yields null and so no word is drawn.
        int word = getResources().getIdentifier(getResources().getResourceEntryName(icon), "string", requireContext().getPackageName());
        return word != 0 ? getString(word) : null;
    }

    // The button's word under its stand-in icon, black edged with white to read on any colour
    private void drawButtonWord(ImageButton button, Canvas canvas) {
        // setButtonIcon stores the word as the content description, so the drawn label and
        // accessibility text are the same.
        CharSequence word = button.getContentDescription();
        if (word != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(dpToPx(9));
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits one descent above the bottom edge so letters with descenders stay
            // inside the button.
            float x = button.getWidth() / 2f, y = button.getHeight() - paint.descent();
            // The white stroke is drawn first and the black fill over it, leaving a white outline
            // around black text.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(3));
            paint.setColor(Color.WHITE);
            canvas.drawText(word.toString(), x, y, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.drawText(word.toString(), x, y, paint);
        }
    }

    private String formatTime(int timeMs) {
        return PathUtils.formatTime(timeMs);
    }

    /**
     * Finds the book by id in the first bible and makes it the session's current book, even when
     * it is null. A found book gets its pages loaded if it has none, its timings loaded if it has
     * continuous audio, and is then registered with the session.
     */
    private Book2 loadCurrentBook(String id) {
        Bible bible = getFirstBible();
        Book2 book;
        if (bible != null) {
            book = bible.findBook(id);
            getSession().setCurrentBook(book);
            if (book != null) {
                if (!book.hasAnyPage()) {
                    getScriptureApp().loadBook(bible, book);
                }
                if (book.hasContinuousAudio()) {
                    getScriptureApp().loadTimings(bible, book);
                }
                getSession().loadBook(book);
            }
        } else {
            book = null;
        }
        return book;
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons free their space in the row; null buttons are
     * skipped.
     */
    private void setButtonVisible(ImageButton button, boolean visible) {
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Previous and next are shown in both cases; rewind and forward show only when the chapter
     * audio has timings, since they step between timed segments.
     */
    private void updateSkipButtons() {
        Book audio = getBookAudio(getCurrentChapter());
        boolean visible = true;
        ImageButton button;
        if (audio != null && audio.hasTimings()) {
            setButtonVisible(prevButton, true);
            setButtonVisible(nextButton, true);
            button = forwardButton;
        } else {
            setButtonVisible(prevButton, true);
            setButtonVisible(nextButton, true);
            button = forwardButton;
            visible = false;
        }
        setButtonVisible(button, visible);
        setButtonVisible(rewindButton, visible);
    }

    /**
     * Every entry player for chapter audio is a LoggingMediaPlayer with an analytics callback and
     * the completion listener, so trackAudioPlay can attach events later.
     */
    final MediaPlayer createLoggingPlayer() {
        LoggingMediaPlayer player = new LoggingMediaPlayer();
        attachAnalytics(player);
        setCompletionListener(player);
        return player;
    }

    /**
     * Asks the session for the chapter after the current one, which may be in the next book, and
     * updates the app's location to it before returning; null at the end.
     */
    private Anchor getNextAnchor() {
        Annotation chapter = getCurrentChapter();
        Anchor anchor = getSession().getNextChapter(getFirstBible(), getCurrentBook(), chapter);
        if (anchor != null) {
            getScriptureApp().updateLocation(anchor);
        }
        return anchor;
    }

    /**
     * Like loadCurrentBook for the second bible, but leaves the session's current book alone and
     * loads no timings.
     */
    private Book2 loadSecondBook(String id) {
        Bible bible = getSecondBible();
        Book2 book;
        if (bible != null) {
            book = bible.findBook(id);
            if (book != null) {
                if (!book.hasAnyPage()) {
                    getScriptureApp().loadBook(bible, book);
                }
                getSession().loadBook(book);
            }
        } else {
            book = null;
        }
        return book;
    }

    private void setCurrentChapter(Annotation chapter) {
        getSession().setCurrentChapter(chapter);
    }

    /**
     * Tints the drawable and sets the button's word from the icon's resource name; null buttons
     * are skipped so callers can pass buttons that the current bar does not have.
     */
    private void setButtonIcon(ImageButton button, int icon, int color) {
        if (button != null) {
            button.setImageDrawable(GraphicsUtils.tintDrawable(ResourcesCompat.getDrawable(getResources(), icon, null), color));
            button.setContentDescription(getIconWord(icon));
        }
    }

    /**
     * Handles drags and taps on the separator handle and its two grips. DOWN records time and
     * point, saves the pane size and sets dragStart so the pane keeps its size at the first MOVE.
     * MOVE resizes the primary pane along the split axis. UP counts a touch that moved less than 3
     * px each way within 175 ms as a tap. Returning true keeps the rest of the gesture coming to
     * this view.
     */
    private View.OnTouchListener createSeparatorTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view != BookFragment.this.separatorHandle && view != BookFragment.this.leftGrip
                        && view != BookFragment.this.rightGrip) {
                    return false;
                }
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            if (BookFragment.this.isPortrait()) {
                                // Example: a pane 800 px high touched at raw y 820 gives dragStart
                                // 20; moving to raw y 620 resizes the pane to 600 px.
                                int size = (int) (event.getRawY() - BookFragment.this.dragStart);
                                BookFragment.this.resizePanesVertically(size);
                            } else {
                                int size = (int) (event.getRawX() - BookFragment.this.dragStart);
                                BookFragment.this.resizePanesHorizontally(size);
                            }
                        }
                    } else {
                        // A short tap without movement restores a collapsed pane
                        if (BookFragment.this.touchX < event.getX() + 3.0F && BookFragment.this.touchX > event.getX() - 3.0F
                                && BookFragment.this.touchY < event.getY() + 3.0F && BookFragment.this.touchY > event.getY() - 3.0F
                                && SystemClock.elapsedRealtime() - BookFragment.this.touchTime < 175L) {
                            // A tap with both panes open collapses the primary only if
                            // isPaneTapCollapseEnabled allows; a tap while either pane is
                            // collapsed restores the size saved at DOWN or at the collapse.
                            if (!BookFragment.this.isSecondaryPaneCollapsed() && !BookFragment.this.isPrimaryPaneCollapsed()) {
                                if (BookFragment.this.isPaneTapCollapseEnabled()) {
                                    BookFragment.this.collapsePrimaryPane();
                                }
                            } else {
                                BookFragment.this.resizePanes(BookFragment.this.paneSizeAtDrag);
                            }
                        }
                        // performClick keeps accessibility click events for a view with a custom
                        // touch handler.
                        view.performClick();
                        BookFragment.this.setSeparatorActive(false);
                    }
                } else {
                    BookFragment.this.touchTime = SystemClock.elapsedRealtime();
                    BookFragment.this.touchX = event.getX();
                    BookFragment.this.touchY = event.getY();
                    // The size a tap on the handle gives back to a pane collapsed by this drag
                    if (!BookFragment.this.isSecondaryPaneCollapsed() && !BookFragment.this.isPrimaryPaneCollapsed()) {
                        BookFragment.this.paneSizeAtDrag = BookFragment.this.getPrimaryPaneSize();
                    }
                    float rawPosition;
                    if (BookFragment.this.isPortrait()) {
                        rawPosition = event.getRawY();
                    } else {
                        rawPosition = event.getRawX();
                    }
                    BookFragment.this.dragStart = rawPosition - BookFragment.this.getPrimaryPaneSize();
                    BookFragment.this.setSeparatorActive(true);
                }
                return true;
            }
        };
    }

    /**
     * Each pager gets its own transformer, starting with a slide; updatePageTransition switches it
     * later.
     */
    private BookPageTransformer createPageTransformer() {
        return new BookPageTransformer(PageTransition.SLIDE);
    }

    /**
     * The book's 'lock-orientation' metadata accepts portrait or landscape in any letter case; any
     * other value unlocks, and a missing value leaves the orientation as it is.
     */
    private void applyOrientationLock() {
        Book2 book = getCurrentBook();
        if (book != null) {
            String orientation = book.getMetadata().getString("lock-orientation");
            if (orientation != null) {
                if (orientation.equalsIgnoreCase("portrait")) {
                    lockPortrait();
                } else if (orientation.equalsIgnoreCase("landscape")) {
                    lockLandscape();
                } else {
                    unlockOrientation();
                }
            }
        }
    }

    /**
     * Sets both pager scrollers; either may be null when the pager does not exist or the scroller
     * could not be installed.
     */
    private void setScrollDuration(int duration) {
        if (scroller != null) {
            scroller.setDuration(duration);
        }
        if (secondaryScroller != null) {
            secondaryScroller.setDuration(duration);
        }
    }

    /**
     * Builds the selection bar with one weighted button per enabled feature, in a fixed order:
     * play from verse, text on image, highlight, note, bookmark, copy, share. Some depend on app
     * settings and others on the bible's own feature flags. showTextSelectBar shows the bar only
     * when it reports having buttons.
     */
    private void createTextSelectBar(Bible bible) {
        attachBar(textSelectBar = createBar("ui.bar.text-select"), isTextSelectionEnabled());
        List<ImageButton> buttons = new ArrayList<>();
        LinearLayout layout = textSelectBar.getContentLayout();
        int color = GraphicsUtils.parseColorOr(getSettings().getStyleProperty("ui.bar.text-select.icon", "color"), Color.GRAY);
        Settings features = bible.getFeatures();
        if (isEnabled("text-select-play-audio")) {
            buttons.add(playAudioButton = createImageButton(getPlayIcon(), 1, 1, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, color));
            playAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.playSelectedVerse();
                }
            });
        }
        if (isEnabled("text-on-image") && features.getBoolean("bc-allow-text-on-image")) {
            buttons.add(imageButton = createImageButton(R.drawable.ic_image_black_24, 1, 1, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, color));
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.showTextOnImage();
                }
            });
        }
        if (isEnabled("annotation-highlights")) {
            buttons.add(highlightButton = createImageButton(R.drawable.ic_border_color_black_24dp, 1, 1, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, color));
            highlightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.showHighlightBar();
                }
            });
        }
        if (isEnabled("annotation-notes")) {
            buttons.add(noteButton = createImageButton(R.drawable.ic_note_black_24dp, 1, 1, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, color));
            noteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.addNote();
                }
            });
        }
        if (isEnabled("annotation-bookmarks")) {
            buttons.add(bookmarkButton = createImageButton(R.drawable.ic_bookmark_border_black_24dp, 1, 1, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, color));
            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.toggleBookmark();
                }
            });
        }
        if (features.getBoolean("bc-allow-copy-text")) {
            buttons.add(copyButton = createImageButton(R.drawable.ic_content_copy_black_24dp, 1, 1, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, color));
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.copySelectedText();
                }
            });
        }
        if (features.getBoolean("bc-allow-share-text")) {
            buttons.add(shareButton = createImageButton(R.drawable.ic_share_black_24dp, 1, 1, 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, color));
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.share();
                }
            });
        }
        for (ImageButton button : buttons) {
            layout.addView(button);
        }
    }

    /**
     * Visible chapter count plus one when the book has an intro page: 50 visible chapters and an
     * intro give 51. Computed once and cached; computeChapterIndex uses it to reverse positions in
     * right-to-left bibles.
     */
    private int getPageCount(Book2 book) {
        if (pageCount < 0) {
            pageCount = getVisibleChapterCount(book);
            if (book.hasIntroPage()) {
                pageCount++;
            }
        }
        return pageCount;
    }

    /**
     * Shrinks one pane to 1 px with weight 0 and gives the other weight 1, saving the primary
     * pane's size first so a tap on the handle can restore it.
     */
    private void collapsePane(View expanded, View collapsed) {
        paneSizeAtDrag = getPrimaryPaneSize();
        LinearLayout.LayoutParams collapsedParams = (LinearLayout.LayoutParams) collapsed.getLayoutParams();
        LinearLayout.LayoutParams expandedParams = (LinearLayout.LayoutParams) expanded.getLayoutParams();
        collapsedParams.weight = 0.0F;
        expandedParams.weight = 1.0F;
        if (isPortrait()) {
            collapsedParams.height = 1;
        } else {
            collapsedParams.width = 1;
        }
        collapsed.setLayoutParams(collapsedParams);
        expanded.setLayoutParams(expandedParams);
        updatePaneSize();
    }

    /**
     * Gives the primary pane a fixed height, clamped between 0 and the container height minus the
     * divider: with a 1600 px container and a 6 px divider, a request of 1700 becomes 1594. If the
     * secondary pane is already gone (under 1 px), growing the primary further is refused and
     * false returned.
     */
    private boolean resizePanesVertically(int size) {
        int clamped = Math.max(0, size);
        int measuredHeight = paneContainer.getMeasuredHeight();
        int height = Math.min(clamped, measuredHeight - dividerView.getMeasuredHeight());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) primaryPager.getLayoutParams();
        int currentHeight = layoutParams.height;
        // MATCH_PARENT means no fixed height was set yet, so the container height is used as the
        // primary's current height.
        int primaryHeight = currentHeight != ViewGroup.LayoutParams.MATCH_PARENT ? currentHeight : measuredHeight;
        if (secondaryPager.getMeasuredHeight() < 1 && height > primaryHeight) {
            return false;
        }
        if (height >= 0) {
            layoutParams.height = height;
            layoutParams.weight = 0.0F;
        }
        applyPaneWeight();
        primaryPager.setLayoutParams(layoutParams);
        positionSeparator(layoutParams.height);
        return true;
    }

    /**
     * Out-of-range positions, such as -1 on the first page or the count on the last, are ignored;
     * only resumed fragments redo their layout.
     */
    private void refreshFragmentAt(int position) {
        if (position >= 0 && position < primaryAdapter.getCount()) {
            BookPageFragment fragment = (BookPageFragment) primaryAdapter.instantiateItem(primaryPager, position);
            if (fragment.isResumed()) {
                fragment.refreshLayout();
            }
        }
    }

    /**
     * Loads the bundled silent clip chosen by length into a new player without preparing it.
     * Errors while setting the data source or closing the descriptor are swallowed; a player that
     * got no data source is released and null returned.
     */
    private MediaPlayer createSilenceMediaPlayer(int duration) {
        MediaPlayer player = new MediaPlayer();
        int resource = getSilenceResource(duration);
        AssetFileDescriptor descriptor = getActivity().getResources().openRawResourceFd(resource);
        int loaded = 0;
        if (descriptor != null) {
            try {
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                loaded = 1;
            } catch (Exception e) {}
            try {
                descriptor.close();
            } catch (Exception e) {}
        }
        if (loaded == 0) {
            player.release();
            player = null;
        }
        return player;
    }

    /**
     * Turns a chapter into a pager position. Introductions and null give 0; otherwise it is the
     * chapter's own index when every page is visible, else its place among the visible chapters,
     * plus 1 when the book has an intro page. With swiping between books the book's offset in the
     * bible is added. Right-to-left bibles mirror the result: 50 pages and index 2 give 47.
     */
    private int computeChapterIndex(Book2 book, Annotation chapter) {
        int index = 0;
        if (chapter != null && !chapter.isIntroduction()) {
            List<Annotation> chapters = getChaptersOf(book);
            if (chapters != null) {
                // Equal sizes mean no chapter is hidden, so the stored index matches the pager;
                // otherwise indexOf counts only visible chapters.
                index = chapters.size() == book.getPages().size() ? chapter.getIndex() : chapters.indexOf(chapter);
            }
            if (book.hasIntroPage()) {
                index++;
            }
        }
        Bible bible = getSession().getBible(book);
        int total;
        if (isSwipeBetweenBooks()) {
            index += getSession().getBookOffset(bible, book);
            if (!bible.isRightToLeft()) {
                return index;
            }
            total = getSession().getPageCount(bible);
        } else {
            if (!bible.isRightToLeft()) {
                return index;
            }
            total = getPageCount(book);
        }
        // Right-to-left bibles show pages in reverse order
        return total - index - 1;
    }

    private void collapsePrimaryPane() {
        collapsePane(secondaryPager, primaryPager);
    }

    /**
     * Portrait resizes heights, landscape widths; returns false when the resize was refused.
     */
    private boolean resizePanes(int size) {
        if (isPortrait()) {
            return resizePanesVertically(size);
        }
        return resizePanesHorizontally(size);
    }

    /**
     * Picture stories in landscape fade while playing and slide over when paused; every other book
     * slides.
     */
    private void updatePageTransition(PlaybackState state) {
        if (pageTransformer != null) {
            PageTransition defaultTransition = PageTransition.SLIDE;
            PageTransition transition = isLandscape() && Book2.isPictureStory(getCurrentBook())
                    ? state == PlaybackState.PLAYING ? PageTransition.FADE : PageTransition.SLIDE_OVER : defaultTransition;
            pageTransformer.setTransition(transition);
        }
    }

    /**
     * Caption over immersive picture pages showing the current phrase; side margins are 10% of the
     * screen width, and it stays hidden until showPhraseText sets text.
     */
    private void createOverlayText(FrameLayout layout) {
        overlayText = new TextView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (getScreenWidth() * 0.1);
        params.setMargins(margin, 0, margin, 100);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        overlayText.setLayoutParams(params);
        overlayText.setGravity(Gravity.CENTER);
        overlayText.setPadding(20, 6, 20, 6);
        TextFormatter.INSTANCE.applyStyle(getSession(), overlayText, "ui.selector.book", getActivity());
        overlayText.setText("");
        overlayText.setVisibility(View.INVISIBLE);
        layout.addView(overlayText);
    }

    /**
     * A hidden chapter counts as absent when 'hide-empty-chapters' is on, which gives -1 and makes
     * the secondary pager lock.
     */
    private int getChapterPagePosition(Book2 book, int chapterNumber) {
        if (book != null) {
            Annotation chapter = book.findPage(chapterNumber);
            if (chapter != null && chapter.isHidden() && isEnabled("hide-empty-chapters")) {
                chapter = null;
            }
            if (chapter != null) {
                return computeChapterIndex(book, chapter);
            }
        }
        return -1;
    }

    /**
     * Books with continuous audio move through timings and chapters in playAudioAction. Other
     * books map 0 to previous verse, 3 to next verse, and 1 or 2 to a phrase step back or forward.
     */
    private void handleAudioAction(int action) {
        MediaPlayer player = getCurrentPlayer();
        if (getCurrentBook().hasContinuousAudio()) {
            playAudioAction(action, player);
        } else if (action != 0) {
            if (action != 3) {
                skipPhrase(action);
            } else {
                nextVerse();
            }
        } else {
            previousVerse();
        }
    }

    /**
     * Same as resizePanesVertically using widths, for landscape.
     */
    private boolean resizePanesHorizontally(int size) {
        int clamped = Math.max(0, size);
        int measuredWidth = paneContainer.getMeasuredWidth();
        int width = Math.min(clamped, measuredWidth - dividerView.getMeasuredWidth());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) primaryPager.getLayoutParams();
        int currentWidth = layoutParams.width;
        int primaryWidth = currentWidth != ViewGroup.LayoutParams.MATCH_PARENT ? currentWidth : measuredWidth;
        if (secondaryPager.getMeasuredWidth() < 1 && width > primaryWidth) {
            return false;
        }
        if (width >= 0) {
            layoutParams.width = width;
            layoutParams.weight = 0.0F;
        }
        applyPaneWeight();
        primaryPager.setLayoutParams(layoutParams);
        positionSeparator(layoutParams.width);
        return true;
    }

    /**
     * Runs when the secondary pager settles: moves the primary to the matching page without
     * animation, refreshes its chapter, scrolls it if needed and tells the activity. With no
     * matching page the primary pager is locked instead. While syncPagers is moving pages itself,
     * only the stored index is updated.
     */
    private void syncPrimaryPager() {
        int position = getChapterPosition(secondaryPager.getCurrentItem());
        if (position >= 0) {
            primaryPager.setSwipeable(true);
            primaryAdapter.setPagingDisabled(false);
            if (!suppressPageEvents) {
                primaryPager.setCurrentItem(position, false);
                BookPageFragment fragment = primaryAdapter.getPrimaryItem();
                if (fragment != null) {
                    fragment.updateChapter();
                    if (fragment.needsScroll()) {
                        fragment.scrollToCurrent();
                    }
                }
                // The activity is told here because this move comes from the secondary pane rather
                // than from a swipe on the primary pager.
                pageChangeListener.onPageSelected(position);
            }
            currentPageIndex = position;
        } else {
            disablePaging();
        }
    }

    private void addDownloads(DownloadList downloads) {
        AudioDownloadManager manager = getAudioDownloadManager();
        if (manager != null) {
            manager.addDownloads(downloads);
        }
    }

    /**
     * Builds a selection bar: a 4 dp shadow strip above a 52 dp content row with the style's
     * background, white when unset. The bar is not attached to any parent yet; attachBar places
     * it.
     */
    private TextSelectBar createBar(String styleName) {
        int height = getBarHeight();
        int horizontalPadding = dpToPx(8);
        int verticalPadding = dpToPx(4);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        View shadow = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(4));
        params.setMargins(0, 0, 0, 0);
        shadow.setLayoutParams(params);
        shadow.setPadding(0, 0, 0, 0);
        applyShadow(shadow);
        layout.addView(shadow);
        LinearLayout content = new LinearLayout(getActivity());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        contentParams.setMargins(0, 0, 0, 0);
        content.setLayoutParams(contentParams);
        content.setGravity(Gravity.CENTER);
        content.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        layout.addView(content);
        content.setBackgroundColor(GraphicsUtils.parseColorOr(getSettings().getStyleProperty(styleName, "background-color"), Color.WHITE));
        return new TextSelectBar(layout, shadow, content, styleName);
    }

    private int getCurrentPagePosition(Book2 book) {
        return book != null ? computeChapterIndex(book, getCurrentChapter()) : -1;
    }

    /**
     * Skip buttons for continuous audio: 0 goes to the previous chapter, 1 to the previous timed
     * segment, 2 to the next segment, 3 to the next chapter. Crossing a chapter boundary calls
     * playChapter; in a single-file story, where chapters share one file, it seeks to that
     * chapter's segment rather than reloading. Afterwards, audio that was playing resumes after
     * 2000 ms if the chapter changed, or at once; paused audio gets its highlight after 1500 ms.
     */
    private void playAudioAction(int action, MediaPlayer player) {
        Book2 book = getCurrentBook();
        Annotation chapter = getCurrentChapter();
        Book audio = getBookAudio(chapter);
        int index;
        if (currentSegment != null && audio != null) {
            // -1 when no segment is current, so a forward step lands on segment 0 and a backward
            // step has nothing before it.
            index = audio.getTimings().indexOf(currentSegment);
        } else {
            index = -1;
        }
        int chapterNumber = chapter.getPageNumber();
        boolean wasPlaying = AudioController.isPlaying(player);
        // pausePlayback also stops the update loop until the resume below.
        if (wasPlaying) {
            pausePlayback();
        }
        clearHighlights();
        int moved = 0;
        VerseKey segment;
        if (action != 0) {
            int targetChapter;
            if (action != 1) {
                if (action != 2) {
                    if (action == 3) {
                        Anchor anchor = getNextAnchor();
                        if (anchor != null) {
                            int anchorChapter = anchor.getChapter().getPageNumber();
                            int bookChanged;
                            if (book != anchor.getBook()) {
                                bookChanged = 1;
                            } else {
                                bookChanged = 0;
                            }
                            if (bookChanged != 0) {
                                book = anchor.getBook();
                                getSession().setCurrentBook(book);
                            }
                            playChapter(player, book, anchorChapter);
                            // A new book or a book with one file per chapter needs the chapter's
                            // own file loaded; it is loaded without playing, and the delayed
                            // resume below starts it if audio was playing.
                            if (bookChanged != 0 || !book.isSingleFileStory()) {
                                playCurrentChapter(false);
                                moved = 1;
                            } else {
                                Book anchorAudio = getBookAudio(anchor.getChapter());
                                if (anchorAudio != null && anchorAudio.hasTimings()
                                        && (segment = anchorAudio.getTimings().findByChapter(anchorChapter)) != null) {
                                    seekPlayer(player, segment.getStartTime());
                                    currentSegment = segment;
                                    moved = 1;
                                }
                            }
                        }
                    }
                } else if (audio != null && audio.hasTimings()) {
                    int nextIndex = index + 1;
                    if (nextIndex < audio.getTimings().size()) {
                        segment = audio.getTimings().get(nextIndex);
                        targetChapter = segment.getChapterNumber();
                        // A next segment that belongs to another chapter means the file spans
                        // chapters, so the pages move along before seeking.
                        if (targetChapter != chapterNumber) {
                            playChapter(player, book, targetChapter);
                            seekPlayer(player, segment.getStartTime());
                            currentSegment = segment;
                            moved = 1;
                        } else {
                            playPosition(player, segment);
                        }
                    }
                }
            } else {
                int previousIndex = index - 1;
                if (previousIndex >= 0 && audio != null && audio.hasTimings()) {
                    segment = audio.getTimings().get(previousIndex);
                    targetChapter = segment.getChapterNumber();
                    if (targetChapter != chapterNumber) {
                        playChapter(player, book, targetChapter);
                        seekPlayer(player, segment.getStartTime());
                        currentSegment = segment;
                        moved = 1;
                    } else {
                        playPosition(player, segment);
                    }
                }
            }
        } else {
            Anchor anchor = getPreviousAnchor();
            if (anchor != null) {
                int anchorChapter = anchor.getChapter().getPageNumber();
                int bookChanged;
                if (book != anchor.getBook()) {
                    bookChanged = 1;
                } else {
                    bookChanged = 0;
                }
                if (bookChanged != 0) {
                    book = anchor.getBook();
                    getSession().setCurrentBook(book);
                }
                playChapter(player, book, anchorChapter);
                if (bookChanged != 0 || !book.isSingleFileStory()) {
                    // On the backward path the chapter load passes on whether audio was playing.
                    playCurrentChapter(wasPlaying);
                    moved = 1;
                } else {
                    Book anchorAudio = getBookAudio(anchor.getChapter());
                    if (anchorAudio != null && anchorAudio.hasTimings()) {
                        segment = anchorAudio.getTimings().findByChapter(anchorChapter);
                        if (segment != null) {
                            seekPlayer(player, segment.getStartTime());
                            currentSegment = segment;
                            moved = 1;
                        }
                    }
                }
            }
        }
        if (wasPlaying) {
            if (moved != 0) {
                scheduleResume(2000);
            } else {
                resumeCurrentAudio();
            }
        } else if (moved != 0) {
            scheduleHighlight(1500);
        }
    }

    /**
     * Moves the secondary pager to the current chapter's page in the second bible, re-enabling its
     * swiping; with no such page the secondary pager is locked.
     */
    private void syncSecondaryPager(boolean smoothScroll) {
        Book2 book = getSecondaryBook();
        Annotation chapter = getCurrentChapter();
        int position;
        if (chapter != null) {
            position = getChapterPagePosition(book, chapter.getPageNumber());
        } else {
            position = -1;
        }
        if (position >= 0) {
            secondaryPager.setSwipeable(true);
            secondaryAdapter.setPagingDisabled(false);
            secondaryPager.setCurrentItem(position, smoothScroll);
            BookPageFragment fragment = secondaryAdapter.getPrimaryItem();
            if (fragment != null) {
                fragment.updateChapter();
                if (fragment.needsScroll()) {
                    fragment.scrollToCurrent();
                }
            }
        } else {
            disableSecondaryPaging();
        }
    }

    /**
     * Adds a new entry to the controller's list holding the given player; null when there is no
     * controller.
     */
    private AudioPlayerEntry createPlayerEntry(MediaPlayer player) {
        AudioController controller = getAudioController();
        AudioPlayerEntry entry;
        if (controller != null) {
            entry = controller.addEntry();
            entry.setPlayer(player);
        } else {
            entry = null;
        }
        return entry;
    }

    /**
     * Immersive top overlay with an optional back button and the book title; setPlaybackState and
     * the hide and show animations move it together with the audio bar.
     */
    private void createTopBar() {
        LinearLayout layout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(params);
        layout.setPadding(2, 8, 2, 8);
        overlayFrame.addView(layout);
        topBar = layout;
        if (getSession().showBackButton()) {
            ImageButton button = createImageButton(R.drawable.ic_back_arrow, 1, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, -1, Color.GRAY);
            button.setPadding(30, 6, 0, 6);
            topBar.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookFragment.this.audioEventListener.onBack();
                }
            });
        }
        titleText = new TextView(getActivity());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(textParams);
        titleText.setPadding(30, 6, 20, 6);
        TextFormatter.INSTANCE.applyStyle(getSession(), titleText, "ui.selector.book", getActivity());
        titleText.setVisibility(View.VISIBLE);
        updateTitle();
        topBar.addView(titleText);
    }

    private int getPrimaryPaneSize() {
        return isPortrait() ? primaryPager.getMeasuredHeight() : primaryPager.getMeasuredWidth();
    }

    /**
     * Seeks to the segment's start, makes it current and highlights it; a null segment only clears
     * currentSegment.
     */
    private void playPosition(MediaPlayer player, VerseKey segment) {
        if (segment != null) {
            seekPlayer(player, segment.getStartTime());
        }
        currentSegment = segment;
        highlightSegment(segment, 2);
    }

    private void resetSeparatorColors() {
        setSeparatorActive(false);
    }

    /**
     * Gives a style button its color in the current theme, rounded 5 px corners and a 1 px border,
     * white in the Dark theme and gray otherwise. The tag is the style name turned into an
     * integer; the click listener reads it back.
     */
    @SuppressLint("NewApi")
    private void addStyleButton(LinearLayout layout, StyleButton button, String styleName) {
        String theme = getSettings().getCurrentTheme();
        String color = PathUtils.isNotEmpty(styleName) ? getSettings().getStyleProperty(styleName, "background-color", theme) : "#FFFFFF";
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(5.0F);
        drawable.setStroke(1, theme.equals("Dark") ? Color.WHITE : Color.GRAY);
        GraphicsUtils.setBackgroundCompat(button, drawable);
        button.setTag(Integer.valueOf(PathUtils.toInt(styleName)));
        layout.addView(button);
        setStyleButtonListener(button);
    }

    private void scheduleHighlight(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BookFragment.this.highlightCurrentSegment();
            }
        }, delay);
    }

    private float getAudioSpeed() {
        return getSettings().getMediaSettings().getFloat("audio-speed");
    }

    /**
     * Brings both pagers to the session's current chapter, as after audio moves to a new chapter.
     * A smooth move uses a 1000 ms scroll, which highlightCurrentSegment and onResumePlayback set
     * back to normal later. suppressPageEvents is raised during the move so the page listener does
     * not stop the audio that caused it; the activity hears of the book afterwards.
     */
    private void syncPagers(boolean smoothScroll) {
        if (primaryPager != null) {
            if (smoothScroll) {
                setScrollDuration(1000);
            }
            suppressPageEvents = true;
            Book2 book = getCurrentBook();
            int position = getCurrentPagePosition(book);
            primaryPager.setCurrentItem(position, smoothScroll);
            BookPageFragment fragment = primaryAdapter.getPrimaryItem();
            if (fragment != null) {
                fragment.updateChapter();
            }
            if (secondaryPager != null) {
                syncSecondaryPager(smoothScroll);
            }
            suppressPageEvents = false;
            audioEventListener.onBookChanged(book);
        }
    }

    /**
     * Colors the divider, handle and grips. While dragging, line and handle take an active color:
     * white in the Dark theme, else the action bar's top color; at rest each uses its own style
     * color. Grips keep their style color in both states. Single-pane mode has no divider and
     * returns at once.
     */
    private void setSeparatorActive(boolean active) {
        if (dividerView != null) {
            int activeColor = Color.BLACK;
            if (active) {
                if (getSettings().getCurrentTheme().equals("Dark")) {
                    activeColor = Color.WHITE;
                } else {
                    activeColor = GraphicsUtils.parseColorOr(getSettings().getStyleProperty("ui.bar.action", "color-top"), Color.DKGRAY);
                }
            }
            int lineColor = active ? activeColor : GraphicsUtils.parseColorOr(getSettings().getStyleProperty("ui.pane-separator-line", "color"), Color.LTGRAY);
            dividerView.setBackgroundColor(lineColor);
            int handleColor = !active ? GraphicsUtils.parseColorOr(getSettings().getStyleProperty("ui.pane-separator-handle", "color"), Color.DKGRAY) : activeColor;
            separatorHandle.setBackgroundColor(handleColor);
            int gripColor = GraphicsUtils.parseColorOr(getSettings().getStyleProperty("ui.pane-separator-handle-grip", "color"), Color.WHITE);
            leftGrip.setBackgroundColor(gripColor);
            rightGrip.setBackgroundColor(gripColor);
        }
    }

    /**
     * A tag above 0 applies that highlight style to the selection; any other value removes
     * highlighting. The selection bars hide either way.
     */
    private void setStyleButtonListener(StyleButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int style = (Integer) view.getTag();
                if (style > 0) {
                    BookFragment.this.selectedTextListener.onStyleSelected(style);
                } else {
                    BookFragment.this.selectedTextListener.onStyleCleared();
                }
                BookFragment.this.hideSelectionBars();
            }
        });
    }

    private void scheduleResume(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BookFragment.this.onResumePlayback();
            }
        }, delay);
    }

    /**
     * Mirror of getNextAnchor for the chapter before the current one; null at the start.
     */
    private Anchor getPreviousAnchor() {
        Annotation chapter = getCurrentChapter();
        Anchor anchor = getSession().getPreviousChapter(getFirstBible(), getCurrentBook(), chapter);
        if (anchor != null) {
            getScriptureApp().updateLocation(anchor);
        }
        return anchor;
    }

    /**
     * Exports the selected verse as audio (mode 1) or video (mode 2); only video opens a progress
     * dialog here. The selected verse is read before the selection is cleared, and the selection
     * bars hide whether or not a page was found.
     */
    private void shareMedia(int mode) {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (mode == 2) {
                showProgressDialog(mode);
            }
            BookRef verse = fragment.getSelectedVerse();
            fragment.clearSelection();
            loadAudioForExport(verse, mode);
        }
        hideSelectionBars();
    }

    /**
     * Moves the separator to the primary pane's current measured size; does nothing in single-pane
     * mode.
     */
    private void updatePaneSize() {
        if (dividerView != null) {
            positionSeparator(isPortrait() ? primaryPager.getMeasuredHeight() : primaryPager.getMeasuredWidth());
        }
    }

    private void addNote() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.addNote();
        }
    }

    /**
     * Runs when an entry's player finishes asynchronous preparation. The entry is marked prepared
     * and gets its settings and speed. If it is the controller's current entry, it is positioned
     * (chosen seek point or timing segment), trailing silence is added when the file is shorter
     * than the chapter, and a verse chosen by playFromVerse is honoured. It plays if the request
     * asked for it.
     */
    final void onAudioPrepared(AudioRequest request, MediaPlayer player) {
        AudioPlayerEntry entry = request.getEntry();
        if (entry != null) {
            entry.setPrepared(true);
            entry.applyPlaybackSettings();
            entry.setSpeed(getAudioSpeed());
            // Entries prepared ahead, such as the next clip, skip positioning and start from their
            // beginning.
            if (entry == getAudioController().getCurrentEntry()) {
                Annotation chapter = getCurrentChapter();
                Book audio = getBookAudio(chapter);
                if (audio != null) {
                    applyStartPosition(chapter, audio, player);
                    addTrailingSilence(audio, player);
                    if (PathUtils.isNotEmpty(pendingVerseKey)) {
                        VerseKey segment = audio.getTimings().findByVerse(pendingVerseKey);
                        if (segment != null) {
                            clearHighlights();
                            playPosition(getCurrentPlayer(), segment);
                        }
                        pendingVerseKey = null;
                    }
                }
            }
            if (request.shouldPlay()) {
                playEntry(entry);
            }
        }
    }

    /**
     * Gaps over 10000 ms use the one-minute clip and shorter ones the ten-second clip; only the
     * needed tail is played.
     */
    private int getSilenceResource(int duration) {
        return duration > 10000 ? R.raw.silence_1min : R.raw.silence_10sec;
    }

    /**
     * The arguments carry the book id that setupPager reads and a fragment id from BaseFragment's
     * counter.
     */
    public static BookFragment newInstance(String bookId) {
        BookFragment fragment = new BookFragment();
        Bundle bundle = new Bundle();
        bundle.putString("book-id", bookId);
        bundle.putInt("fragment-id", BaseFragment.nextFragmentId());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * For a chapter whose media can be shared, shows a dialog offering text (100), audio (101) and
     * video (102) as the bible's features allow, with the text icon following the writing
     * direction; onShareOptionSelected gets the choice. Otherwise text is shared directly when
     * allowed.
     */
    private void share() {
        Settings features = getCurrentBible().getFeatures();
        Annotation chapter = getCurrentChapter();
        if (chapter != null && chapter.isMediaShareable()) {
            TextItemList items = new TextItemList();
            if (features.getBoolean("bc-allow-share-text")) {
                WritingSystem writingSystem = getSession().getLanguageSettings().getWritingSystem();
                items.add(100,
                        writingSystem != null && writingSystem.getTextDirection().isRtl()
                        ? R.drawable.ic_format_align_right_black_24
                        : R.drawable.ic_format_align_left_black_24, translate("Share_Text"));
            }
            if (features.getBoolean("bc-allow-share-audio")) {
                items.add(101, R.drawable.ic_volume_up_white_24dp, translate("Share_Audio"));
            }
            if (features.getBoolean("bc-allow-share-video")) {
                items.add(102, R.drawable.ic_movie_black_24, translate("Share_Video"));
            }
            ShareDialog dialog = new ShareDialog((AppActivity) getActivity(),
                    getSession());
            dialog.setListener(getDialogListener());
            dialog.setHost(getDialogHost());
            dialog.show(items, 0, getBottomToolbars());
        } else if (features.getBoolean("bc-allow-share-text")) {
            BookPageFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.shareText();
            }
        }
    }

    /**
     * Centres the handle on the split at the given position, in px from the start of overlayFrame,
     * and places the two grips on it, two grip thicknesses apart. It also saves the split as a
     * whole percent of the frame for this orientation, which createTwoPane reads next time: a
     * portrait split at 900 of an 1800 px frame stores 50.
     */
    private void positionSeparator(int position) {
        LayoutSetting layout = getSettings().getLayouts().getLayout(ViewMode.TWO_PANE);
        FrameLayout.LayoutParams handleParams = (FrameLayout.LayoutParams) separatorHandle.getLayoutParams();
        FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftGrip.getLayoutParams();
        FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightGrip.getLayoutParams();
        int handleLeft;
        int handleTop;
        int leftGripLeft;
        int leftGripTop;
        int rightGripTop;
        int rightGripLeft;
        if (isPortrait()) {
            handleLeft = overlayFrame.getMeasuredWidth() / 2 - separatorHandle.getMeasuredWidth() / 2;
            handleTop = position - separatorHandle.getMeasuredHeight() / 2;
            leftGripLeft = separatorHandle.getMeasuredWidth() / 2 + handleLeft - leftGrip.getMeasuredWidth() / 2;
            // In portrait the two grips lie one above the other across the handle, centred as a
            // pair around its middle.
            int gap = leftGrip.getMeasuredHeight() * 2;
            leftGripTop = separatorHandle.getMeasuredHeight() / 2 + handleTop - leftGrip.getMeasuredHeight() / 2 - (leftGrip.getMeasuredHeight() + gap) / 2;
            rightGripTop = leftGrip.getMeasuredHeight() + leftGripTop + gap;
            int percent = position * 100 / overlayFrame.getMeasuredHeight();
            layout.getProperties().setInt("size-portrait", percent);
            rightGripLeft = leftGripLeft;
        } else {
            handleLeft = position - separatorHandle.getMeasuredWidth() / 2;
            handleTop = overlayFrame.getMeasuredHeight() / 2 - separatorHandle.getMeasuredHeight() / 2;
            int center = separatorHandle.getMeasuredWidth() / 2 + handleLeft - leftGrip.getMeasuredWidth() / 2;
            int gap = leftGrip.getMeasuredWidth() * 2;
            leftGripLeft = center - (leftGrip.getMeasuredWidth() + gap) / 2;
            rightGripLeft = gap + (leftGrip.getMeasuredWidth() + leftGripLeft);
            leftGripTop = separatorHandle.getMeasuredHeight() / 2 + handleTop - leftGrip.getMeasuredHeight() / 2;
            int percent = position * 100 / overlayFrame.getMeasuredWidth();
            layout.getProperties().setInt("size-landscape", percent);
            rightGripTop = leftGripTop;
        }
        // NO_GRAVITY makes the margins plain offsets from the frame's top-left corner.
        handleParams.gravity = Gravity.NO_GRAVITY;
        leftParams.gravity = Gravity.NO_GRAVITY;
        rightParams.gravity = Gravity.NO_GRAVITY;
        handleParams.setMargins(handleLeft, handleTop, 0, 0);
        leftParams.setMargins(leftGripLeft, leftGripTop, 0, 0);
        rightParams.setMargins(rightGripLeft, rightGripTop, 0, 0);
        separatorHandle.requestLayout();
        leftGrip.requestLayout();
        rightGrip.requestLayout();
    }

    /**
     * When the primary pager settles, the secondary follows it; any scroll re-enables paging on
     * the adapter.
     */
    private void addPrimaryPageListener() {
        primaryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (BookFragment.this.secondaryPager != null && state == ViewPager.SCROLL_STATE_IDLE) {
                    BookFragment.this.syncSecondaryPager(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                BookFragment.this.primaryAdapter.setPagingDisabled(false);
            }

            @Override
            public void onPageSelected(int position) {
                // A finger swipe selects the page before the pager makes it its primary item
                BookPagerAdapter adapter = BookFragment.this.primaryAdapter;
                adapter.setPrimaryItem(BookFragment.this.primaryPager, position, adapter.instantiateItem(BookFragment.this.primaryPager, position));
                BookFragment.this.onPageChanged();
                // A position put on the seek bar belongs to the chapter left
                BookFragment.this.chosenProgress = 0;
                // The screen rebuilt (setupPager) opens the book swiped to
                BookFragment.this.getArguments().putString("book-id", BookFragment.this.getBookId());
                // Skipped while syncPagers moves the pager, so audio that moves the pages does not
                // stop itself.
                if (!BookFragment.this.suppressPageEvents) {
                    // The chapter swiped to starts from its own beginning with its own audio
                    BookFragment.this.stopAudio();
                    BookFragment.this.pageChangeListener.onPageSelected(position);
                }
                BookFragment.this.currentPageIndex = position;
            }
        });
    }

    /**
     * Queues the current chapter's main audio item as a forced download, playing afterwards if
     * asked.
     */
    private void downloadChapterAudio(boolean play) {
        Book audio = getBookAudio(getCurrentChapter());
        if (audio != null) {
            Bible bible = getFirstBible();
            queueDownload(new AudioDownload(bible, getCurrentBook(), audio.getId(), audio.getMainItem()), true, play);
        }
    }

    /**
     * Rewind (1) and forward (2) for books without continuous audio: steps to the previous or next
     * timed segment. Past either end it changes chapter, landing on the previous chapter's last
     * segment or the next chapter's first. Audio that was playing resumes at once.
     */
    private void skipPhrase(int direction) {
        Book audio = getBookAudio(getCurrentChapter());
        if (audio != null) {
            VerseKeyList timings = audio.getTimings();
            int index;
            if (currentSegment != null) {
                index = timings.indexOf(currentSegment);
            } else {
                index = -1;
            }
            boolean wasPlaying = isPlaying();
            if (wasPlaying) {
                pausePlayback();
            }
            int targetIndex;
            VerseKey target;
            if (direction != 1) {
                if (direction != 2) {
                    target = null;
                } else {
                    targetIndex = index + 1;
                    if (targetIndex >= timings.size()) {
                        target = null;
                    } else {
                        target = timings.get(targetIndex);
                    }
                }
            } else {
                targetIndex = index - 1;
                if (targetIndex < 0) {
                    target = null;
                } else {
                    target = timings.get(targetIndex);
                }
            }
            clearHighlights();
            if (target != null) {
                playPosition(getCurrentPlayer(), target);
            } else {
                currentSegment = null;
                VerseKey chapterSegment;
                if (direction != 1) {
                    if (direction == 2) {
                        // goToNextChapter moves and loads the next chapter, playing it if audio
                        // was playing; false for requireAudio lets it move even to a chapter
                        // without audio.
                        Annotation chapter = goToNextChapter(wasPlaying, false);
                        if (chapter != null) {
                            Book chapterAudio = getBookAudio(chapter);
                            if (chapterAudio != null && chapterAudio.hasTimings()) {
                                chapterSegment = chapterAudio.getTimings().getFirst();
                                playPosition(getCurrentPlayer(), chapterSegment);
                            }
                        }
                    }
                } else {
                    Annotation chapter = goToPreviousChapter(wasPlaying, false);
                    if (chapter != null) {
                        Book chapterAudio = getBookAudio(chapter);
                        if (chapterAudio != null && chapterAudio.hasTimings()) {
                            chapterSegment = chapterAudio.getTimings().getLast();
                            playPosition(getCurrentPlayer(), chapterSegment);
                        }
                    }
                }
            }
            if (wasPlaying) {
                resumeCurrentAudio();
            }
        }
    }

    /**
     * Runs every 200 ms: finds what is playing and moves the highlight. With timings it looks up
     * the segment at the player position plus the controller offset; a changed segment updates the
     * overlay text and highlight. In a single-file story a segment from another chapter moves the
     * page when continuous play is on, else pauses. Clip-based chapters without timings highlight
     * by clip id.
     */
    private void onPlaybackProgress() {
        MediaPlayer player = getCurrentPlayer();
        if (AudioController.isPlaying(player)) {
            Book2 book = getCurrentBook();
            Annotation chapter = getCurrentChapter();
            Book audio = getBookAudio(chapter);
            if (audio != null) {
                if (audio.hasTimings()) {
                    // The offset turns an entry's own position into chapter time: 4000 ms into the
                    // second entry after a 30000 ms first entry looks up 34000.
                    int position = player.getCurrentPosition() + getAudioController().getOffset();
                    VerseKey segment = audio.getTimings().findAt(position);
                    if (segment != null) {
                        if (segment != currentSegment) {
                            clearHighlights();
                            showPhraseText(book, chapter, audio, segment);
                            if (book.isSingleFileStory()) {
                                int segmentChapter = segment.getChapterNumber();
                                if (segmentChapter != chapter.getPageNumber()) {
                                    if (getSession().isContinuousPlay(book)) {
                                        playChapter(player, book, segmentChapter);
                                    } else {
                                        player.pause();
                                    }
                                } else {
                                    highlightSegment(segment, 1);
                                }
                            } else {
                                highlightSegment(segment, 1);
                            }
                            currentSegment = segment;
                        }
                    } else {
                        // Between segments nothing stays highlighted.
                        clearHighlights();
                        currentSegment = null;
                    }
                } else if (audio.hasItems()) {
                    AudioPlayerEntry entry = getAudioController().getCurrentEntry();
                    if (entry != null) {
                        String clipId;
                        if (entry.hasAudioClip()) {
                            clipId = entry.getAudioClip().getId();
                        } else {
                            clipId = "";
                        }
                        if (currentAudioKey == null || !currentAudioKey.equals(clipId)) {
                            clearHighlights();
                            highlightPhrase(clipId, 1);
                            currentAudioKey = clipId;
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of the primary listener: when the secondary pager settles the primary follows, and
     * selecting a page only notifies the shown pages without stopping audio.
     */
    private void addSecondaryPageListener() {
        secondaryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (BookFragment.this.primaryPager != null && state == ViewPager.SCROLL_STATE_IDLE) {
                    BookFragment.this.syncPrimaryPager();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                BookFragment.this.secondaryAdapter.setPagingDisabled(false);
            }

            @Override
            public void onPageSelected(int position) {
                BookFragment.this.onPageChanged();
            }
        });
    }

    /**
     * Continues into the next book of the bible at its first visible chapter, only when that
     * chapter has audio.
     */
    private void playNextBook(boolean play) {
        Book2 book = getSession().getBible(getCurrentBook()).getNextBook(getCurrentBook());
        if (book != null) {
            getSession().loadBook(book);
            List<Annotation> chapters = getChaptersOf(book);
            if (chapters != null && !chapters.isEmpty()) {
                Annotation chapter = chapters.get(0);
                if (chapter.hasAudio()) {
                    getSession().setCurrentBook(book);
                    setCurrentChapter(chapter);
                    syncPagers(true);
                    playCurrentChapter(play);
                }
            }
        }
    }

    /**
     * Previous-verse button for books without continuous audio. More than 3000 ms into the entry
     * it stays in the chapter: without timings it restarts the file; with verses it goes to the
     * previous verse's phrase, or the first segment for the first verse; without verses it goes to
     * the first segment. Within the first 3000 ms, or when no earlier verse is found, it moves to
     * the previous chapter's last verse.
     */
    private void previousVerse() {
        Annotation chapter = getCurrentChapter();
        Book audio = getBookAudio(chapter);
        if (audio != null) {
            VerseKeyList timings = audio.getTimings();
            boolean hasTimings = audio.hasTimings();
            UsfmMarkerMap verseSystem = getSettings().getMarkerMap();
            boolean wasPlaying = isPlaying();
            if (wasPlaying) {
                pausePlayback();
            }
            int position = getCurrentEntryPosition();
            int goBack = 1;
            VerseKey target;
            // Example: pressing at 2000 ms goes to the previous chapter; at 5000 ms it stays in
            // this one.
            if (position < 3000) {
                target = null;
            } else if (!hasTimings) {
                restartAudio();
                target = null;
                goBack = 0;
            } else if (chapter.hasVerses()) {
                String verse = getCurrentVerse(chapter, audio);
                String previous = chapter.getPreviousVerse(verse, verseSystem);
                // When the previous verse comes back equal to the current one, the step is taken
                // again from the verse's phrase id.
                if (PathUtils.isNotEmpty(previous) && previous.equals(verse)) {
                    String phraseId = chapter.getPhraseId(verse);
                    previous = PathUtils.isNotEmpty(phraseId) ? chapter.getPreviousVerse(phraseId, verseSystem) : "";
                }
                if (PathUtils.isNotEmpty(previous)) {
                    if (previous.equals(chapter.getFirstVerse())) {
                        target = timings.getFirst();
                    } else {
                        target = timings.findById(chapter.getPhraseId(previous));
                    }
                } else {
                    target = null;
                }
                if (target != null) {
                    goBack = 0;
                }
            } else {
                // Without verses, any segment after the first goes back to the first; on the first
                // segment or with none, the position stays.
                VerseKey segment = currentSegment;
                if ((segment != null ? timings.indexOf(segment) : -1) > 0) {
                    target = timings.getFirst();
                } else {
                    target = null;
                }
                goBack = 0;
            }
            clearHighlights();
            if (target == null) {
                if (goBack != 0) {
                    currentSegment = null;
                    Annotation previousChapter = goToPreviousChapter(wasPlaying, false);
                    if (previousChapter != null) {
                        Book previousAudio = getBookAudio(previousChapter);
                        if (previousAudio != null && previousAudio.hasTimings()) {
                            VerseKeyList previousTimings = previousAudio.getTimings();
                            String lastVerse = previousChapter.getLastVerse(verseSystem);
                            // A chapter whose last verse is also its first lands on its first
                            // segment.
                            if (PathUtils.isNotEmpty(lastVerse) && !lastVerse.equals(previousChapter.getFirstVerse())) {
                                target = previousTimings.findById(previousChapter.getPhraseId(lastVerse));
                            } else {
                                target = previousTimings.getFirst();
                            }
                            playPosition(getCurrentPlayer(), target);
                        }
                    }
                }
            } else {
                playPosition(getCurrentPlayer(), target);
            }
            // Playback resumes only if it was running and the chapter now shown has audio;
            // otherwise the bar just shows the current state.
            if (wasPlaying && hasChapterAudio()) {
                resumeCurrentAudio();
            } else {
                updatePlaybackState();
            }
        }
    }

    /**
     * Sets the normal seek row from chapter-wide time: the current entry's position plus the
     * lengths of the entries before it, over the chapter duration. A silence entry counts only its
     * requested tail: a 15000 ms silence in a 60000 ms clip at position 50000 gives 5000. The row
     * shows only when isSeekBarShown allows.
     */
    private void updateProgressView(Annotation chapter) {
        if (seekBarRow != null) {
            if (isSeekBarShown(chapter)) {
                AudioController controller = getAudioController();
                AudioPlayerEntry entry = controller.getCurrentEntry();
                int position;
                if (entry != null) {
                    MediaPlayer player = entry.getPlayer();
                    if (player != null && entry.isPrepared()) {
                        if (entry.isSilence()) {
                            position = entry.getDuration() - (player.getDuration() - player.getCurrentPosition());
                        } else {
                            position = player.getCurrentPosition();
                        }
                    } else {
                        position = 0;
                    }
                    // Add the lengths of the entries already played
                    for (int i = 0; i < controller.getEntryIndex(); i++) {
                        position += controller.getEntries().get(i).getLength();
                    }
                } else {
                    position = 0;
                }
                int duration = getChapterDuration(chapter);
                double fraction;
                if (duration > 0) {
                    fraction = (double) position / duration;
                } else {
                    fraction = 0.0;
                }
                double max = seekBar.getMax();
                seekBarRow.setVisibility(View.VISIBLE);
                seekBar.setProgress((int) (max * fraction));
                updateTimeLabel(position);
                if (endTimeText != null) {
                    String text = formatTime(duration);
                    endTimeText.setText(text);
                }
            } else {
                seekBarRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends a silence entry when a chapter's file is shorter than its stated total duration: a
     * 58000 ms file in a 60000 ms chapter adds 2000 ms. Silent chapters are left out as well.
     */
    private void addTrailingSilence(Book audio, MediaPlayer player) {
        // A chapter of clips is as long as its clips
        if (audio != null && !audio.isSilent() && !audio.hasItems()) {
            int duration = player.getDuration();
            int silence = audio.getTotalDuration() - duration;
            if (silence > 0) {
                AudioPlayerEntry entry = createPlayerEntry(createSilenceMediaPlayer(silence));
                entry.setDuration(silence);
                entry.setSilence(true);
            }
        }
    }

    /**
     * Picture stories download every chapter's main and alternative audio at once; the queue then
     * starts its first item.
     */
    private void downloadBookAudio() {
        Book2 book = getCurrentBook();
        Bible bible = getFirstBible();
        DownloadList downloads = new DownloadList();
        for (Book audio : book.getAudios()) {
            if (audio.hasAudioFile()) {
                downloads.add(bible, book, audio.getId(), audio.getMainItem());
            }
            if (audio.hasAltItem()) {
                downloads.add(bible, book, audio.getId(), audio.getAltItem());
            }
        }
        addDownloads(downloads);
        startNextDownload();
    }

    /**
     * Moves the session and pagers to the next chapter and loads its audio, playing if asked.
     * Returns null at the end, or when the next chapter is in another book and swiping between
     * books is off. With requireAudio, a chapter without audio stops the move and null is
     * returned.
     */
    private Annotation goToNextChapter(boolean play, boolean requireAudio) {
        Anchor anchor = getNextAnchor();
        Annotation result = null;
        if (anchor != null) {
            Annotation chapter = anchor.getChapter();
            if (anchor.getBook() != getCurrentBook() && !isEnabled("book-swipe-between-books")) {
                chapter = null;
            }
            if (chapter != null) {
                if (!chapter.hasAudio() && requireAudio) {
                    return result;
                }
                getSession().setCurrentBook(anchor.getBook());
                setCurrentChapter(chapter);
                syncPagers(true);
                if (chapter.hasAudio()) {
                    playCurrentChapter(play);
                }
            }
            result = chapter;
        }
        return result;
    }

    /**
     * Next-verse button for books without continuous audio: the first segment when none is
     * current, else the segment of the phrase after the current verse. With no next phrase, or no
     * timings, it moves to the next chapter's first segment.
     */
    private void nextVerse() {
        Annotation chapter = getCurrentChapter();
        Book audio = getBookAudio(chapter);
        if (audio != null) {
            VerseKeyList timings = audio.getTimings();
            boolean wasPlaying = isPlaying();
            if (wasPlaying) {
                pausePlayback();
            }
            String verse = getCurrentVerse(chapter, audio);
            VerseKey target;
            if (audio.hasTimings()) {
                if (currentSegment == null) {
                    target = timings.getFirst();
                } else {
                    target = timings.findById(chapter.getNextPhraseId(verse, getSettings().getMarkerMap()));
                }
            } else {
                target = null;
            }
            clearHighlights();
            if (target == null) {
                currentSegment = null;
                Annotation nextChapter = goToNextChapter(wasPlaying, false);
                if (nextChapter != null) {
                    Book nextAudio = getBookAudio(nextChapter);
                    if (nextAudio != null && nextAudio.hasTimings()) {
                        target = nextAudio.getTimings().getFirst();
                        playPosition(getCurrentPlayer(), target);
                    }
                }
            } else {
                playPosition(getCurrentPlayer(), target);
            }
            if (wasPlaying && hasChapterAudio()) {
                resumeCurrentAudio();
            } else {
                updatePlaybackState();
            }
        }
    }

    /**
     * Book-wide progress for the immersive bar. While timing, the position is the entry position
     * plus offset plus the chapter's start time; a single-file story adds 1000 ms per earlier
     * chapter instead, so chapter 3 adds 2000. Without timing it shows the chapter's start time.
     * The text reads elapsed / total.
     */
    private void updateTimeProgress(Book2 book, Annotation chapter) {
        int chapterNumber;
        if (chapter != null) {
            chapterNumber = chapter.getPageNumber();
        } else {
            chapterNumber = 0;
        }
        AudioController controller = getAudioController();
        int position;
        if (controller != null && controller.isTiming()) {
            int playerPosition = (controller.hasCurrentEntry() ? controller.getCurrentEntry().getPosition() : 0) + controller.getOffset();
            if (book.isSingleFileStory()) {
                chapterNumber--;
                position = playerPosition + chapterNumber * 1000;
            } else {
                position = playerPosition + book.getPageStartTime(chapterNumber);
            }
        } else {
            position = book.getPageStartTime(chapterNumber);
        }
        int total = book.getTotalDuration();
        double fraction;
        if (total > 0) {
            fraction = (double) position / total;
        } else {
            fraction = 0.0;
        }
        double max = seekBar.getMax();
        seekBar.setProgress((int) (max * fraction));
        if (timeText != null) {
            String text = formatTime(position) + " / " + formatTime(total);
            timeText.setText(text);
        }
    }

    /**
     * Builds phrases for the chapter from the timing separators and the configured phrase end
     * characters; showPhraseText calls it when the timings have no phrases yet, before reading a
     * segment's text.
     */
    private void splitPhrases(Book2 book, Annotation chapter, Book audio) {
        PhraseSettings settings = new PhraseSettings();
        settings.setPhraseEndChars(getConfig().getString("audio-phrase-end-chars"));
        settings.setBook(book);
        settings.setSession(getSession());
        settings.setEnabled(true);
        settings.setSeparators(audio.getTimings().getSeparators());
        new PhraseBuilder(settings, getSettings().getMarkerMap()).buildPhrases(book, chapter);
    }

    /**
     * Picture stories download the whole book's audio; other books only the current chapter's.
     */
    private void startAudioDownload(boolean play) {
        if (Book2.isPictureStory(getCurrentBook())) {
            downloadBookAudio();
        } else {
            downloadChapterAudio(play);
        }
    }

    /**
     * Mirrors goToNextChapter for the chapter before the current one.
     */
    private Annotation goToPreviousChapter(boolean play, boolean requireAudio) {
        Anchor anchor = getPreviousAnchor();
        Annotation result = null;
        if (anchor != null) {
            Annotation chapter = anchor.getChapter();
            if (anchor.getBook() != getCurrentBook() && !isEnabled("book-swipe-between-books")) {
                chapter = null;
            }
            if (chapter != null) {
                getScriptureApp().updateLocation(anchor);
                if (!chapter.hasAudio() && requireAudio) {
                    return result;
                }
                getSession().setCurrentBook(anchor.getBook());
                setCurrentChapter(chapter);
                syncPagers(true);
                if (chapter.hasAudio()) {
                    playCurrentChapter(play);
                }
            }
            result = chapter;
        }
        return result;
    }

    private void showBar(TextSelectBar bar) {
        if (bar != null) {
            bar.getLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The play-from-verse button shows only for chapters whose media can be shared.
     */
    private void updateTextSelectBar(boolean bookmarked) {
        updateBookmarkIcon(bookmarked);
        if (playAudioButton != null) {
            Annotation chapter = getCurrentChapter();
            int shareable = chapter != null && chapter.isMediaShareable() ? 1 : 0;
            playAudioButton.setVisibility(shareable == 0 ? View.GONE : View.VISIBLE);
        }
        updateTextSelectColors();
    }

    /**
     * Overlay bars sit at the bottom of overlayFrame over the pages; others join the bottom
     * toolbar layout.
     */
    private void attachBar(TextSelectBar bar, boolean overlay) {
        LinearLayout layout = bar.getLayout();
        if (overlay) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layout.setLayoutParams(params);
            overlayFrame.addView(layout);
        } else {
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            getBottomToolbars().addView(layout);
        }
    }

    /**
     * Called when playback starts with automatic downloads on: if online and the next chapter's
     * audio can't be streamed and has no local copy, it is queued without forcing or playing.
     */
    private void prefetchNextChapterAudio() {
        if (isAdded() && NetworkUtils.isConnected(requireContext())) {
            Anchor anchor = getNextAnchor();
            if (anchor == null) {
                return;
            }
            Book audio = getChapterAudio(anchor.getBook(), anchor.getChapter());
            if (audio != null) {
                MediaEntry source = getChapterAudioSource(audio);
                if (!isStreamingAllowed(source)) {
                    String filename = audio.getMainItem().getFilename();
                    if (PathUtils.isEmpty(getAudioDownloadManager().getLocalPath(getCurrentBook(), source, filename))) {
                        Bible bible = getFirstBible();
                        queueDownload(new AudioDownload(bible, anchor.getBook(), audio.getId(), audio.getMainItem()), false, false);
                    }
                }
            }
        }
    }

    /**
     * Speed settings need both the app setting and player support for speed.
     */
    private boolean isAudioSpeedEnabled() {
        return isEnabled("settings-audio-speed") && AudioController.isSpeedSupported();
    }

    private void showAudioBarShadow() {
        createAudioBarShadow();
        if (audioBarShadow != null) {
            audioBarShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reapplies theme colors to both selection bars and their icons; the bookmark icon keeps the
     * colors from updateBookmarkIcon.
     */
    private void updateTextSelectColors() {
        if (textSelectBar != null) {
            int background = GraphicsUtils.parseColorOr(getSettings().getStyleProperty("ui.bar.text-select", "background-color"), Color.WHITE);
            setBarBackground(textSelectBar, background);
            setBarBackground(highlightBar, background);
            int color = GraphicsUtils.parseColorOr(getSettings().getStyleProperty("ui.bar.text-select.icon", "color"), Color.GRAY);
            setButtonIcon(playAudioButton, R.drawable.ic_action_playback_play_dark, color);
            setButtonIcon(highlightButton, R.drawable.ic_border_color_black_24dp, color);
            setButtonIcon(noteButton, R.drawable.ic_note_black_24dp, color);
            setButtonIcon(copyButton, R.drawable.ic_content_copy_black_24dp, color);
            setButtonIcon(shareButton, R.drawable.ic_share_black_24dp, color);
        }
    }

    /**
     * Advances after an entry finishes. Its length is added to the elapsed time and the controller
     * moves on. A next entry gets that elapsed time as offset; silence is prepared directly, and a
     * file is loaded and played unless the finished player was linked to it. At the end of the
     * last chapter a playing background track fades out over 2000 ms first; otherwise playback
     * stops. Elsewhere it moves to the next chapter with audio, or pauses.
     */
    private void onPlayerCompleted() {
        AudioController controller = getAudioController();
        AudioPlayerEntry entry = controller.getCurrentEntry();
        if (entry != null) {
            controller.setElapsed(controller.getElapsed() + entry.getLength());
        }
        controller.moveToNext();
        if (controller.hasCurrentEntry()) {
            controller.setOffset(controller.getElapsed());
            AudioPlayerEntry next = controller.getCurrentEntry();
            if (next.isSilence()) {
                prepareSilence(next);
            } else {
                if (entry != null && !entry.isNextLinked()) {
                    loadEntry(next, true);
                }
                // Prepares the entry after the new current one so it can be linked in turn.
                prepareNextEntry();
            }
        } else if (isLastChapter()) {
            int finished;
            if (isSecondaryPlaying()) {
                finished = 0;
                // When the fade ends, fadeOutAndStop stops playback and calls onPlayerCompleted
                // again.
                fadeOutAndStop(2000);
            } else {
                finished = 1;
            }
            if (finished != 0) {
                stopUpdates();
                setPlaybackState(PlaybackState.PAUSED);
                hideOverlayText();
                stopPlayback();
                if (isSwipeBetweenBooks() && isEnabled("audio-goto-next-book")) {
                    playNextBook(true);
                }
            }
        } else {
            stopUpdates();
            hideOverlayText();
            if (getSession().hasNextChapter(getCurrentBook())) {
                goToNextChapter(true, true);
            } else {
                setPlaybackState(PlaybackState.PAUSED);
            }
        }
    }

    private void startNextDownload() {
        AudioDownloadManager manager = getAudioDownloadManager();
        if (manager != null) {
            AudioDownload item = manager.nextDownload();
            if (item != null) {
                queueDownload(item, true, false);
            }
        }
    }

    private boolean hasAudioBar() {
        return audioBar != null;
    }

    /**
     * Only the immersive layout has overlayText; empty segment text hides it. Showing text lowers
     * the bottom margin from 100 to 40.
     */
    private void showPhraseText(Book2 book, Annotation chapter, Book audio, VerseKey segment) {
        if (overlayText != null) {
            if (!audio.getTimings().hasPhrases()) {
                splitPhrases(book, chapter, audio);
            }
            String text = segment.getText();
            if (PathUtils.isNotEmpty(text)) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlayText.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 40);
                overlayText.setVisibility(View.VISIBLE);
                overlayText.setText(text);
                overlayText.requestLayout();
            } else {
                hideOverlayText();
            }
        }
    }

    private void onSecondaryAudioCompleted() {}

    private void downloadVideo(Video video) {
        queueDownload(new VideoDownloadItem(video), true, false);
    }

    private void scheduleStopNotify() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookPageFragment fragment = BookFragment.this.getPrimaryFragment();
                if (fragment != null) {
                    fragment.onPlaybackStopped();
                }
            }
        }, 100L);
    }

    /**
     * After a rebuild during playback in immersive mode, slides the bar away: the animation is set
     * up 1000 ms from now and starts after its own 2000 ms offset.
     */
    private void scheduleHideAudioBar() {
        if (hasAudioBar() && isImmersiveMode() && isPlaying()) {
            Runnable hideTask = new Runnable() {
                @Override
                public void run() {
                    BookFragment.this.hideAudioBar(2000);
                }
            };
            new Handler().postDelayed(hideTask, 1000L);
        }
    }

    private void setBarBackground(TextSelectBar bar, int color) {
        if (bar != null) {
            bar.getLayout().setBackgroundColor(color);
            bar.getContentLayout().setBackgroundColor(color);
            applyShadow(bar.getShadow());
        }
    }

    private StyleButton createStyleButton(int width, int height, int margin, int padding) {
        StyleButton button = new StyleButton(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(params);
        button.setPadding(padding, padding, padding, padding);
        button.setSingleLine();
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * Slides the immersive bar down by its height over 1500 ms after the given delay and keeps it
     * there with fillAfter. The view stays VISIBLE, so audioBarHidden records that it is off
     * screen. The top bar slides up too when the action bar is hidden.
     */
    private void hideAudioBar(int delay) {
        if (seekBar != null && hasAudioBar() && isAudioBarVisible()) {
            TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, audioBar.getHeight());
            animation.setDuration(1500L);
            long startOffset = delay;
            animation.setStartOffset(startOffset);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });
            if (topBar != null && !isActionBarVisible()) {
                TranslateAnimation topAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -topBar.getHeight());
                topAnimation.setDuration(1500L);
                topAnimation.setStartOffset(startOffset);
                topAnimation.setFillAfter(true);
                topBar.clearAnimation();
                topBar.startAnimation(topAnimation);
            }
            audioBar.clearAnimation();
            audioBar.startAnimation(animation);
            audioBarHidden = true;
        }
    }

    private void updateShadow() {
        applyShadow(audioBarShadow);
    }

    /**
     * Adds the handle and two grip lines, 1 dp thick and 30 dp long, to overlayFrame. The handle's
     * size comes from style values, 12 by 60 dp by default, turned across the split: wide and flat
     * in portrait, tall and narrow in landscape. All three share one touch listener.
     */
    private void createSeparatorHandles() {
        separatorHandle = new View(getActivity());
        int handleWidth = PathUtils.toInt(getSettings().getStyleValue("ui.pane-separator-handle", "width"));
        if (handleWidth <= 0) {
            handleWidth = 12;
        }
        int handleHeight = PathUtils.toInt(getSettings().getStyleValue("ui.pane-separator-handle", "height"));
        if (handleHeight <= 0) {
            handleHeight = 60;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(isPortrait() ? dpToPx(handleHeight) : dpToPx(handleWidth),
                isPortrait() ? dpToPx(handleWidth) : dpToPx(handleHeight));
        separatorHandle.setLayoutParams(params);
        overlayFrame.addView(separatorHandle);
        leftGrip = new View(getActivity());
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(isPortrait() ? dpToPx(30) : dpToPx(1), isPortrait() ? dpToPx(1) : dpToPx(30));
        leftGrip.setLayoutParams(leftParams);
        overlayFrame.addView(leftGrip);
        rightGrip = new View(getActivity());
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(isPortrait() ? dpToPx(30) : dpToPx(1), isPortrait() ? dpToPx(1) : dpToPx(30));
        rightGrip.setLayoutParams(rightParams);
        overlayFrame.addView(rightGrip);
        View.OnTouchListener listener = createSeparatorTouchListener();
        separatorHandle.setOnTouchListener(listener);
        leftGrip.setOnTouchListener(listener);
        rightGrip.setOnTouchListener(listener);
        resetSeparatorColors();
    }

    /**
     * Locks the primary pager when the current chapter has no page in it.
     */
    private void disablePaging() {
        primaryAdapter.setPagingDisabled(true);
        primaryPager.setSwipeable(false);
    }

    private void onPageChanged() {
        BookPageFragment primary = getPrimaryFragment();
        if (primary != null) {
            primary.onPageChanged();
        }
        BookPageFragment secondary = getSecondaryFragment();
        if (secondary != null) {
            secondary.onPageChanged();
        }
    }

    /**
     * Only when 'audio-pause-on-phone-call' is on; this fragment is the focus listener, so a loss
     * pauses playback in onAudioFocusChange.
     */
    private void requestAudioFocus() {
        AppSettings settings = getSettings();
        if (settings != null && settings.isEnabled("audio-pause-on-phone-call")) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    private void applyShadow(View view) {
        if (view != null) {
            GraphicsUtils.setBackgroundCompat(view,
                    GraphicsUtils.gradientDrawable(getSettings().getThemeValue("ui.background", "background-color"),
                    getSettings().getStyleRegistry().getColor("ToolbarShadowColor", getSettings().getCurrentTheme())));
        }
    }

    /**
     * Indeterminate dialog with only a Cancel button; cancelling dismisses it and clears the app's
     * temporary files. Mode 1 is audio and 2 video; other modes give empty texts.
     */
    private void showProgressDialog(int mode) {
        String title = "";
        String message;
        String key;
        if (mode != 1) {
            if (mode != 2) {
                message = "";
            } else {
                title = translate("Share_Video");
                key = "Video_Creating_Video";
                message = translate(key);
            }
        } else {
            title = translate("Share_Audio");
            key = "Audio_Creating_Audio";
            message = translate(key);
        }
        ProgressDialogInfo dialogInfo = new ProgressDialogInfo(title, message);
        dialogInfo.setStyle(ProgressStyle.INDETERMINATE);
        dialogInfo.setButtons(EnumSet.of(DialogResult.CANCEL));
        dialogInfo.setListener(new ProgressDialogListener() {
            @Override
            public void onCheckboxChanged(ProgressDialogHandle dialog, int id, boolean checked) {}

            @Override
            public void onButtonClicked(ProgressDialogHandle dialog, DialogResult result) {
                if (result == DialogResult.CANCEL) {
                    BookFragment.this.cancelExport();
                }
            }
        });
        showProgressDialog(dialogInfo);
    }

    private void showTextOnImage() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.showTextOnImage();
        }
    }

    private void disableSecondaryPaging() {
        secondaryAdapter.setPagingDisabled(true);
        secondaryPager.setSwipeable(false);
    }

    /**
     * Prepares a silence entry asynchronously when playback reaches it. Once prepared, it seeks to
     * the clip's tail so only the entry's duration plays, and lowers the controller offset by the
     * seek so chapter time stays continuous, then starts the current player. Example: a 60000 ms
     * clip for 15000 ms seeks to 45000, and an offset of 90000 becomes 45000, so position 45000
     * maps back to 90000.
     */
    private void prepareSilence(AudioPlayerEntry entry) {
        MediaPlayer player = entry.getPlayer();
        setCompletionListener(player);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                AudioController controller = BookFragment.this.getAudioController();
                AudioPlayerEntry current = controller.getCurrentEntry();
                current.setPrepared(true);
                current.applyPlaybackSettings();
                int duration = player.getDuration();
                int start = Math.max(0, duration - current.getDuration());
                if (start > 0 && start < duration) {
                    BookFragment.this.seekPlayer(player, start);
                    controller.setOffset(controller.getOffset() - start);
                }
                BookFragment.this.getCurrentPlayer().start();
            }
        });
        try {
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("Audio", "Failed to prepare silent audio");
        }
    }

    private void updateTitle() {
        if (titleText != null) {
            String title = getCurrentBook() != null ? getCurrentBook().getFullTitle() : "";
            titleText.setText(title);
        }
    }

    /**
     * The single pane uses the session's first bible and the book's visible chapter count.
     */
    private void createSinglePane(Book2 book, LinearLayout layout) {
        primaryPager = createPager(layout, 1.0F);
        primaryAdapter = createAdapter(getSession().getBibles().get(0), getVisibleChapterCount(book), 0);
        setupPagerAdapter(primaryPager, primaryAdapter, book);
        addPrimaryPageListener();
    }

    /**
     * Audio export writes the verse's audio straight to its final file. Video export first writes
     * a temporary mp3; the listener then draws the verse on an image and combines the two into a
     * .mov. The last argument is true for audio exports only.
     */
    private void exportMedia(BookRef verse, String audioPath, int mode) {
        String outputPath = getExportPath(verse, mode);
        ExportHelper.Listener listener = mode != 2 ? new ExportHelper.Listener() {} : new ExportHelper.Listener() {
            // The video is the verse's audio under a picture of its text, in QuickTime's container, which
            // takes the chapter's mp3 as it is copied at any sample rate
            @Override
            public void onExportFinished(String path) {
                BookPageFragment fragment = BookFragment.this.getCurrentFragment();
                String image = fragment != null ? fragment.drawTextOnImage(Integer.toString(verse.getVerse())) : null;
                if (image != null) {
                    BookFragment.this.getAudioDownloadManager().exportVideo(image, path, BookFragment.this.getExportFileName(verse, "mov"));
                }
                BookFragment.this.closeProgressDialog();
            }

            @Override
            public void onExportFailed(String message) {
                BookFragment.this.closeProgressDialog();
            }
        };
        Annotation chapter = getCurrentChapter();
        getAudioDownloadManager().exportMedia(verse, chapter.getAudio(), audioPath, outputPath, listener, mode != 2);
    }

    private void hideBar(TextSelectBar bar) {
        if (bar != null) {
            bar.getLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Builds the primary pager, divider and secondary pager in order. The stored percent sets the
     * secondary weight, 50 when unset: 40 gives weights 0.6 and 0.4. After the first layout pass
     * the listener removes itself and places the separator; later size changes come through
     * onSizeChanged.
     */
    private void createTwoPane(Book2 book, Book2 secondBook, LinearLayout layout) {
        String sizeKey = isPortrait() ? "size-portrait" : "size-landscape";
        int percent = getSettings().getLayouts().getLayout(ViewMode.TWO_PANE).getProperties().getInt(sizeKey);
        double size = percent == 0 ? 50 : percent;
        float secondaryWeight = (float) (size / 100.0);
        primaryPager = createPager(layout, 1.0F - secondaryWeight);
        dividerView = new View(getActivity());
        int lineWidth = getSettings().getIntStyleProperty("ui.pane-separator-line", "width");
        if (lineWidth <= 0) {
            lineWidth = 2;
        }
        // The divider spans the whole cross axis and is lineWidth dp thick along the split, 2 dp
        // by default.
        int width = isPortrait() ? ViewGroup.LayoutParams.MATCH_PARENT : dpToPx(lineWidth);
        int height = isPortrait() ? dpToPx(lineWidth) : ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        dividerView.setLayoutParams(params);
        layout.addView(dividerView);
        createSeparatorHandles();
        primaryPager.setSizeChangedListener(this);
        secondaryPager = createPager(layout, secondaryWeight);
        overlayFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BookFragment.removeLayoutListener(BookFragment.this.overlayFrame, this);
                BookFragment.this.updatePaneSize();
            }
        });
        primaryAdapter = createAdapter(getFirstBible(), getVisibleChapterCount(book), 0);
        setupPagerAdapter(primaryPager, primaryAdapter, book);
        addPrimaryPageListener();
        secondaryAdapter = createAdapter(getSecondBible(), getVisibleChapterCount(secondBook), 1);
        setupPagerAdapter(secondaryPager, secondaryAdapter, secondBook);
        addSecondaryPageListener();
    }

    /**
     * Steps the controller's fade on a daemon Timer thread every duration divided by the step
     * count, e.g. 2000 ms over 20 steps is every 100 ms. When the steps reach 0 it cancels the
     * timer, stops playback and posts onPlayerCompleted to the main looper 100 ms later.
     */
    private void fadeOutAndStop(int duration) {
        Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AudioController controller = BookFragment.this.getAudioController();
                controller.fadeStep();
                if (controller.getFadeSteps() == 0) {
                    timer.cancel();
                    timer.purge();
                    BookFragment.this.stopPlayback();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BookFragment.this.onPlayerCompleted();
                        }
                    }, 100L);
                }
            }
        };
        long period = duration / getAudioController().getFadeSteps();
        timer.schedule(task, period, period);
    }

    private void hideAudioBarShadow() {
        if (audioBarShadow != null) {
            audioBarShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the chapter from the selected verse's number, clears the selection and hides the
     * selection bars.
     */
    private void playSelectedVerse() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            String verse = Integer.toString(fragment.getSelectedVerse().getVerse());
            fragment.clearSelection();
            playFromVerse(verse, true);
        }
        hideSelectionBars();
    }

    private void cancelExport() {
        dismissProgressDialog();
        getApp().getTempFiles().clear();
    }

    /**
     * Decides how an audio request proceeds by the source's type, treating a missing source as
     * assets. Assets, and folder, download or FCBH clips that are local and exist, are reported
     * available at once. Other folder, download and FCBH clips go to AudioCheckTask, which answers
     * through the callback. Any other type gets no callback.
     */
    private void requestAudio(AudioRequest request, AudioRequestCallback callback) {
        MediaEntry source = request.getSource();
        MediaType type = source != null ? source.getType() : MediaType.ASSETS;
        switch (type) {
            case ASSETS:
                break;
            case FOLDER:
            case DOWNLOAD:
            case FCBH:
                {
                    AudioClip clip = request.getAudioClip();
                    if (clip.isLocal() ? FileUtils.exists(clip.getFilePath()) : false) {
                        break;
                    }
                    new ScriptureAudioFragment.AudioCheckTask(request, callback).execute(new String[0]);
                    return;
                }
            default:
                return;
        }
        callback.onAudioFileAvailable(request);
    }

    /**
     * Highlight color comes from the 'highlighting' style and whole-phrase highlighting from
     * 'audio-highlight-phrase'. The page gets bottom padding equal to the audio bar's height when
     * the bar is visible, 0 otherwise.
     */
    private void highlightPhrase(String phraseId, int mode) {
        BookPageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            boolean wholePhrase = isEnabled("audio-highlight-phrase");
            String color = getSettings().getStyleProperty("highlighting", "background-color");
            fragment.setBottomPadding(isAudioBarVisible() ? audioBar.getMeasuredHeight() : 0);
            fragment.highlightPhrase(phraseId, color, mode, wholePhrase);
        }
    }

    /**
     * Sets a clip's data source by source type and starts preparing it, synchronously or not.
     * Assets open by file descriptor; folder, download and FCBH clips use a local file if present,
     * else a URL when streaming is allowed. The result is PREPARED only after a synchronous
     * prepare, NONE after a started asynchronous one, FILE_NOT_FOUND or IO_ERROR on failure. An
     * alternate name replaces the filename when present.
     */
    final AudioPrepareResult prepareAudio(AudioClip clip, MediaPlayer player, boolean async) {
        AudioPrepareResult result = AudioPrepareResult.NONE;
        MediaEntry source = getMediaEntryFor(clip);
        String filename;
        if (clip.hasAlternateName()) {
            filename = clip.getAlternateName();
        } else {
            filename = clip.getFilename();
        }
        setAudioDownloadNeeded(false);
        MediaType type = source != null ? source.getType() : MediaType.ASSETS;
        int dataSourceSet = 1;
        // Breaking out of dataSource with the flag still 1 means the source was set. Breaking
        // notFound sets FILE_NOT_FOUND; that and breaking failed both end with the flag at 0, so
        // no prepare runs. A plain break out of the switch carries a message that is logged as
        // IO_ERROR.
        dataSource: {
            failed: {
                notFound: {
                    StringBuilder builder;
                    switch (type) {
                        case ASSETS:
                            {
                                String assetPath = getAudioDownloadManager().getAssetPath(filename);
                                try {
                                    AssetManager manager = getAssets();
                                    if (manager != null) {
                                        AssetFileDescriptor descriptor = manager.openFd(assetPath);
                                        player.setDataSource(descriptor.getFileDescriptor(),
                                                descriptor.getStartOffset(), descriptor.getLength());
                                        descriptor.close();
                                        break dataSource;
                                    }
                                    Log.e("Audio", "Could not access app assets to find audio file");
                                    break failed;
                                } catch (FileNotFoundException e) {
                                    showMessage("Failed to open audio file: " + e.getMessage());
                                    Log.e("Audio", "Failed to open audio file: " + e.getMessage());
                                    break notFound;
                                } catch (IOException e) {
                                    builder = new StringBuilder();
                                    builder.append("Error setting data source to ");
                                    builder.append(assetPath);
                                    break;
                                }
                            }
                        case FOLDER:
                        case DOWNLOAD:
                        case FCBH:
                            if (clip.isLocal()) {
                                String path = clip.getFilePath();
                                if (PathUtils.isNotEmpty(path)) {
                                    String uri = "file://" + path;
                                    try {
                                        player.setDataSource(uri);
                                        break dataSource;
                                    } catch (IOException e) {
                                        Log.e("Audio", "Error setting data source to " + path);
                                        result = AudioPrepareResult.IO_ERROR;
                                    }
                                }
                                // A local clip with no path, or whose path fails, does not fall
                                // back to streaming and is not prepared.
                                dataSourceSet = 0;
                                break dataSource;
                            }
                            if (isStreamingAllowed(source)) {
                                // Download sources without a stored URL get one built from the
                                // filename, which is kept on the clip.
                                if (!clip.hasUrl() && source.getType() == MediaType.DOWNLOAD) {
                                    clip.setUrl(getAudioUrl(source, filename));
                                }
                                String url = clip.getUrl();
                                try {
                                    player.setDataSource(url);
                                    break dataSource;
                                } catch (IOException e) {
                                    builder = new StringBuilder();
                                    builder.append("Error setting data source to ");
                                    builder.append(url);
                                    break;
                                }
                            }
                            // Not local and streaming not allowed: reported as file not found.
                            break notFound;
                        default:
                            break failed;
                    }
                    Log.e("Audio", builder.toString());
                    result = AudioPrepareResult.IO_ERROR;
                    break failed;
                }
                result = AudioPrepareResult.FILE_NOT_FOUND;
            }
            dataSourceSet = 0;
        }
        if (dataSourceSet != 0) {
            // Each clip's own volume is applied before preparing.
            getAudioController().setVolume(player, clip.getVolume());
            try {
                if (async) {
                    player.prepareAsync();
                } else {
                    player.prepare();
                    result = AudioPrepareResult.PREPARED;
                }
                // Any prepare call that does not throw, asynchronous included, clears
                // resumeAfterPause, so the next play counts as a fresh start.
                resumeAfterPause = false;
            } catch (IOException e) {
                Log.e("Audio", "Failed to prepare audio file: " + e.getMessage());
                showMessage("Failed to prepare audio file");
                result = AudioPrepareResult.IO_ERROR;
            }
        }
        return result;
    }

    /**
     * Starts whichever player is current when the delay ends, on a one-shot Timer thread that
     * cancels itself.
     */
    private void startPlayerDelayed(int delay) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                MediaPlayer player = BookFragment.this.getCurrentPlayer();
                if (player != null) {
                    player.start();
                }
            }
        }, delay);
    }

    private void setTextSizeAll(int textSize) {
        BookPageFragment primary = getPrimaryFragment();
        if (primary != null) {
            primary.setTextSize(textSize);
        }
        BookPageFragment secondary = getSecondaryFragment();
        if (secondary != null) {
            secondary.setTextSize(textSize);
        }
    }

    /**
     * Finds the chapter's audio file for export: an available file is exported by its path, a
     * missing one is reported, and a needed download is started after the dialog is dismissed.
     */
    private void loadAudioForExport(BookRef verse, int mode) {
        AudioRequestCallback callback = new AudioRequestCallback() {
            @Override
            public void onAudioFileAvailable(AudioRequest request) {
                String path = request.getAudioClip().getFilePath();
                BookFragment.this.exportMedia(verse, path, mode);
            }

            @Override
            public void onAudioFileNotFound(AudioRequest request) {
                BookFragment.this.dismissProgressDialog();
                BookFragment.this.reportMissingAudio(request.getAudioClip().getFilename());
            }

            @Override
            public void onAudioDownloadRequired(AudioRequest request) {
                BookFragment.this.dismissProgressDialog();
                BookFragment.this.downloadAudio(request.shouldPlay());
            }
        };
        loadChapterAudio(getCurrentChapter().getAudio(), callback);
    }

    private void highlightSegment(VerseKey segment, int mode) {
        if (segment != null) {
            highlightPhrase(segment.getKey(), mode);
        }
    }

    /**
     * Loads the next entry without playing and, on API 16 and up, links its player to the current
     * one with setNextMediaPlayer for gapless playback. The nextLinked flag records whether a
     * player was linked; onPlayerCompleted skips its own load when it is set. A failure is logged
     * and the flag left as it was.
     */
    @SuppressLint("NewApi")
    private void prepareNextEntry() {
        AudioController controller = getAudioController();
        AudioPlayerEntry next = controller.getNextEntry();
        if (next != null) {
            loadEntry(next, false);
            AudioPlayerEntry current = controller.getCurrentEntry();
            if (current != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        current.getPlayer().setNextMediaPlayer(next.getPlayer());
                        // The next player may still be null while its file is requested
                        // asynchronously, and then the link is recorded as off.
                        current.setNextLinked(next.getPlayer() != null);
                    } catch (Exception e) {
                        Log.e("Audio", "Failed to set next audio player");
                    }
                } else {
                    current.setNextLinked(false);
                }
            }
        }
    }

    private void updateFragmentTextSize(CustomViewPager pager, int position, int textSize) {
        FragmentStatePagerAdapter adapter = (BookPagerAdapter) pager.getAdapter();
        if (adapter != null) {
            BookPageFragment fragment = (BookPageFragment) adapter.instantiateItem(pager,
                    position);
            if (fragment.isResumed()) {
                fragment.setTextSize(textSize);
            }
        }
    }

    /**
     * The stated duration when known. Otherwise a file chapter uses the current player's duration
     * and stores it on the main item for next time; a silent chapter counts 5000 ms; anything else
     * uses the audio's total duration. 0 without audio.
     */
    private int getChapterDuration(Annotation chapter) {
        Book audio = chapter.getAudio();
        int duration;
        if (audio != null) {
            duration = audio.getDurationMs();
            if (duration == 0) {
                if (audio.hasAudioFile()) {
                    MediaPlayer player = getCurrentPlayer();
                    if (player != null) {
                        duration = player.getDuration();
                        if (audio.hasMainItem()) {
                            audio.getMainItem().setDuration(duration);
                        }
                    }
                } else if (audio.isSilent()) {
                    duration = 5000;
                } else {
                    duration = audio.getTotalDuration();
                }
            }
        } else {
            duration = 0;
        }
        return duration;
    }

    /**
     * An entry with a prepared player just plays if asked. Otherwise its clip is requested;
     * AudioEntryCallback then creates and prepares a player asynchronously, and onAudioPrepared
     * plays it when play is true.
     */
    private void loadEntry(AudioPlayerEntry entry, boolean play) {
        if (entry.getPlayer() != null && entry.isPrepared()) {
            if (play) {
                playEntry(entry);
            }
        } else {
            AudioEntryCallback callback = new AudioEntryCallback(play, entry);
            MediaEntry source = getMediaEntryFor(entry.getAudioClip());
            requestAudio(new AudioRequest(getSessionBook(), source, entry.getAudioClip(), entry, play), callback);
        }
    }

    private void stopSecondaryAudio() {
        getAudioController().stopSecondary();
    }

    /**
     * Clears every segment or clip highlight of the chapter, not only the current one, and resets
     * both current markers and the overlay text.
     */
    private void clearAllHighlights() {
        Book audio = getBookAudio(getCurrentChapter());
        if (audio != null) {
            if (audio.hasTimings()) {
                Iterator<VerseKey> iterator = audio.getTimings().iterator();
                while (iterator.hasNext()) {
                    clearSegmentHighlight(iterator.next());
                }
            } else if (audio.hasItems()) {
                for (AudioClip clip : audio.getItems()) {
                    clearPhraseHighlight(clip.getId());
                }
            }
        }
        currentSegment = null;
        currentAudioKey = null;
        hideOverlayText();
    }

    private Book getBookAudio(Annotation chapter) {
        return getChapterAudio(getCurrentBook(), chapter);
    }

    /**
     * The highlight bar is built on first use and takes the selection bar's place.
     */
    private void showHighlightBar() {
        if (highlightBar == null) {
            createHighlightBar();
            updateTextSelectColors();
        }
        hideBar(textSelectBar);
        showBar(highlightBar);
    }

    /**
     * Asks before downloading. The checkbox switches the app to automatic downloads or back to
     * prompting; Yes starts the download, and any other answer refreshes the playback state.
     */
    private void confirmAudioDownload(boolean play) {
        String title = translate("Audio_Download_Title");
        String message = translate("Audio_Download_Confirm");
        EnumSet buttons = EnumSet.of(DialogResult.YES, DialogResult.NO);
        ProgressDialogListener listener = new ProgressDialogListener() {
            @Override
            public void onCheckboxChanged(ProgressDialogHandle dialog, int id, boolean checked) {
                AudioDownloadMode mode = checked ? AudioDownloadMode.AUTOMATIC : AudioDownloadMode.ALWAYS_PROMPT;
                BookFragment.this.getScriptureApp().setDownloadMode(mode);
            }

            @Override
            public void onButtonClicked(ProgressDialogHandle dialog, DialogResult result) {
                if (result == DialogResult.YES) {
                    BookFragment.this.startAudioDownload(play);
                } else {
                    BookFragment.this.updatePlaybackState();
                }
            }
        };
        ProgressDialogInfo dialogInfo = new ProgressDialogInfo(title, message);
        dialogInfo.setCheckboxText(translate("Audio_Download_Auto"));
        dialogInfo.setButtons(buttons);
        dialogInfo.setListener(listener);
        showDialog(dialogInfo);
    }

    private void stopPlayback() {
        getAudioController().reset();
    }

    /**
     * Clears only the current segment's and current clip's highlights; the markers themselves stay
     * set.
     */
    private void clearHighlights() {
        clearSegmentHighlight(currentSegment);
        clearPhraseHighlight(currentAudioKey);
    }

    private int getRewindIcon() {
        return R.drawable.ic_action_playback_rew_dark;
    }

    /**
     * Yes queues the video as a forced download without playing; No does nothing.
     */
    private void confirmVideoDownload(Video video) {
        String title = translate("Video_Download_Title");
        String message = translate("Video_Download_Confirm");
        EnumSet buttons = EnumSet.of(DialogResult.YES, DialogResult.NO);
        ProgressDialogListener listener = new ProgressDialogListener() {
            @Override
            public void onCheckboxChanged(ProgressDialogHandle dialog, int id, boolean checked) {}

            @Override
            public void onButtonClicked(ProgressDialogHandle dialog, DialogResult result) {
                if (result == DialogResult.YES) {
                    BookFragment.this.downloadVideo(video);
                }
            }
        };
        ProgressDialogInfo dialogInfo = new ProgressDialogInfo(title, message);
        dialogInfo.setButtons(buttons);
        dialogInfo.setListener(listener);
        showDialog(dialogInfo);
    }

    private void abandonAudioFocus() {
        Activity activity = getActivity();
        if (activity != null) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
        }
    }

    /**
     * Removes a highlight by asking the page to highlight the phrase with an empty color; the
     * overlay text is hidden even for an empty id.
     */
    private void clearPhraseHighlight(String phraseId) {
        if (PathUtils.isNotEmpty(phraseId)) {
            BookPageFragment fragment = getPrimaryFragment();
            if (fragment != null) {
                fragment.highlightPhrase(phraseId, "", 0, true);
            }
        }
        hideOverlayText();
    }

    private int getNextIcon() {
        return R.drawable.ic_action_playback_next_dark;
    }

    /**
     * Pane 0 or 1 tells the adapter which side its pages are on; count is the number of visible
     * chapters.
     */
    private BookPagerAdapter createAdapter(Bible bible, int count, int pane) {
        return new BookPagerAdapter(getApp(), getChildFragmentManager(), getSession(), bible, count, pane);
    }

    private void refreshFragment(CustomViewPager pager, int position) {
        FragmentStatePagerAdapter adapter = (BookPagerAdapter) pager.getAdapter();
        if (adapter != null) {
            ((BookPageFragment) adapter.instantiateItem(pager, position)).reload();
        }
    }

    /**
     * Lets the screen sleep again, gives up audio focus and stops the update loop; the loop's
     * thread ends after its current 50 ms sleep.
     */
    private void stopUpdates() {
        if (rootView != null) {
            rootView.setKeepScreenOn(false);
        }
        abandonAudioFocus();
        if (updateLoop != null) {
            updateLoop.stop();
        }
    }

    private void clearSegmentHighlight(VerseKey segment) {
        if (segment != null) {
            clearPhraseHighlight(segment.getKey());
        }
    }

    private int getForwardIcon() {
        return R.drawable.ic_action_playback_forw_dark;
    }

    private int getPlayIcon() {
        return R.drawable.ic_action_playback_play_black;
    }

    /**
     * Prepares a pager for its book: background (black for landscape picture stories, else the
     * pane's style), a new page transformer, and for the primary pager automatic audio for
     * continuous or audio-only books plus the audio bar. It then shows the current chapter's page
     * or locks paging when there is none, and installs a scroller with a settable duration.
     */
    private void setupPagerAdapter(CustomViewPager pager, BookPagerAdapter adapter, Book2 book) {
        int isPrimary;
        if (pager == primaryPager) {
            isPrimary = 1;
        } else {
            isPrimary = 0;
        }
        int background;
        if (Book2.isPictureStory(book) && isLandscape()) {
            background = Color.BLACK;
        } else {
            String styleName = getPaneStyle(pager);
            background = GraphicsUtils.parseColorOr(getSettings().getStyleProperty(styleName, "background-color"), Color.WHITE);
        }
        pager.setBackgroundColor(background);
        // pageTransformer keeps only the last transformer made, which in two-pane mode is the
        // secondary pager's.
        pager.setPageTransformer(false, pageTransformer = createPageTransformer());
        if (isPrimary != 0) {
            if (book != null && book.hasAudio() && !isAudioOn() && (book.hasContinuousAudio() || book.isAudioOnly())) {
                turnAudioOn();
            }
            setupAudioBar();
        }
        pager.setAdapter(adapter);
        int position = getCurrentPagePosition(book);
        if (position >= 0) {
            pager.setSwipeable(book != null && !book.isSwipeDisabled());
            pager.setCurrentItem(position, false);
        } else if (isPrimary != 0) {
            disablePaging();
        } else if (pager == secondaryPager) {
            disableSecondaryPaging();
        }
        // Replace the pager's scroller so page changes can use a custom duration
        try {
            (scrollerField = ViewPager.class.getDeclaredField("mScroller")).setAccessible(true);
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            FixedSpeedScroller pagerScroller = new FixedSpeedScroller(pager.getContext(), interpolator);
            if (isPrimary != 0) {
                scroller = pagerScroller;
            } else {
                secondaryScroller = pagerScroller;
            }
            resetScrollDuration();
            scrollerField.set(pager, pagerScroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {}
    }

    /**
     * Reloads the shown page and its neighbours on each side, which the pager keeps alive.
     */
    private void refreshFragments(CustomViewPager pager) {
        if (pager != null) {
            BookPagerAdapter adapter = (BookPagerAdapter) pager.getAdapter();
            if (adapter != null) {
                int currentItem = pager.getCurrentItem();
                refreshFragment(pager, currentItem);
                if (currentItem > 0) {
                    refreshFragment(pager, currentItem - 1);
                }
                if (currentItem < adapter.getCount() - 1) {
                    currentItem++;
                    refreshFragment(pager, currentItem);
                }
            }
        }
    }

    private void hideOverlayText() {
        if (overlayText != null) {
            overlayText.setText("");
            overlayText.setVisibility(View.INVISIBLE);
        }
    }

    private int getPrevIcon() {
        return R.drawable.ic_action_playback_prev_dark;
    }

    /**
     * Rebuilds the controller's entries for a chapter: one per clip, or one for the main item,
     * then loads the current entry (playing if asked) and prepares the next. A chapter with no
     * file gets a silence entry instead: 5000 ms when silent, else its total duration.
     */
    private void loadChapterAudioEntries(Book audio, boolean play) {
        AudioController controller = getAudioController();
        controller.clearEntries();
        if (audio.hasAudioFile()) {
            if (audio.hasItems()) {
                for (AudioClip clip : audio.getItems()) {
                    AudioPlayerEntry entry = controller.addEntry();
                    entry.setAudioClip(clip);
                    entry.setChapterAudio(audio);
                }
            } else if (audio.hasMainItem()) {
                AudioPlayerEntry entry = controller.addEntry();
                entry.setAudioClip(audio.getMainItem());
                entry.setChapterAudio(audio);
            }
            loadEntry(controller.getCurrentEntry(), play);
            prepareNextEntry();
        } else {
            createSilencePlayer(audio.isSilent() ? 5000 : audio.getTotalDuration());
        }
    }

    private void refreshPlaybackPosition() {
        BookPageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.refreshPlaybackPosition();
        }
    }

    /**
     * 'ui.pane1' and 'ui.pane2' in two-pane mode, 'ui.background' otherwise.
     */
    private String getPaneStyle(CustomViewPager pager) {
        return getSettings().getViewMode() == ViewMode.TWO_PANE ? pager == primaryPager ? "ui.pane1" : "ui.pane2" : "ui.background";
    }

    /**
     * Prepares a chapter's background (alternative) audio. It walks back through
     * CONTINUE_FROM_PREVIOUS chapters to the chapter that owns the file. A background track
     * already playing is kept when the chapter continues; otherwise a playing one is stopped and
     * the owning chapter's alternative item is prepared synchronously in a new secondary player.
     */
    private void prepareSecondaryAudio(Annotation chapter) {
        if (chapter != null) {
            int continued = 0;
            Book audio = chapter.getAudio();
            // Find the chapter whose audio file this chapter continues from
            while (audio != null && audio.getStartAction() == StartAction.CONTINUE_FROM_PREVIOUS) {
                chapter = getCurrentBook().getPreviousChapter(chapter);
                audio = chapter != null ? chapter.getAudio() : null;
                continued = 1;
            }
            if (audio != null) {
                boolean secondaryPlaying = isSecondaryPlaying();
                if (!secondaryPlaying || continued == 0) {
                    if (secondaryPlaying) {
                        stopPlayback();
                    }
                    if (audio.hasAltItem()) {
                        AudioRequestCallback callback = new AudioRequestCallback() {
                            @Override
                            public void onAudioFileAvailable(AudioRequest request) {
                                MediaPlayer player = BookFragment.this.createSecondaryPlayer();
                                AudioPrepareResult result = BookFragment.this.prepareAudio(request.getAudioClip(), player, false);
                                BookFragment.this.setAudioPrepared(result == AudioPrepareResult.PREPARED);
                                BookFragment.this.getAudioController().setSecondaryVolume(request.getAudioClip().getVolume());
                            }

                            @Override
                            public void onAudioFileNotFound(AudioRequest request) {}

                            @Override
                            public void onAudioDownloadRequired(AudioRequest request) {
                                // When a download would be needed, streaming is used if allowed;
                                // otherwise a download is offered only while the audio bar is
                                // hidden.
                                if (BookFragment.this.isStreamingAllowed(request.getSource())) {
                                    onAudioFileAvailable(request);
                                } else if (!BookFragment.this.isAudioBarVisible()) {
                                    BookFragment.this.downloadAudio(request.shouldPlay());
                                }
                            }
                        };
                        MediaEntry source = getMediaEntryFor(audio.getAltItem());
                        requestAudio(new AudioRequest(getSessionBook(), source, audio.getAltItem(), null, false), callback);
                    }
                }
            }
        }
    }

    /**
     * Removes the audio views so setupAudioBar, which builds only when audioBar is null, creates
     * them again for the new orientation.
     */
    private void removeAudioViews() {
        ((LinearLayout) rootView.findViewById(R.id.barAudioControls)).removeAllViews();
        if (topBar != null) {
            overlayFrame.removeView(topBar);
            topBar = null;
        }
        if (overlayText != null) {
            overlayFrame.removeView(overlayText);
            overlayText = null;
        }
        if (audioBarShadow != null) {
            overlayFrame.removeView(audioBarShadow);
            audioBarShadow = null;
        }
        if (audioBar != null) {
            overlayFrame.removeView(audioBar);
            audioBar = null;
            audioBarHidden = false;
            seekBarRow = null;
        }
    }

    private void startPlayback() {
        startPlayers(getCurrentPlayer(), getSecondaryPlayer());
    }

    public void performSelectionAction() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onSelectionAction();
        }
    }

    public void goToVerse(String verse, boolean highlight) {
        BookPageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.scrollToVerse(verse, highlight);
        }
    }

    public void refreshAnnotations() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.refreshAnnotations();
        }
    }

    /**
     * Bible of the pane last set by setCurrentPane; null for the secondary pane without a second
     * bible.
     */
    public Bible getCurrentBible() {
        return currentPane > 0 ? getSecondBible() : getFirstBible();
    }

    /**
     * With swiping between books the shown book can differ from the argument, so the session's
     * book is asked.
     */
    public String getBookId() {
        return isSwipeBetweenBooks() ? getSessionBook().getShortTitle() : bookId;
    }

    /**
     * Runs after the 2000 ms delay of chapter moves: starts the players, highlights the current
     * segment, restarts updates and restores normal scroll speed. Nothing happens when no player
     * exists yet.
     */
    protected void onResumePlayback() {
        if (getCurrentPlayer() != null) {
            startPlayback();
            highlightSegment(currentSegment, 1);
            startUpdates();
            resetScrollDuration();
            schedulePlaybackStarted();
        }
    }

    /**
     * Visible means the view is VISIBLE and, in immersive mode, not slid off screen.
     */
    public boolean isAudioBarVisible() {
        boolean hasBar = hasAudioBar();
        boolean visible = false;
        if (hasBar) {
            if (audioBar.getVisibility() == View.VISIBLE) {
                visible = true;
            }
            if (visible && isImmersiveMode()) {
                visible = !audioBarHidden;
            }
        }
        return visible;
    }

    /**
     * Seeks the current player to 0, resuming only if it was playing.
     */
    protected void restartAudio() {
        MediaPlayer player = getCurrentPlayer();
        if (player != null) {
            boolean wasPlaying = AudioController.isPlaying(player);
            pausePlayback();
            seekPlayer(player, 0);
            if (wasPlaying) {
                resumeCurrentAudio();
            }
        }
    }

    /**
     * PLAYING if either player is playing, else the controller's stored state; setPlaybackState
     * then normalizes it.
     */
    public void updatePlaybackState() {
        PlaybackState state = getPlayerState();
        PlaybackState secondaryState = getSecondaryPlayerState();
        PlaybackState newState;
        if (state != PlaybackState.PLAYING && secondaryState != PlaybackState.PLAYING) {
            AudioController controller = getAudioController();
            newState = controller != null ? controller.getState() : PlaybackState.OFF;
        } else {
            newState = PlaybackState.PLAYING;
        }
        setPlaybackState(newState);
    }

    /**
     * Shows a search hit 100 ms later in the pane of the named bible: the primary pane when it is
     * the first bible, the secondary otherwise. A location equal to the one last shown in that
     * pane is skipped.
     */
    public void showSearchMatch(TextLocation location, String bibleId) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Bible bible = BookFragment.this.getSession().findBible(bibleId);
                Bible firstBible = BookFragment.this.getFirstBible();
                int changed = 0;
                BookPageFragment fragment = null;
                if (bible == firstBible) {
                    if (BookFragment.this.primaryHighlight == null || !BookFragment.this.primaryHighlight.isSame(location)) {
                        changed = 1;
                    }
                    if (changed != 0) {
                        fragment = BookFragment.this.getPrimaryFragment();
                        BookFragment.this.primaryHighlight = location;
                    }
                } else {
                    if (BookFragment.this.secondaryHighlight == null || !BookFragment.this.secondaryHighlight.isSame(location)) {
                        changed = 1;
                    }
                    if (changed != 0) {
                        fragment = BookFragment.this.getSecondaryFragment();
                        BookFragment.this.secondaryHighlight = location;
                    }
                }
                if (changed != 0 && fragment != null) {
                    fragment.clearSearchResult();
                    fragment.showSearchResult(location);
                }
            }
        }, 100L);
    }

    /**
     * Normalizes the state and updates the bar. With no controller or audio disabled it is OFF; a
     * chapter without audio is NO_AUDIO; anything else not PLAYING becomes PAUSED. PLAYING shows
     * pause and, in immersive mode, hides the bar after 2500 ms unless views are loading; PAUSED
     * shows play and brings the bar back; OFF and NO_AUDIO hide it. The seek bar is refreshed
     * last.
     */
    public void setPlaybackState(PlaybackState state) {
        AudioController controller = getAudioController();
        if (controller != null && controller.isEnabled()) {
            if (hasChapterAudio()) {
                if (state != PlaybackState.PLAYING) {
                    state = PlaybackState.PAUSED;
                }
            } else {
                state = PlaybackState.NO_AUDIO;
            }
        } else {
            state = PlaybackState.OFF;
        }
        if (controller != null) {
            controller.setState(state);
        }
        if (hasAudioBar()) {
            switch (state) {
                case PLAYING:
                    setButtonVisible(pauseButton, true);
                    setButtonVisible(playButton, false);
                    if (isImmersiveMode()) {
                        if (topBar != null) {
                            updateTitle();
                            if (isActionBarVisible()) {
                                topBar.clearAnimation();
                                topBar.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (!loadingInProgress) {
                            hideAudioBar(2500);
                        }
                        // In immersive mode the bar stays where it is, so the shadow and skip
                        // buttons are not touched.
                        break;
                    }
                    audioBar.setVisibility(View.VISIBLE);
                    showAudioBarShadow();
                    updateSkipButtons();
                    audioBarHidden = false;
                    break;
                case OFF:
                case NO_AUDIO:
                    {
                        audioBar.setVisibility(View.GONE);
                        hideAudioBarShadow();
                        if (topBar != null) {
                            topBar.setVisibility(View.GONE);
                        }
                        break;
                    }
                case PAUSED:
                    {
                        audioBar.setVisibility(View.VISIBLE);
                        audioBar.clearAnimation();
                        audioBarHidden = false;
                        if (!isImmersiveMode()) {
                            showAudioBarShadow();
                        }
                        if (topBar != null) {
                            topBar.clearAnimation();
                            updateTitle();
                            if (isActionBarVisible()) {
                                topBar.setVisibility(View.INVISIBLE);
                            } else {
                                topBar.setVisibility(View.VISIBLE);
                            }
                        }
                        setButtonVisible(pauseButton, false);
                        setButtonVisible(playButton, true);
                        updateSkipButtons();
                        break;
                    }
                default:
                    break;
            }
            // The fullscreen button shows while the action bar is visible, the exit button while
            // it is hidden.
            if (isImmersiveMode()) {
                boolean fullScreen = !isActionBarVisible();
                setButtonVisible(fullscreenButton, !fullScreen);
                setButtonVisible(fullscreenExitButton, fullScreen);
                audioBar.requestLayout();
            }
            refreshSeekBar();
        }
    }

    /**
     * Reapplies theme colors to pagers, bars, separator, shadow, shown pages and their kept
     * neighbours, and redraws the current segment's highlight in the new color.
     */
    public void applyTheme() {
        int background = GraphicsUtils.parseColorOr(getSettings().getBackgroundColor(), Color.WHITE);
        primaryPager.setBackgroundColor(background);
        if (secondaryPager != null) {
            secondaryPager.setBackgroundColor(background);
        }
        updateAudioBarColors();
        resetSeparatorColors();
        updateTextSelectColors();
        updateShadow();
        BookPageFragment primary = getPrimaryFragment();
        if (primary != null) {
            primary.applyColors();
        }
        BookPageFragment secondary = getSecondaryFragment();
        if (secondary != null) {
            secondary.applyColors();
        }
        if (currentSegment != null) {
            highlightSegment(currentSegment, 0);
        }
        applyColorsToNeighbors(primaryPager);
        applyColorsToNeighbors(secondaryPager);
    }

    /**
     * With play, turns audio on and reloads the chapter, leaving the verse in pendingVerseKey for
     * onAudioPrepared. Without play, a loaded player is moved to the verse's segment; nothing
     * happens without a player.
     */
    public void playFromVerse(String verse, boolean play) {
        if (play) {
            if (!isAudioOn()) {
                turnAudioOn();
            }
            this.pendingVerseKey = verse;
            playCurrentChapter(true);
        } else if (getCurrentPlayer() != null) {
            Book audio = getBookAudio(getCurrentChapter());
            if (audio != null) {
                VerseKey segment = audio.getTimings().findByVerse(verse);
                if (segment != null) {
                    clearHighlights();
                    playPosition(getCurrentPlayer(), segment);
                }
            }
        }
    }

    public void refreshPagers() {
        syncPagers(false);
    }

    /**
     * True when either pane's shown page has a selection.
     */
    public boolean hasSelection() {
        BookPageFragment primary = getPrimaryFragment();
        boolean selected;
        if (primary != null) {
            selected = primary.hasSelection();
        } else {
            selected = false;
        }
        if (!selected) {
            BookPageFragment secondary = getSecondaryFragment();
            if (secondary != null) {
                selected = secondary.hasSelection();
            }
        }
        return selected;
    }

    /**
     * Applies the settings' text size to the shown pages and to the kept neighbours in both
     * pagers.
     */
    public void applyTextSize() {
        int textSize = getSettings().getTextSize();
        setTextSizeAll(textSize);
        updateNeighborTextSize(primaryPager, textSize);
        updateNeighborTextSize(secondaryPager, textSize);
    }

    /**
     * Redoes the layout of the shown primary page and the pages either side of the last selected
     * position.
     */
    public void refreshPages() {
        BookPageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.refreshLayout();
        }
        refreshFragmentAt(currentPageIndex - 1);
        refreshFragmentAt(currentPageIndex + 1);
    }

    /**
     * Switching panes clears the selection in the pane being left, before currentPane changes.
     */
    public void setCurrentPane(int pane) {
        if (currentPane != pane) {
            clearSelection();
            currentPane = pane;
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        updatePaneSize();
    }

    /**
     * shareMedia runs only when checkPermission with request code 207 returns true.
     */
    public void shareAudio() {
        if (checkPermission(207)) {
            shareMedia(1);
        }
    }

    public void shareSelection() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.shareSelection();
        }
    }

    public void scrollTo(int position) {
        BookPageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.scrollTo(position);
        }
    }

    public PageView getPageView() {
        BookPageFragment fragment = getPrimaryFragment();
        return fragment != null ? fragment.getPageView() : null;
    }

    /**
     * Same as shareAudio for video, with request code 208.
     */
    public void shareVideo() {
        if (checkPermission(208)) {
            shareMedia(2);
        }
    }

    /**
     * Needs a network connection; downloads directly when automatic downloads are on, else asks
     * first. Does nothing when the fragment is not attached.
     */
    public void downloadAudio(boolean play) {
        if (isAdded()) {
            if (NetworkUtils.isConnected(requireContext())) {
                if (isAutoDownloadEnabled()) {
                    startAudioDownload(play);
                } else {
                    confirmAudioDownload(play);
                }
            } else {
                showMessage(translate("Audio_Download_Connect"));
            }
        }
    }

    /**
     * Loads the current chapter's audio and plays it if asked. After a storage permission check,
     * FCBH sources get a fresh URL, missing timings are requested, highlights are cleared when
     * needed, then entries and background audio are prepared. A chapter without audio stops
     * everything. With play the bar shows PLAYING at once, before the audio is ready.
     */
    public void playCurrentChapter(boolean play) {
        AppContext session = getSession();
        Annotation chapter = getCurrentChapter();
        clearSelection();
        hideSelectionBars();
        Book audio = getBookAudio(chapter);
        if (audio != null) {
            MediaEntry source = getChapterAudioSource(audio);
            MediaType type = source != null ? source.getType() : MediaType.NONE;
            if (checkStoragePermission(source, 201)) {
                if (type == MediaType.FCBH) {
                    Bible bible = getFirstBible();
                    String url = getFcbh().getAudioUrl(bible, getSessionBook(), chapter);
                    if (url != null) {
                        audio.getMainItem().setUrl(url);
                    }
                }
                if (!audio.hasTimings()) {
                    getAudioDownloadManager().prepareTimings(getCurrentBook(), chapter);
                }
                currentSegment = null;
                // With a pending verse, all highlights are cleared only if the timings are not
                // full; otherwise whenever the chapter has timings.
                if (session.hasPendingVerse() ? !audio.hasFullTimings() : audio.hasTimings()) {
                    clearAllHighlights();
                }
                loadChapterAudioEntries(audio, play);
                prepareSecondaryAudio(chapter);
            }
        } else {
            stopAndUpdate();
        }
        if (play) {
            setPlaybackState(PlaybackState.PLAYING);
        } else {
            updatePlaybackState();
        }
    }

    /**
     * Builds the bar on first use, updates bookmark and button state, and shows it in place of the
     * audio bar when it has buttons; returns whether it was shown.
     */
    public boolean showTextSelectBar(Bible bible, boolean bookmarked) {
        if (textSelectBar == null) {
            createTextSelectBar(bible);
        }
        updateTextSelectBar(bookmarked);
        boolean shown;
        if (textSelectBar.hasButtons()) {
            hideAudioBarForSelection();
            showBar(textSelectBar);
            shown = true;
        } else {
            shown = false;
        }
        return shown;
    }

    /**
     * Option ids are the ones share adds to its dialog: 100 text, 101 audio, 102 video.
     */
    public void onShareOptionSelected(int option) {
        switch (option) {
            case 100:
                {
                    BookPageFragment fragment = getCurrentFragment();
                    if (fragment != null) {
                        fragment.shareText();
                    }
                    break;
                }
            case 101:
                shareAudio();
                break;
            case 102:
                shareVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the chapter's audio without playing it.
     */
    public void loadAudio() {
        playCurrentChapter(false);
    }

    public void refreshContent() {
        BookPageFragment primary = getPrimaryFragment();
        if (primary != null) {
            primary.refreshContent();
        }
        BookPageFragment secondary = getSecondaryFragment();
        if (secondary != null) {
            secondary.refreshContent();
        }
    }

    /**
     * Brings a slid-away immersive bar back over 500 ms. While playing, the same animation set
     * slides it away again after 2500 ms over 1500 ms, so audioBarHidden stays true. The top bar
     * follows when the action bar is hidden.
     */
    public void showAudioBar() {
        if (seekBar != null) {
            if (audioBar != null && audioBarHidden) {
                audioBar.setVisibility(View.VISIBLE);
                boolean playing;
                if (getAudioController().getPlayState() == PlaybackState.PLAYING) {
                    playing = true;
                } else {
                    playing = false;
                }
                AnimationSet set = new AnimationSet(true);
                TranslateAnimation showAnimation = new TranslateAnimation(0.0F, 0.0F, audioBar.getHeight(), 0.0F);
                showAnimation.setDuration(500L);
                set.addAnimation(showAnimation);
                if (playing) {
                    TranslateAnimation hideAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, audioBar.getHeight());
                    hideAnimation.setDuration(1500L);
                    hideAnimation.setStartOffset(2500L);
                    set.addAnimation(hideAnimation);
                }
                set.setFillAfter(true);
                if (topBar != null && !isActionBarVisible()) {
                    AnimationSet topSet = new AnimationSet(true);
                    TranslateAnimation topShow = new TranslateAnimation(0.0F, 0.0F, -topBar.getHeight(), 0.0F);
                    topShow.setDuration(500L);
                    topSet.addAnimation(topShow);
                    if (playing) {
                        TranslateAnimation topHide = new TranslateAnimation(0.0F, 0.0F, 0.0F, -topBar.getHeight());
                        topHide.setDuration(1500L);
                        topHide.setStartOffset(2500L);
                        topSet.addAnimation(topHide);
                    }
                    topSet.setFillAfter(true);
                    topBar.clearAnimation();
                    topBar.setVisibility(View.VISIBLE);
                    topBar.startAnimation(topSet);
                }
                audioBar.clearAnimation();
                audioBar.startAnimation(set);
                audioBarHidden = playing;
            }
        }
    }

    /**
     * The normal bar hides to make room for the selection bar; the immersive bar only refreshes
     * its state.
     */
    public void hideAudioBarForSelection() {
        if (audioBar != null) {
            if (isImmersiveMode()) {
                updatePlaybackState();
            } else {
                audioBar.setVisibility(View.GONE);
                hideAudioBarShadow();
            }
        }
    }

    public void downloadVideoIfOnline(Video video) {
        if (isAdded()) {
            if (NetworkUtils.isConnected(requireContext())) {
                confirmVideoDownload(video);
            } else {
                showMessage(translate("Audio_Download_Connect"));
            }
        }
    }

    /**
     * With the action bar visible, refreshing the playback state brings back an audio bar hidden
     * for the selection.
     */
    public void hideSelectionBars() {
        hideBar(highlightBar);
        hideBar(textSelectBar);
        if (isActionBarVisible()) {
            updatePlaybackState();
        }
    }

    /**
     * Stops updates, pauses whichever players are playing, tells the page after 100 ms and shows
     * the paused state.
     */
    public void pausePlayback() {
        stopUpdates();
        MediaPlayer player = getCurrentPlayer();
        if (player != null && isPlaying()) {
            player.pause();
            resumeAfterPause = true;
        }
        MediaPlayer secondaryPlayer = getSecondaryPlayer();
        if (secondaryPlayer != null && getSecondaryPlayerState() == PlaybackState.PLAYING) {
            secondaryPlayer.pause();
        }
        scheduleStopNotify();
        setPlaybackState(PlaybackState.PAUSED);
        updatePageTransition(PlaybackState.PAUSED);
    }

    public void openSelectionMenu() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.openSelectionMenu();
        }
    }

    /**
     * If a local copy exists, returns unless forced; if none exists and streaming is not allowed,
     * starts the download. Otherwise clears the download flag and reloads the chapter, playing if
     * asked.
     */
    @Override
    protected void onDownloadComplete(AudioDownload item, boolean force, boolean play) {
        MediaEntry source = getMediaEntryFor(item.getAudioClip());
        if (PathUtils.isNotEmpty(getAudioDownloadManager().getLocalPath(item.getBook(), source, item.getAudioClip().getFilename()))) {
            if (!force) {
                return;
            }
        } else if (!isStreamingAllowed(source)) {
            startDownload(item, force, play);
            return;
        }
        setAudioDownloadNeeded(false);
        playCurrentChapter(play);
    }

    // The file that the chapter's audio waits for is there: it goes on, playing if Play was pressed
    @Override
    protected void onDownloadFinished(DownloadItem download) {
        AudioPlayerEntry entry = getAudioController().getCurrentEntry();
        if (entry != null && !entry.isPrepared() && download.getFileName().equals(entry.getAudioClip().getFilename())) {
            playCurrentChapter(isPlaying());
        }
    }

    /**
     * Keeps the screen on, requests audio focus and replaces any running update loop with a new
     * thread, stopping the old one first so only one loop posts updates.
     */
    public void startUpdates() {
        if (rootView != null) {
            rootView.setKeepScreenOn(true);
        }
        requestAudioFocus();
        if (updateLoop != null) {
            updateLoop.stop();
        }
        updateLoop = new UpdateLoop();
        new Thread(updateLoop).start();
    }

    /**
     * Plays a standalone clip by id: stops background audio and, once the file is available, adds
     * a new entry, prepares it synchronously and starts it if PREPARED. A needed download is
     * streamed when allowed, else queued and played when done.
     */
    public void playAudioClip(String clipId) {
        AudioClip clip = getSession().getAudioClip(clipId);
        if (clip != null) {
            stopSecondaryAudio();
            AudioRequestCallback callback = new AudioRequestCallback() {
                @Override
                public void onAudioFileAvailable(AudioRequest request) {
                    MediaPlayer player = BookFragment.this.createLoggingPlayer();
                    AudioPlayerEntry entry = BookFragment.this.createPlayerEntry(player);
                    entry.setAudioClip(request.getAudioClip());
                    if (BookFragment.this.prepareAudio(request.getAudioClip(), entry.getPlayer(), false) == AudioPrepareResult.PREPARED) {
                        entry.getPlayer().start();
                    }
                }

                @Override
                public void onAudioFileNotFound(AudioRequest request) {
                    BookFragment.this.reportMissingAudio(request.getAudioClip().getFilename());
                }

                @Override
                public void onAudioDownloadRequired(AudioRequest request) {
                    if (BookFragment.this.isStreamingAllowed(request.getSource())) {
                        onAudioFileAvailable(request);
                    } else {
                        Bible bible = BookFragment.this.getFirstBible();
                        AudioDownload item = new AudioDownload(bible, BookFragment.this.getCurrentBook(), 0, request.getAudioClip());
                        BookFragment.this.queueDownload(item, true, true);
                    }
                }
            };
            MediaEntry source = getMediaEntryFor(clip);
            requestAudio(new AudioRequest(getSessionBook(), source, clip, null, true), callback);
        }
    }

    /**
     * playEntry ignores a null or unprepared entry.
     */
    public void resumeCurrentAudio() {
        playEntry(getAudioController().getCurrentEntry());
    }

    /**
     * The activity must implement the page change, audio event and selected text listeners;
     * otherwise a ClassCastException names the one missing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            pageChangeListener = (ViewPager.OnPageChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPageChangeListener");
        }
        try {
            audioEventListener = (AudioEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAudioEventListener");
        }
        try {
            selectedTextListener = (BookPageFragment.SelectedTextListener) activity;
            return;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement mSelectedTextListener");
        }
    }

    /**
     * Pauses on permanent or transient focus loss; other focus changes, including losses that
     * allow ducking, are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pausePlayback();
        }
    }

    /**
     * Only picture stories and two-pane layouts are rebuilt on a configuration change; picture
     * stories also rebuild the audio bar, which differs between portrait and landscape.
     * loadingInProgress keeps setPlaybackState from starting the hide animation during the
     * rebuild.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        loadingInProgress = true;
        if (Book2.isPictureStory(getCurrentBook())) {
            removeAudioViews();
            setupPager();
            setupAudioBar();
            scheduleHideAudioBar();
        } else if (getSettings().getViewMode() == ViewMode.TWO_PANE) {
            setupPager();
        }
        loadingInProgress = false;
    }

    /**
     * Inflates the layout and builds the pagers only when isReady; loadingInProgress is reset in
     * finally even if setup throws.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingInProgress = true;
        prepareSession();
        trace("onCreateView");
        try {
            rootView = inflater.inflate(R.layout.fragment_book, container, false);
            resetBarFields();
            if (isReady()) {
                swipeBetweenBooks = isEnabled("book-swipe-between-books");
                applyOrientationLock();
                setupPager();
                scheduleHideAudioBar();
            }
        } finally {
            loadingInProgress = false;
        }
        return rootView;
    }

    /**
     * Cancels a chapter download still running so it does not act on a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (chapterLoadTask != null) {
            chapterLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reattaches completion listeners to every entry player and the background player, and
     * restarts updates if audio kept playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        AudioController controller = getAudioController();
        if (controller != null) {
            for (AudioPlayerEntry entry : controller.getEntries()) {
                setCompletionListener(entry.getPlayer());
            }
            setSecondaryCompletionListener(getSecondaryPlayer());
        }
        if (isPlaying()) {
            startUpdates();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopUpdates();
    }

    /**
     * Starts an entry only when some player exists, no download is pending and the entry is
     * prepared. Analytics are attached once per entry; the selected text is cleared, PLAYING set,
     * updates started, the page told of a resume or a start, and the next chapter may be
     * prefetched.
     */
    public void playEntry(AudioPlayerEntry entry) {
        if (entry != null) {
            MediaPlayer player = entry.getPlayer();
            MediaPlayer secondaryPlayer = getSecondaryPlayer();
            if ((player == null && secondaryPlayer == null ? 0 : 1) != 0 && !isAudioDownloadNeeded() && entry.isPrepared()) {
                if (!entry.isTracked()) {
                    trackAudioPlay(entry);
                }
                entry.setTracked(true);
                startPlayers(player, secondaryPlayer);
                getSession().setSelectedText("");
                setPlaybackState(PlaybackState.PLAYING);
                updatePageTransition(PlaybackState.PLAYING);
                startUpdates();
                if (resumeAfterPause) {
                    scheduleResumeNotify();
                } else {
                    schedulePlaybackStarted();
                }
                if (isAutoDownloadEnabled() && !getApp().isLowDataMode()) {
                    prefetchNextChapterAudio();
                }
            }
        }
    }

    /**
     * Refresh delay in ms reported to the base fragment.
     */
    @Override
    public int getRefreshDelay() {
        return 50;
    }

    public void stopAndUpdate() {
        stopAudio();
        updatePlaybackState();
    }

    /**
     * Used by scheduleHighlight after a move while paused, together with restoring the normal
     * scroll speed.
     */
    protected void highlightCurrentSegment() {
        highlightSegment(currentSegment, 1);
        resetScrollDuration();
    }

    /**
     * Records the current book and chapter when a download starts so ChapterLoadTask plays it only
     * if the user is still there; missing values become '' and 1.
     */
    @Override
    protected void onDownloadStarted(DownloadItem info, String path, boolean play) {
        AppContext session = getSession();
        String currentBookId = session.getCurrentBook() != null ? session.getCurrentBook().getShortTitle() : "";
        int chapterNumber = session.getCurrentChapter() != null ? session.getCurrentChapter().getPageNumber() : 1;
        (chapterLoadTask = new ChapterLoadTask(info, currentBookId, chapterNumber, play)).execute(new String[]{info.getUrl(), path});
    }

    public void jumpTo(int position) {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.jumpTo(position);
        }
    }

    /**
     * Builds the bar once per layout, immersive or normal, requests timings for the chapter if
     * missing, then applies colors and the playback state.
     */
    public void setupAudioBar() {
        if (audioBar == null) {
            LinearLayout layout = rootView.findViewById(R.id.barAudioControls);
            if (isImmersiveMode()) {
                createImmersiveAudioControls(layout);
            } else {
                createAudioBar(layout);
            }
        }
        Annotation chapter = getCurrentChapter();
        Book audio = getBookAudio(chapter);
        if (audio != null && !audio.hasTimings()) {
            getAudioDownloadManager().prepareTimings(getCurrentBook(), chapter);
        }
        updateAudioBarColors();
        updatePlaybackState();
    }

    /**
     * Resets the session layout and reloads the shown pages and their neighbours in both panes;
     * does nothing before the session is ready.
     */
    public void reloadPages() {
        if (isReady()) {
            getSession().resetLayout();
            refreshFragments(primaryPager);
            refreshFragments(secondaryPager);
        }
    }

    /**
     * Full stop: forgets a chosen seek point, stops updates, background and main audio, clears
     * highlights and shows the paused state.
     */
    public void stopAudio() {
        chosenProgress = 0;
        stopUpdates();
        stopSecondaryAudio();
        stopPlayback();
        scheduleStopNotify();
        clearHighlights();
        setPlaybackState(PlaybackState.PAUSED);
        updatePageTransition(PlaybackState.PAUSED);
    }

    public void clearSelection() {
        BookPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.clearSelection();
        }
    }

    /**
     * Stops swiping on the primary pager and tells its shown page.
     */
    public void lockPaging() {
        BookPageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.onPagingLocked();
        }
        primaryPager.setSwipeable(false);
    }

    public void unlockPaging() {
        BookPageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.onPagingUnlocked();
        }
        primaryPager.setSwipeable(true);
    }

    public void clearAllSelections() {
        BookPageFragment primary = getPrimaryFragment();
        if (primary != null) {
            primary.clearAllSelections();
        }
        BookPageFragment secondary = getSecondaryFragment();
        if (secondary != null) {
            secondary.clearAllSelections();
        }
    }

    /**
     * Callback that loads one entry's file: it creates a logging player for the entry and prepares
     * it asynchronously, handing completion to onAudioPrepared. A needed download is streamed when
     * allowed, else offered.
     */
    private class AudioEntryCallback implements AudioRequestCallback {
        private final boolean play;
        private final AudioPlayerEntry entry;

        AudioEntryCallback(boolean play, AudioPlayerEntry entry) {
            this.play = play;
            this.entry = entry;
        }

        @Override
        public void onAudioFileAvailable(AudioRequest request) {
            MediaPlayer player = BookFragment.this.createLoggingPlayer();
            entry.setPlayer(player);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    BookFragment.this.onAudioPrepared(request, mediaPlayer);
                }
            });
            BookFragment.this.prepareAudio(request.getAudioClip(), player, true);
        }

        @Override
        public void onAudioFileNotFound(AudioRequest request) {
            BookFragment.this.reportMissingAudio(request.getAudioClip().getFilename());
        }

        @Override
        public void onAudioDownloadRequired(AudioRequest request) {
            if (BookFragment.this.isStreamingAllowed(request.getSource())) {
                onAudioFileAvailable(request);
            } else {
                BookFragment.this.downloadAudio(play);
            }
        }
    }

    /**
     * Download task for chapter audio. On success it starts the next queued download, or, with the
     * queue empty, clears the download flag and reloads the chapter if the user is still on the
     * one downloaded.
     */
    private class ChapterLoadTask extends BaseFragment.DownloadTask {
        private final String targetBookId;
        private final int targetChapter;
        private final boolean play;

        public ChapterLoadTask(DownloadItem info, String targetBookId, int targetChapter, boolean play) {
            super(info);
            this.targetBookId = targetBookId;
            this.targetChapter = targetChapter;
            this.play = play;
        }

        private void onDownloadComplete() {
            AudioDownloadManager manager = BookFragment.this.getAudioDownloadManager();
            manager.setDownloadFinished(true);
            if (BookFragment.this.getAudioDownloadManager().hasQueuedDownloads()) {
                BookFragment.this.startNextDownload();
            } else {
                BookFragment.this.setAudioDownloadNeeded(false);
                AppContext session = BookFragment.this.getSession();
                if (session != null) {
                    String currentBookId = session.getCurrentBook() != null ? session.getCurrentBook().getShortTitle() : "";
                    int currentChapter = session.getCurrentChapter() != null ? session.getCurrentChapter().getPageNumber() : 1;
                    // Only play if the user is still on the chapter that was downloaded
                    if (currentBookId.equals(targetBookId) && currentChapter == targetChapter) {
                        BookFragment.this.playCurrentChapter(play);
                        AudioPlayerEntry entry = BookFragment.this.getAudioController().getCurrentEntry();
                        // Only an entry already prepared after the reload is resumed here;
                        // otherwise onAudioPrepared plays it when ready.
                        if (play && entry.isPrepared()) {
                            BookFragment.this.resumeCurrentAudio();
                        }
                    }
                }
            }
        }

        @Override
        protected long getTimeout() {
            return BookFragment.this.getSettings().getDownloadTimeout();
        }

        @Override
        protected long getBufferSize() {
            // Buffer size handed to the download task, in bytes.
            return 512L;
        }

        @Override
        protected String getSourceUrl() {
            return BookFragment.this.getDownloadSource(getDownloadInfo());
        }

        @Override
        protected String getTargetPath() {
            return BookFragment.this.getDownloadTarget(getDownloadInfo());
        }

        @Override
        protected boolean isNeeded() {
            // The task is needed only while no other download is queued.
            return !BookFragment.this.getAudioDownloadManager().hasQueuedDownloads();
        }

        @Override
        protected void onFinished() {
            if (!isFailed()) {
                onDownloadComplete();
            }
        }
    }

    /**
     * Runnable that posts update messages to updateHandler until stop is called; the stop flag is
     * atomic because it is set from the UI thread and read on the loop's thread.
     */
    private class UpdateLoop implements Runnable {
        private AtomicBoolean stopped = new AtomicBoolean(false);

        public void stop() {
            stopped.set(true);
        }

        @Override
        public void run() {
            // Progress and highlight updates run every fourth tick, the seek bar on every tick
            outer: while (true) {
                int tick = 0;
                while (!stopped.get()) {
                    if (tick == 0) {
                        BookFragment.this.updateHandler.sendEmptyMessage(0);
                        BookFragment.this.updateHandler.sendEmptyMessage(1);
                    }
                    BookFragment.this.updateHandler.sendEmptyMessage(2);
                    try {
                        // Each tick is a 50 ms sleep, so messages 0 and 1 go out every 200 ms and
                        // message 2 every 50 ms.
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {}
                    if (++tick == 4) {
                        continue outer;
                    }
                }
                return;
            }
        }
    }
}
