package org.renvaren.app.android.scripture;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.book.Annotation;
import app.book.AppContext;
import app.book.Bible;
import app.book.Book2;
import app.book.BookRef;
import app.common.util.Localizer;
import app.contents.ContentsModel;
import app.contents.LaunchAction;
import app.ui.settings.AppSettings;
import app.utils.GraphicsUtils;
import e.a.a.a.a.popup.TextSizePopup;
import ext.app.base.android.common.AppActivity;
import ext.app.base.shared.scripture.search.TextLocation;

import org.renvaren.app.android.scripture.audio.AudioOptionsFragment;
import org.renvaren.app.android.scripture.audio.BookFragment;
import org.renvaren.app.android.scripture.audio.BookPageFragment;
import org.renvaren.app.android.scripture.audio.HtmlPageFragment;
import org.renvaren.app.android.scripture.audio.ScriptureAudioFragment;
import org.renvaren.app.android.scripture.audio.SearchFragment;
import org.renvaren.app.android.scripture.audio.SearchTask;
import org.renvaren.app.android.scripture.media.BookSet;
import org.renvaren.app.android.scripture.layout.ShareDialog;
import org.renvaren.app.android.scripture.player.AudioController;
import org.renvaren.app.android.scripture.player.AudioEventListener;

import lib.app.core.shared.scripture.book.SearchResult;
import lib.app.core.shared.scripture.render.SearchContext;

/**
 * ScriptureActivity.java
 *
 * The launcher activity: the reading screen on the current book of the app's library,
 * the search screen that its app bar's search action shows in its place, the pages of annotations, history
 * and contents that its other actions show there, and the text-size popup.
 *
 */
public class ScriptureActivity extends AppActivity implements ScriptureAudioFragment.OnFragmentDestroyedListener,
        ScriptureAudioFragment.OnNeedToReloadLibraryListener, SearchTask.SearchListener, ScriptureHost,
        ViewPager.OnPageChangeListener, AudioEventListener, BookPageFragment.SelectedTextListener,
        ShareDialog.OnShareOptionSelectedListener {

    private static final int SEARCH_ACTION = Menu.FIRST;
    /**
     * The ids are fixed, so onOptionsItemSelected can tell the actions apart.
     */
    private static final int TEXT_SIZE_ACTION = Menu.FIRST + 1;
    // Menu.FIRST + 2 is the song screen's sort action
    private static final int PAGE_ACTION = Menu.FIRST + 3;
    // The app bar's page actions, from PAGE_ACTION on: the page the action shows, the feature that offers it
    // (the contents are offered when loaded), its label
    private static final String[][] PAGES = {
            {"bookmark", "annotation-bookmarks", "Menu_Bookmarks"},
            {"note", "annotation-notes", "Menu_Notes"},
            {"highlight", "annotation-highlights", "Menu_Highlights"},
            {"history", "history", "Menu_History"},
            {"contents", null, "Menu_Contents"}};

    private AppContext session = null;
    private final BookSet bookSet = new BookSet();
    private final AudioController audioController = new AudioController();
    // The URLs being downloaded
    private final Set<String> downloads = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scripture);
        // Must come first: everything after it reads the session.
        reloadLibrary();
        applyBarColors();
        audioController.setEnabled(session.getSettings().isEnabled("audio-turn-on-at-startup"));
        // Only on a fresh start. A recreated activity has its screens restored by the fragment
        // manager.
        if (savedInstanceState == null && session.getCurrentBook() != null) {
            openBook(session.getCurrentBook());
            showLaunchPage();
        }
    }

    // Takes the app's library; the current book is the first of the collection being read
    @Override
    public void reloadLibrary() {
        session = getScriptureApp().getLibrary();
        bookSet.clear();
        bookSet.addAll(session.getBibles());
        Bible bible = session.getBible();
        // An existing current book is kept. Only a collection with books gives a first book.
        if (session.getCurrentBook() == null && bible != null && bible.hasBooks()) {
            session.setCurrentBook(bible.getFirstBook());
        }
        Book2 book = session.getCurrentBook();
        if (book != null) {
            setTitle(book.getFullTitle());
        }
    }

    @Override
    public void onFragmentDestroyed(ScriptureAudioFragment fragment) {
        audioController.pause();
    }

    @Override
    public AppContext getSession() {
        return session;
    }

    public ScriptureApp getScriptureApp() {
        return (ScriptureApp) getApplication();
    }

    public BookSet getBookSet() {
        return bookSet;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public boolean isLoaded() {
        return session != null;
    }

    public boolean isDownloading(String url) {
        return downloads.contains(url);
    }

    public void markDownloading(String url) {
        downloads.add(url);
    }

    public void unmarkDownloading(String url) {
        downloads.remove(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (session.getSettings().isEnabled("search")) {
            menu.add(Menu.NONE, SEARCH_ACTION, Menu.NONE, Localizer.INSTANCE.getString("Menu_Search"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(Menu.NONE, TEXT_SIZE_ACTION, Menu.NONE, Localizer.INSTANCE.getString("Menu_Text_Size"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        for (int i = 0; i < PAGES.length; i++) {
            // An entry with no feature is offered only when the contents have screens.
            if (PAGES[i][1] != null ? session.getSettings().isEnabled(PAGES[i][1]) : session.getContentsModel().hasScreens()) {
                menu.add(Menu.NONE, PAGE_ACTION + i, Menu.NONE, Localizer.INSTANCE.getString(PAGES[i][2]));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SEARCH_ACTION) {
            showSearch();
            return true;
        }
        if (item.getItemId() == TEXT_SIZE_ACTION) {
            showTextSizePopup();
            return true;
        }
        // The range check keeps an unknown id from indexing past PAGES.
        if (item.getItemId() >= PAGE_ACTION && item.getItemId() < PAGE_ACTION + PAGES.length) {
            showPage(HtmlPageFragment.newInstance(PAGES[item.getItemId() - PAGE_ACTION][0], null));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The search screen in place of the reading screen; Back returns to it
    private void showSearch() {
        showPage(new SearchFragment());
    }

    // The contents' first screen at start over the reading screen, when the contents' launch action asks for it;
    // a book that opens in its own screen, such as a song book's list, leaves the reading screen to the song chosen
    private void showLaunchPage() {
        ContentsModel contents = session.getContentsModel();
        if (getBookFragment() != null && contents.hasScreens()
                && contents.getLaunchAction() == LaunchAction.ALWAYS_SHOW_CONTENTS) {
            showPage(HtmlPageFragment.newInstance("contents", null));
        }
    }

    // A screen such as a page of annotations, of the history or of the contents in place of the screen shown;
    // Back returns to that
    public void showPage(Fragment page) {
        // Put on the back stack, so Back returns to the screen it replaced.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContent, page).addToBackStack(null).commit();
    }

    private SearchFragment getSearchFragment() {
        Object fragment = getSupportFragmentManager().findFragmentById(R.id.mainContent);
        return (fragment instanceof SearchFragment) ? (SearchFragment) fragment : null;
    }

    public ScriptureHost getSearchHost() {
        return this;
    }

    @Override
    public SearchContext getSearchContext() {
        return new SearchContext(session.getBible());
    }

    @Override
    public void handleTextLoaded(Bible bible, Book2 book) {
        getScriptureApp().cacheBook(bible, book);
    }

    // A passage to show becomes the one being read, and the reading screen returns
    @Override
    public void handlePassageLoaded(Bible bible, Book2 book, Annotation page, boolean show) {
        if (show) {
            // Compared before the current chapter is replaced.
            boolean moved = page != session.getCurrentChapter();
            session.setCurrentBook(book);
            session.setCurrentChapter(page);
            // Inclusive and immediate, so every shown page, such as the search, is gone before
            // getBookFragment below looks.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            BookFragment reader = getBookFragment();
            // The reading screen is rebuilt only for another book. The same book just records the
            // chapter.
            if (reader == null || !book.getShortTitle().equals(reader.getBookId())) {
                showBook(book);
            } else {
                onChapterShown();
            }
            // Another chapter starts from its own beginning with its own audio
            if (moved) {
                getBookFragment().stopAudio();
            }
        }
    }

    // The search screen shows the search's progress itself
    @Override
    public void onSearchStarted() {
    }

    // In the web view's results; the list's adapter takes its own
    @Override
    public void onResultFound(SearchResult result) {
        SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.addResult(result);
        }
    }

    @Override
    public void onFirstResult() {
        SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.hideProgress();
        }
    }

    @Override
    public void onSearchFinished() {
        SearchFragment fragment = getSearchFragment();
        // The message appears only when the session holds no results at all.
        if (fragment != null && !session.hasSearchResults()) {
            fragment.showNoMatches();
        }
    }

    @Override
    public void onResultSelected(int place) {
        // place is an index into the session's search results.
        showReference(session.getSearchResults().get(place).getReference(), session.getSearchParams().getQuery());
    }

    // The reading screen at the reference; the text there (the whole verse for "") is marked unless null
    public void showReference(BookRef ref, String text) {
        // A reference without a collection id is looked up in the collection being read.
        Bible bible = ref.hasBibleId() ? session.findBible(ref.getBibleId()) : session.getBible();
        Book2 book = bible.findBook(ref.getBookId());
        handlePassageLoaded(bible, book, book.findPage(ref.getChapter()), true);
        if (text != null) {
            getBookFragment().showSearchMatch(new TextLocation(ref, text), ref.getBibleId());
        }
    }

    // Shows a book in the screen its type asks for: a song book in its own, the list of its songs
    protected void openBook(Book2 book) {
        if (Book2.isSongBook(book)) {
            // The reading screen is not shown here. onRestart shows it on return.
            startActivity(new Intent(this, SongActivity.class));
        } else {
            showBook(book);
        }
    }

    // The reading screen on the book's current chapter
    private void showBook(Book2 book) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContent, BookFragment.newInstance(book.getShortTitle())).commitNowAllowingStateLoss();
        onChapterShown();
    }

    // Back from a book's own screen, such as its list of songs: the reading screen shows the chapter chosen there
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only when no screen is shown, so a restored or current screen is not replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.mainContent) == null && session.getCurrentBook() != null) {
            showBook(session.getCurrentBook());
        }
    }

    public BookFragment getBookFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainContent);
        return (fragment instanceof BookFragment) ? (BookFragment) fragment : null;
    }

    private void showTextSizePopup() {
        TextSizePopup popup = new TextSizePopup(this, session);
        popup.setProgress(session.getSettings().getTextSize());
        ActionBar actionBar = getSupportActionBar();
        // Offset by the app bar's height so the popup sits below it; 0 without a bar.
        popup.setOffset(actionBar != null ? actionBar.getHeight() : 0);
        popup.show(1);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // Saved before the reader applies it.
        session.getSettings().getPreferences().putInt("text-size", fontSize);
        BookFragment reader = getBookFragment();
        if (reader != null) {
            reader.applyTextSize();
        }
    }

    @Override
    public void onThemeChanged() {
        applyBarColors();
        BookFragment reader = getBookFragment();
        if (reader != null) {
            reader.applyTheme();
        }
    }

    // The app bar and the status bar in the current theme's ActionBarColor and StatusBarColor
    private void applyBarColors() {
        AppSettings settings = session.getSettings();
        String theme = settings.getCurrentTheme();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(
                    GraphicsUtils.colorDrawable(settings.resolveColor("ActionBarColor", theme), Color.BLACK));
        }
        getWindow().setStatusBarColor(
                GraphicsUtils.parseColorOr(settings.resolveColor("StatusBarColor", theme), getWindow().getStatusBarColor()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // A page swiped to
    @Override
    public void onPageSelected(int position) {
        onChapterShown();
    }

    // The chapter that the reading screen comes to show, now the session's current one: its book is the title,
    // the chapter a visit in the reading history
    private void onChapterShown() {
        Book2 book = session.getCurrentBook();
        Annotation chapter = session.getCurrentChapter();
        Bible bible = session.getBible(book);
        // Without a collection for the book, or a chapter, neither the title nor the history
        // changes.
        if (bible != null && chapter != null) {
            setTitle(book.getFullTitle());
            // For example, collection "ABC", book "JHN", chapter 3 records a visit to ABC, JHN, 3.
            getScriptureApp().recordVisit(new BookRef(bible.getName(), book.getShortTitle(), chapter.getPageNumber()));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onFullScreen() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getBookFragment().updatePlaybackState();
    }

    @Override
    public void onExitFullScreen() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        getBookFragment().updatePlaybackState();
    }

    @Override
    public void onShowAudioSettingsMenu(ImageButton button) {
        showPage(new AudioOptionsFragment());
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    // The audio or an audio button has moved to another chapter, maybe of another book
    @Override
    public void onBookChanged(Book2 book) {
        onChapterShown();
    }

    // The colour chosen in the highlight bar goes to the page with the selected verse
    @Override
    public void onStyleSelected(int style) {
        for (BookPageFragment page : getSelectingPages()) {
            page.onStyleSelected(style);
        }
    }

    @Override
    public void onStyleCleared() {
        for (BookPageFragment page : getSelectingPages()) {
            page.onStyleCleared();
        }
    }

    private List<BookPageFragment> getSelectingPages() {
        List<BookPageFragment> pages = new ArrayList<>();
        for (Fragment fragment : getBookFragment().getChildFragmentManager().getFragments()) {
            // Only pages with a selection receive the style.
            if (fragment instanceof BookPageFragment && ((BookPageFragment) fragment).hasSelection()) {
                pages.add((BookPageFragment) fragment);
            }
        }
        return pages;
    }

    @Override
    public void onShareOptionSelected(int option) {
        getBookFragment().onShareOptionSelected(option);
    }
}
